/*
 * A plain holder for one upgrade check's result: version, log text, mode, APK address, MD5, size
 * and whether to upgrade. PluginUpgradeFactory fills every field but apkChannel from the JSON
 * response. Callers can read and change the public fields directly or through the getters and
 * setters. The custom equals compares two results field by field.
 */
package com.ixraren.epg.plugin.mode;

public class PluginUpgradeInfo {
	// 升级版本
	public String upgradeVersion;
	// 升级内容
	public String upgradeIntroduction;
	// 升级方式
	public int upgradeMode;
	// apk文件的md5校验码
	public String apkFileMd5;
	// apk文件的大小
	public long apkFileSize;
	// apk文件下载地址
	public String apkFileUrl;
	// 是否升级
	public boolean isUpgrade;

	/**
	 * PluginUpgradeFactory does not set this field, so it stays null unless a caller sets it.
	 */
	public String apkChannel;
	
	/**
	 * @return the 升级版本
	 */
	public String getUpgradeVersion() {
		return upgradeVersion;
	}

	/**
	 * @param upgradeVersion
	 *            the 升级版本 to set
	 */
	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	/**
	 * @return the 升级内容
	 */
	public String getUpgradeIntroduction() {
		return upgradeIntroduction;
	}

	/**
	 * @param upgradeIntroduction
	 *            the 升级内容 to set
	 */
	public void setUpgradeIntroduction(String upgradeIntroduction) {
		this.upgradeIntroduction = upgradeIntroduction;
	}

	/**
	 * @return the 升级方式
	 */
	public int getUpgradeMode() {
		return upgradeMode;
	}

	/**
	 * @param upgradeMode
	 *            the 升级方式 to set
	 */
	public void setUpgradeMode(int upgradeMode) {
		this.upgradeMode = upgradeMode;
	}

	/**
	 * @return the apk文件的md5校验码
	 */
	public String getApkFileMd5() {
		return apkFileMd5;
	}

	/**
	 * @param apkFileMd5
	 *            the apk文件的md5校验码 to set
	 */
	public void setApkFileMd5(String apkFileMd5) {
		this.apkFileMd5 = apkFileMd5;
	}

	/**
	 * @return the apk文件的大小
	 */
	public long getApkFileSize() {
		return apkFileSize;
	}

	/**
	 * @param apkFileSize
	 *            the apk文件的大小 to set
	 */
	public void setApkFileSize(long apkFileSize) {
		this.apkFileSize = apkFileSize;
	}

	/**
	 * @return the apk文件下载地址
	 */
	public String getApkFileUrl() {
		return apkFileUrl;
	}

	/**
	 * @param apkFileUrl
	 *            the apk文件下载地址 to set
	 */
	public void setApkFileUrl(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
	}

	/**
	 * @return the 是否升级
	 */
	public boolean isUpgrade() {
		return isUpgrade;
	}

	/**
	 * @param isUpgrade
	 *            the 是否升级 to set
	 */
	public void setUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

	public String getApkChannel() {
		return apkChannel;
	}

	public void setApkChannel(String apkChannel) {
		this.apkChannel = apkChannel;
	}

	/**
	 * 判断传入的bean中与该bean的主要字段是否相等 （相等：true。不相等：false）
	 * @param upgradeInfo
	 * @return
	 */
	public boolean equals(PluginUpgradeInfo upgradeInfo) {
		// This overloads rather than overrides Object.equals, so hash-based collections and
		// equals(Object) still compare by identity. It returns false whenever this object's
		// introduction, version, URL or MD5 is null, even if the other object matches. Two results
		// that both lack an MD5 therefore compare as unequal. The introduction is checked for null
		// but never compared, and apkChannel is ignored.
		if (upgradeInfo != null && upgradeIntroduction != null && upgradeVersion != null && apkFileUrl != null && apkFileMd5 != null) {
			return upgradeVersion.equals(upgradeInfo.upgradeVersion)
					&& apkFileUrl.equals(upgradeInfo.apkFileUrl)
					&& apkFileMd5.equals(upgradeInfo.apkFileMd5)
					&& upgradeMode == upgradeInfo.upgradeMode
					&& apkFileSize == upgradeInfo.apkFileSize
					&& isUpgrade == upgradeInfo.isUpgrade;
		}

		return false;
	}
	
}
