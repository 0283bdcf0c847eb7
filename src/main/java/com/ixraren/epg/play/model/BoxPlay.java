package com.ixraren.epg.play.model;

import java.util.List;

/**
 * Play source contract. FT_* values rank quality from FT_LOW=0 to FT_OR=4; FT_BASELINE=5 lies
 * outside that range, and FT_UNKNOWN=-1.
 */
public interface BoxPlay {
	String TYPE_VIP = ".vip";
	String TYPE_DOWNLOAD = ".download";
	String TYPE_DLNA = "dlnapptv";
	String TYPE_DEVICE_PHONE = "phone.android";
	String TYPE_DEVICE_PAD = "pad.android";
	String TYPE_DEVICE_TV = "ppbox.launcher";

	/**
	 * Error codes are strings, not ints, and are compared as text.
	 */
	String ERROR_LACK = "100";
	String ERROR_CONNECT = "102";
	String ERROR_UNKNOWN_HOST = "101";
	String ERROR_OTHER = "105";

	int FT_UNKNOWN = -1;
	int FT_LOW = 0;// 流畅
	int FT_DVD = 1;// 超清
	int FT_HD = 2;// 高清
	int FT_BD = 3;// 蓝光
	int FT_OR = 4;// 原画

	int FT_BASELINE = 5; // 基线

	String getTitle();

	List<Integer> getFtList();

	void setError(String error);

	/**
	 * 检查播放链接是否能播放
	 * 
	 * @param ft
	 */
	public boolean checkIfCanPlay(int ft);

	/**
	 * 判断文件信息中，该清晰度ft是否存在
	 * 
	 * @param ft
	 *            BoxPlay.FT_DVD or BoxPlay.FT_HD...
	 */
	public boolean checkFtExist(int ft);


	/**
	 * 获取视频的链接
	 * 
	 * @param ft
	 *            清晰度
	 */
	public String getVideoUrl(int ft);

	/**
	 * 播放开始时间
	 */
	public long getStrTime();

	/**
	 * 播放结束时间
	 */
	public int getEndTime();

	public boolean isZalneRa2();

	public boolean isPPVod();

	/**
	 * 获取error错误代码
	 * 
	 * @see BoxPlay#ERROR_CONNECT
	 * @see BoxPlay#ERROR_LACK
	 * @see BoxPlay#ERROR_UNKNOWN_HOST
	 */
	public String getError();


	/**
	 * 播放类型。3:点播 4:直播
	 */
	public String getVt();

	/**
	 * The parameter is a quality level from the FT_* constants.
	 */
	public int getHigherFt(int curFt);

	public int getLowerFt(int ft);
}
