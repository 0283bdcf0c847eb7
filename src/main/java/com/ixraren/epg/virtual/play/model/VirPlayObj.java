/*
 * Wraps a virtual play service response and answers BoxPlay stream queries from it. Every ft and
 * url lookup starts in getMuObjs, which picks the m3u or m4u list from the play section by its
 * default type, so all of them see the same list. getFtList turns that list into ft values, and
 * the higher, lower and existence checks scan those values. getVideoUrl and checkIfCanPlay scan
 * the stream objects directly. Missing data yields null, -1 or false rather than an exception.
 */
package com.ixraren.epg.virtual.play.model;

import com.ixraren.epg.play.model.BoxPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Play result from the virtual play service, exposed through BoxPlay; all ft lookups go through
 * getMuObjs, so they see only one stream list.
 */
public class VirPlayObj implements BoxPlay, Serializable{

	private static final long serialVersionUID = -8671L;
	private boolean result; 
	//错误信息
	private String info; 
	//翻页url
	private String next;
	//点播视频地址
	private PlaySectionObj play;
	//查询api
	private List<QueryObj>query;
	private String weburl;
	private int step;

	

	public VirPlayObj() {
		super();
	}

	public VirPlayObj(boolean result, String info, String next, int step, String weburl,
			List<QueryObj> query, PlaySectionObj play) {
		super();
		this.result = result;
		this.info = info;
		this.next = next;
		this.step = step;
		this.weburl = weburl;
		this.query = query;
		this.play = play;
	}

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public List<QueryObj> getQuery() {
		return query;
	}

	public void setQuery(List<QueryObj> query) {
		this.query = query;
	}

	public PlaySectionObj getPlay() {
		return play;
	}

	public void setPlay(PlaySectionObj play) {
		this.play = play;
	}
	
	@Override
	public String toString() {
		return "VirPlayObj [result=" + result + ", info=" + info + ", next=" + next + ", step="
				+ step + ", weburl=" + weburl + ", query=" + query + ", play=" + play + "]";
	}

	/**
	 * Returns the nearest ft strictly above the given one, or -1 if there is none. While temp_ft
	 * still equals ft, nothing has been found yet; this works because every candidate is greater
	 * than ft. With fts [0, 1, 2, 3] and ft 1, 2 is taken and 3 is rejected as larger, so 2 is
	 * returned.
	 */
	@Override
	public int getHigherFt(int ft) {
		List<Integer> temp = getFtList();
		if (temp != null && temp.size() > 0) {
			int temp_ft = ft;
			for(int the_ft : temp) {
				if (the_ft > ft && (temp_ft == ft || the_ft < temp_ft)){
					temp_ft = the_ft;
				}
			}
			if (temp_ft != ft) {
				return temp_ft;
			}
		}
		return -1;
	}

	/**
	 * Keeps the smallest listed ft below the given one, not the nearest: with fts [1, 2, 3] and ft
	 * 3 the result is 1. Returns -1 when no listed ft is below ft, including when the list is
	 * null.
	 */
	@Override
	public int getLowerFt(int ft) {
		List<Integer> temp = getFtList();
		if (temp != null && temp.size() > 0) {
			int temp_ft = ft;
			for(int the_ft : temp) {
				if (temp_ft > the_ft){
					temp_ft = the_ft;
				}
			}
			if (temp_ft != ft) {
				return temp_ft;
			}
		}
		return -1;
	}

	/**
	 * These flags are fixed and do not depend on the response content.
	 */
	@Override
	public boolean isZalneRa2() {
		return false;
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public boolean isPPVod() {
		return true;
	}

	/**
	 * The first stream whose ft matches wins, so duplicate fts resolve to the earliest entry;
	 * returns null when nothing matches.
	 */
	@Override
	public String getVideoUrl(int ft) {
		List<MuObj> temp = getMuObjs();
		if (temp != null && temp.size() > 0) {
			for (MuObj muObj : temp) {
				if(muObj.getFt() == ft) {
					return muObj.getUrl();
				}
			}
		}
		return null;
	}

	@Override
	public boolean checkFtExist(int ft) {
		List<Integer> temp = getFtList();
		if (temp != null && temp.size() > 0) {
			for(int the_ft : temp) {
				if (ft == the_ft){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null only when there are no streams, because getMuObjs never returns an empty list; the
	 * order follows the stream list.
	 */
	@Override
	public List<Integer> getFtList() {
		List<MuObj> temp = getMuObjs();
		List<Integer> ftList = null;
		if (temp != null) {
			ftList = new ArrayList<Integer>();
			for (MuObj muObj : temp) {
				ftList.add(muObj.getFt());
			}
		}
		return ftList;
	}

	@Override
	public boolean checkIfCanPlay(int ft) {
		// An empty url counts the same as a missing one.
		String url = getVideoUrl(ft);
		if (url != null && !"".equals(url)) {
			return true;
		}
		return false;
	}

	@Override
	public String getError() {
		return info;
	}

	/**
	 * Has no effect; getError always returns the server info text.
	 */
	@Override
	public void setError(String error) {
		
	}

	/**
	 * The time values are constant zeros.
	 */
	@Override
	public long getStrTime() {
		return 0;
	}

	@Override
	public int getEndTime() {
		return 0;
	}

	@Override
	public String getVt() {
		return null;
	}
	
	// Prefers the m3u list when the default type is m3u8, otherwise the m4u list
	private List<MuObj> getMuObjs()
	{
		if (play != null) {
			List<MuObj> usedList = null;
			String dt = play.getDefaulttype();
			// Calling equals on the constant means a null default type takes the m4u branch
			// instead of throwing.
			if ("m3u8".equals(dt)) {
				usedList = play.getM3u();
				// Falls back to m4u when the m3u list is absent or empty; the result is null if
				// that is empty too.
				if (usedList == null || usedList.size() <= 0) {
					usedList = play.getM4u();
				}
			} else {
				usedList = play.getM4u();
			}
			if (usedList != null && usedList.size() > 0) {
				return usedList;
			}
		}
		return null;
	}


}
