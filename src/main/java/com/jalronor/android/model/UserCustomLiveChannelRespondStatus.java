/*
 * Integer response status codes: 0 is success, 1 and 2 reject the request's parameters, and 100 to
 * 108 report client, binding, pairing-code and sync states.
 */
package com.jalronor.android.model;

public class UserCustomLiveChannelRespondStatus {

	public static final int kRespondStatus_success=0;        // 成功
	public static final int kRespondStatus_IncompleteParameters =1; // 请求参数不完整
	
    public static final int kRespondStatus_ParameterError= 2; // 请求的参数不是合法的格式
    
	/**
	 * Callers compare against these exact values, so a code's number must not change.
	 */
	public static final int kRespondStatus_WebclientQuited = 100;    // 网络客户端退出
	public static final int kRespondStatus_AppclientQited  = 101; // 请先在电脑客户端中打开”使用手机同步数据”才能进行同步
    public static final int kRespondStatus_AppNotNeedSynchironize = 102; // 同步数据已关闭， 请在手机客户端中开启”同步数据”功能
    public static final int kRespondStatus_NotBinded = 103; // 您没有绑定过使用手机客户端,请使用PC客户端绑定
    public static final int kRespondStatus_NotfondMatchData = 104; // 未找到匹配的配对数据
    public static final int kRespondStatus_GenerateCodeError = 105; //  生成配对码失败,请再试一次
   	public static final int kRespondStatus_GenerateCodeSuccessButNotBind = 106; //已登陆，未绑定，生成配对码成功,请在规定时间内完成绑定
	public static final int kRespondStatus_Synchronizing = 107; // 正在同步，请稍后重试
	public static final int kRespondStatus_WebClientPairCodeError = 108; //PC客户端获取配对码失败,请再试一次
}
