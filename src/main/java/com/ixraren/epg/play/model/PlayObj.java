package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play document of one PPTV program (boxplay XML, PlayFactory): the channel with its files
 * (VOD) or stream (live), one dt (server) per ft and an optional logo. sourceRes keeps the raw
 * document.
 */
public class PlayObj implements BoxPlay, Serializable {
	private static final long serialVersionUID = 1L;

	public String sourceRes;

	private ChannelObj channelObj;
	private List<DtObj> dtObjs;
	private Logo logo;
	private String uh;
	private String error;

	public ChannelObj getChannelObj() {
		return channelObj;
	}

	public void setChannelObj(ChannelObj channelObj) {
		this.channelObj = channelObj;
	}

	public List<DtObj> getDtObjs() {
		return dtObjs;
	}

	public void setDtObjs(List<DtObj> dtObjs) {
		this.dtObjs = dtObjs;
	}

	public Logo getLogo() {
		return logo;
	}

	public void setLogo(Logo logo) {
		this.logo = logo;
	}

	public String getUh() {
		return uh;
	}

	public void setUh(String uh) {
		this.uh = uh;
	}

	/**
	 * The dt of the given ft; a dt without ft serves every ft. Null when there is none.
	 */
	public DtObj getDt(int ft) {
		DtObj any = null;
		if (dtObjs != null) {
			for (DtObj dt : dtObjs) {
				if (dt.getFt() == ft) {
					return dt;
				}
				if (dt.getFt() < 0 && any == null) {
					any = dt;
				}
			}
		}
		return any;
	}

	/** Items of the stream for live programs, of the file otherwise. */
	private List<FileItem> getItems() {
		if (channelObj == null) {
			return null;
		}
		if (channelObj.getStream() != null && channelObj.getStream().getItemList() != null) {
			return channelObj.getStream().getItemList();
		}
		return channelObj.getFile() == null ? null : channelObj.getFile().getItemList();
	}

	@Override
	public String getTitle() {
		return channelObj == null ? "" : channelObj.getNm();
	}

	@Override
	public List<Integer> getFtList() {
		List<Integer> fts = new ArrayList<Integer>();
		List<FileItem> items = getItems();
		if (items != null) {
			for (FileItem item : items) {
				if (!fts.contains(item.getFt())) {
					fts.add(item.getFt());
				}
			}
		}
		return fts;
	}

	@Override
	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public boolean checkIfCanPlay(int ft) {
		String url = getVideoUrl(ft);
		return url != null && !"".equals(url);
	}

	@Override
	public boolean checkFtExist(int ft) {
		return getFtList().contains(ft);
	}

	/**
	 * http://host/rid?k=key for the ft's dt and item; null when either is missing.
	 */
	@Override
	public String getVideoUrl(int ft) {
		DtObj dt = getDt(ft);
		List<FileItem> items = getItems();
		if (dt == null || dt.getSh() == null || items == null) {
			return null;
		}
		for (FileItem item : items) {
			if (item.getFt() == ft) {
				String url = "http://" + dt.getSh() + "/" + item.getRid();
				return dt.getK() == null ? url : url + "?k=" + dt.getK();
			}
		}
		return null;
	}

	private int getPointTime(String type) {
		Point point = channelObj == null ? null : channelObj.getPoint();
		if (point != null && point.getItemList() != null) {
			for (PointItem item : point.getItemList()) {
				if (type.equals(item.getType())) {
					return item.getTime();
				}
			}
		}
		return 0;
	}

	/** End of the opening titles in seconds, 0 when the document has no such point. */
	@Override
	public long getStrTime() {
		return getPointTime(PointItem.TYPE_HEAD);
	}

	/** Start of the closing titles in seconds, 0 when the document has no such point. */
	@Override
	public int getEndTime() {
		return getPointTime(PointItem.TYPE_TAIL);
	}

	@Override
	public boolean isZalneRa2() {
		return ChannelObj.VT_ZALNERA2.equals(getVt());
	}

	@Override
	public boolean isPPVod() {
		return ChannelObj.VT_PPVOD.equals(getVt());
	}

	@Override
	public String getVt() {
		return channelObj == null ? null : channelObj.getVt();
	}

	/** The lowest available ft above curFt, or -1. */
	@Override
	public int getHigherFt(int curFt) {
		int best = -1;
		for (int ft : getFtList()) {
			if (ft > curFt && (best < 0 || ft < best)) {
				best = ft;
			}
		}
		return best;
	}

	/** The highest available ft below the given one, or -1. */
	@Override
	public int getLowerFt(int curFt) {
		int best = -1;
		for (int ft : getFtList()) {
			if (ft < curFt && ft > best) {
				best = ft;
			}
		}
		return best;
	}
}
