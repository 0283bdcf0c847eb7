/*
 * Holds the names of the PCDN files and the upgrade and report endpoints that are passed to the
 * container at start. setDomain swaps both endpoints together by domain code.
 */
package com.youku.pcdn;

/**
 * PCDN相关配置
 */
public class PCDNConfig {
	public final static String PCDN_VOD_FILE_NAME = "pcdn_vod_acc";// 点播pcdn文件名称
	public final static String PCDN_LIVE_FILE_NAME = "pcdn_live_acc";// 直播pcdn文件名称
	public final static String PCDN_CONTAINER_FILE_NAME = "pcdn_container";// PCDN容器文件名称
	public final static String CFG_VERSION = "version";// 配置版本
	
	/**
	 * Not final because setDomain rewrites them, and PCDNManager.start reads them when it builds
	 * its command line, so setDomain must run before start to take effect.
	 */
	public static String UPGRADE_URL = "https://upgrade.vendor.example/pcdn/s/check?";// 升级地址(默认)
	public static String REPORT_URL = "http://report.vendor.example/iku/log/acc?";// pcdn汇报地址
	
	public static final int DOMAIN_YOUKU = 1;
	public static final int DOMAIN_CIBN = 2;
	
	public static void setDomain(int domain){
		// Any code other than the two constants leaves both URLs unchanged.
		switch(domain){
		case DOMAIN_CIBN:
			UPGRADE_URL = "http://upgrade.partner.example/pcdn/s/check?";
			REPORT_URL = "http://report.partner.example/iku/log/acc?";
			break;
		case DOMAIN_YOUKU:
			UPGRADE_URL = "https://upgrade.vendor.example/pcdn/s/check?";
			REPORT_URL = "http://report.vendor.example/iku/log/acc?";		
		}
	}
	
}
