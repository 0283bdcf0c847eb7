/*
 * Event codes that CIBNNativePlayer.sendEvent reads from Message.arg1, plus the event name it
 * accepts. Only play, stop, end, error, buffering, open, seek, before-load and first-frame are
 * branched on there, and the rest have no handling. Codes run from 300 to 321, with no constant
 * for 307 or 312 to 314.
 */
package com.evvidor.paidsdk.player;

public class CIBNPlayerConst {
	//事件通知
	public static final int EVENT_MEDIA_PLAY = 300;//播放开始
	public static final int EVENT_MEDIA_STOP = 301;//播放结束
	public static final int EVENT_MEDIA_PAUSE = 302;//播放暂停
	public static final int EVENT_MEDIA_POSCHANGE = 303;//播放位置更改
	public static final int EVENT_MEDIA_END = 304;//播放完成
	public static final int EVENT_MEDIA_ERROR = 305;//播放错误
	public static final int EVENT_MEDIA_SUBTITLE = 306;//收到字幕事件
	public static final int EVENT_MEDIA_BUFFERINGCHANGED = 308;//缓冲状态改变
	public static final int EVENT_MEDIA_OPEN = 309;//加载开始
	public static final int EVENT_MEDIA_SEEKCHANGE = 310;//拖动成功
	public static final int EVENT_MEDIA_CACHECHANGE = 311;//缓存更新
	public static final int EVENT_MEDIA_BEFORELOAD = 315;//预加载
	public static final int EVENT_MEDIA_FRAMESTEPLOADING = 316;//帧加载
	public static final int EVENT_MEDIA_FIRSTFRAME = 317;//第一帧
	public static final int EVENT_MEDIA_FASTFORWARD = 318;//快进通知
	public static final int EVENT_MEDIA_FASTBACK = 319;//快退通知
	public static final int EVENT_MEDIA_WAITNEXT = 320;//等待下一个
	public static final int EVENT_MEDIA_PLAYNEXT = 321;//播放下一个
	/**
	 * sendEvent ignores any event name other than this one.
	 */
	public static final String NOTIFY_PLAYEVENT = "notify_playevent";
}
