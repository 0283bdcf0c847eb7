/*
 * Serializable record of one video's update state, filled field by field through the setters by
 * VideoUpdateInfoFactory's JSON parser, or built in one step by the full constructor. singleEpg is
 * not read from JSON; the parser derives it from whether epg_videoStatusContents is empty.
 * toString puts every field on one line for logging.
 */
package com.ixraren.epg.dp.videoUpdateinfo;

import java.io.Serializable;

public class VideoUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static String TYPE_FINISHED = "3";

	private String pid;
	private String epg_title;
	private String epg_videoStatusContents;
	/**
	 * True when the parser saw an empty or null epg_videoStatusContents; stays false when that key
	 * is absent, because the no-argument constructor leaves the default.
	 */
	private boolean singleEpg;
	private String infoId;
	private  String coverPic;
	private String videoStatus;
	private String description;


	@Override
	public String toString() {
		// videoStatus is printed under the label contentType.
		return "VideoInfo [pid=" + pid + ", epg_title=" + epg_title
				+ ", epg_videoStatusContents=" + epg_videoStatusContents
				+ ", singleEpg=" + singleEpg + ", infoId=" + infoId
				+ ", coverPic=" + coverPic + ", contentType=" + videoStatus
				+ ", description=" + description + "]";
	}

	/**
	 * Used by the parser, which then sets only the keys it meets; string fields for absent keys
	 * stay null.
	 */
	public VideoUpdateInfo() {
	}

	public VideoUpdateInfo(String pid, String epg_title, String epg_videoStatusContents,
			boolean singleEpg, String infoId,  String coverPic,
			String videoStatus, String description) {
		this.pid = pid;
		this.epg_title = epg_title;
		this.epg_videoStatusContents = epg_videoStatusContents;
		this.singleEpg = singleEpg;
		this.infoId = infoId;
		this.coverPic = coverPic;
		this.videoStatus = videoStatus;
		this.description = description;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getEpg_title() {
		return epg_title;
	}

	public void setEpg_title(String epg_title) {
		this.epg_title = epg_title;
	}



	public String getEpg_videoStatusContents() {
		return epg_videoStatusContents;
	}

	public void setEpg_videoStatusContents(String epg_videoStatusContents) {
		this.epg_videoStatusContents = epg_videoStatusContents;
	}

	public  String getCoverPic() {
		return coverPic;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}




	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSingleEpg() {
		return singleEpg;
	}

	public void setSingleEpg(boolean singleEpg) {
		this.singleEpg = singleEpg;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

}
