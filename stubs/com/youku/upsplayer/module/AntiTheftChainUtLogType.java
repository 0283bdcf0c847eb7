package com.youku.upsplayer.module;

/**
 * Events of the anti-theft chain reported to the statistics: a refused key, and the starts and
 * ends of videos and adverts.
 */
public enum AntiTheftChainUtLogType {
    CKEYERROR, VODSTART, ADSTART, ADEND
}
