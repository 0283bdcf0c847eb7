package com.belnovio.android.session;

/**
 * Subtype codes sent with a SessionEvent, grouped into hundreds by event family; Default (0)
 * carries no meaning.
 */
public enum SessionEventType {
	 Default (0),//默认值 无意义
	 
	 // WillPlay Type
     Play_WebVideo (100), //通过发现直接播放
     Play_VodPlayList (101), //通过点播列表播放
     Play_Live (102), //通过直播播放
     Play_Other (103), //通过外部播放
	 Play_Switch_Parse (104), //点播列表切换视频，进行了解析过程
	 Play_Switch_NoParse (105), //点播列表切换视频，没有进行解析过程
	 Play_Switch_Live (106), //直播切换频道
	 
	 // Request Result
	 Request_OK (200), //请求成功
	 Request_Error (201), // 请求失败
	 
	 DataError_Video_Offline (300), //点播列表视频已下架
	 
	 Partner_WillTransfer (400),//第三方APP即将转移进入
	 Partner_Transfer (401),//第三方APP转移进入
	 Partner_Install (402), //下载第三方APP
	
	 PluginLoad_Success (500), //插件加载成功
	 PluginLoad_Failed_ClassLoader (501), //插件ClassLoader创建失败
	 PluginLoad_Failed_LoadClass (502), //插件加载失败
	 PluginLoad_Failed_Instance (503),  //插件创建实例失败
	 
	 PluginSync_Will (504), //插件更新
	 PluginSync_Success (505), //插件更新成功
	 PluginSync_Failed_Download (506), //插件更新下载失败
	 PluginSync_Failed_Reload (507), //插件更新加载失败
	 
	 /**
	  * The lone semicolon ends the constant list, so new constants belong above it.
	  */
	 ;
	 private int _value;
     private SessionEventType(int value) {        
          this._value = value;    
     }    

    public final int getValue() {        
         return _value;    
    }

}
