package com.ixraren.epg.model.bip.entity;

/**
 * 系统的type类型
 */
public enum LogType {
    /**
     * The ordinal of each constant is sent as the log type "t" by CommonLog, so inserting or
     * reordering constants changes the codes that are sent.
     */
    default_type,//0
    activation,//激活
    boot,//启动
    shutdown,//关机
    end,//退出
    multi_play,//直播播放
    local_play,// 本地播放
    start,//开始播放
    time_count;//心跳
}
