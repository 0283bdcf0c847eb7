/*
 * Constants for play outcomes and failure reasons. Values 0 to 3 are the status numbers that
 * DacPlayBackInfo.getfill emits under S, while 100 to 107 form a separate range of error codes.
 */
package com.ixraren.epg.dac;

public interface ErrorCode {

    public static final int DAC_S_REQ_PLAY_FAIL = 0;  // 0 -- 请求PlayInfo失败
    public static final int DAC_S_SUCCESS = 1;        // 1 -- 成功
    public static final int DAC_S_REQ_DATA_TIMEOUT = 2;   // 2 -- 无数据回调超时
    public static final int DAC_S_OTHER_ERROR = 3;    // 3 -- 其它错误

    public static final int ERROR_NO_PLAYINFO = 100;    // getPlayInfo回调异常：数据返回但playInfo为空
    public static final int ERROR_NO_RESPONSE = 103;    // 无回调
    public static final int ERROR_PARSE_FAIL = 106;    // 解析播放串异常
    public static final int ERROR_NO_PLAYLINK = 107;    // 播放串为空

}
