package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * Events of the anti-theft chain reported to the statistics: a refused key, and the starts and
 * ends of videos and adverts.
 */
public enum AntiTheftChainUtLogType {
    CKEYERROR, VODSTART, ADSTART, ADEND
}
