package com.belnovio.android.session;

/**
 * Event codes sent to trackers through getValue(). Codes do not follow declaration order, so
 * report getValue() and never ordinal().
 */
public enum SessionEvent {
        Open (0),//会话启动
        WillPlay(10), // 打开一个地址前
        BeginParse(11), // 访问encode后的地址
        EndParse(12), //访问encode地址完成
        BeginPlay(13), // 开始播放
        EndPlay(14), // 结束播放
        Quit_WillPlay_WebVideo_Network(17), //访问的网站网络异常
        Quit_WillPlay_WebVideo_Server(18), //访问的网站返回错误
        /**
         * Code 22 sits here though it is higher than the codes below; only the value is reported,
         * not the position.
         */
        Quit_WillPlay_WebVideo_UNKNOWN(22), //不明错误
        Quit_WillPlay_Live_NoSource(19), //直播通道没有可用视频源
        Quit_WillPlay_Live_NoChannel(20), //直播通道访问失败,获取直播通道失败
        Quit_Parse_Failed(21), //解析失败
        AppStart(15), // APP 启动
        AppEnd(16), // APP结束

        RequestTrack(50), //标准埋点
        RequestCDNTrack(51), //CDN埋点
        
        IndexResDownload(60), // 素材下载
        IndexResLoad(61),// 素材加载
        IndexResDownloadError(62), // 素材下载失败
        
        DataError(70), //数据错误 下载错误日志
	    
        /**
         * The suffixes listed here name the sub-kinds recorded with this event.
         */
        Partner(80), // 用于统计安装第三软件情况 其后缀包括 (Type)PartnerType (App)第三方APP (Install)安装 (WillTransfer)即将转移 (Success)转移成功
                     // (Failed)转移失败 (WebPage)加载第三方网页成功 (WebPageFailed)加载第三方网页失败  
	    
        PluginLoad(90),//插件加载
        PluginSync(91),//插件更新
        
        PageView(100), // 投屏页面查看次数 (PG_Screen)[投屏页面] (PG_Gesture)[手势投屏] (PG_Screen)[一键投屏]
        Action(101), // 投屏按钮点击 (Btn_Detect)[设备检测按钮] (Btn_Search)[视频搜索按钮]
        
        Close (999);
         private int _value;
         private SessionEvent(int value) {        
              this._value = value;    
         }    

        public final int getValue() {        
             return _value;    
        }

}
