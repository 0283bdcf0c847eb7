package com.youku.aliplayer.ups;

import com.youku.aliplayer.model.VideoMeta;
import com.youku.aliplayer.ups.module.AliUpsClientErrorInfo;
import com.youku.ups.common.AtcLogType;
import com.youku.ups.model.UpsParams;

import java.io.IOException;

/**
 * 描述：AliPlayerUpsClient 接口定义
 */

public interface AliPlayerUpsClient {

    /**
     * 向服务器请求UPS信息，点播用
     */
    void getVideoMetaByUpsParams(UpsParams params, Callback Callback);

    /**
     * 上报防盗链等ATC日志
     */
    void reportAtcLog(AtcLogType logType);

    /**
     * SDK组件销毁接口
     */
    void release();

    /**
     * 异步回调接口
     */
    public interface Callback {

        /**
         * 请求ups信息成功
         */
        void onUpsOk(VideoMeta videoMeta) throws IOException;


        /**
         * 请求ups信息失败
         *
         * @param errorInfo 包含错误信息
         */
        void onUpsFailed(AliUpsClientErrorInfo errorInfo);
    }
}
