/*
 * Keeps a process-wide, insertion-ordered list of view IDs waiting for reload, along with fixed
 * IDs for home sections and feedback categories. Callers add IDs with addMessage, walk them by
 * position through size and get, and drop them with removeMessage or clear. Every caller shares
 * the one static vector, so each sees the others' changes.
 */
package com.ixraren.epg.utils;

import java.util.Vector;

public class DataReloadUtil {
	// 历史
	public static final int HomeHistoryCommonViewID = 101;
	public static final int HomeHistoryViewID = 301;
	// 追剧
	public static final int HomeChaseViewID = 302;
	// 收藏
	public static final int HomeStoreViewID = 303;
	// 账号管理
	public static final int HomeAccountViewID = 402;
	// 关于机顶盒
	public static final int HomeAboutViewID = 403;
	// 播放设置
	public static final int HomePlaySettingViewID = 401;
	// 直播-预约
	public static final int HomeLiveViewID = 500;
	// 直播-更多预约
	public static final int HomeLiveMoreCommonViewID = 501;
	// 意见反馈
	public static final int HomeFeedBackViewID = 404;
	public static final int FeedBack_Application_Crash_ViewID = 40401;
	public static final int FeedBack_Video_Audio_Out_Sync_ViewID = 40402;
	public static final int FeedBack_Cannot_Play_ViewID = 40403;
	public static final int FeedBack_Cannot_Login_ViewID = 40404;
	public static final int FeedBack_Not_Fluency_Play_ViewID = 40405;
	public static final int FeedBack_Others_ViewID = 40406;

	/**
	 * These are the six feedback sub-category IDs that isFeedbackId accepts; HomeFeedBackViewID
	 * itself is not among them.
	 */
	public final static int[] FEED_BACK_VIEWIDS = new int[] {
			FeedBack_Application_Crash_ViewID,
			FeedBack_Video_Audio_Out_Sync_ViewID,
			FeedBack_Cannot_Play_ViewID, FeedBack_Cannot_Login_ViewID,
			FeedBack_Not_Fluency_Play_ViewID, FeedBack_Others_ViewID };

	/**
	 * Holds no duplicates as long as entries arrive only through addMessage.
	 */
	private static Vector<Integer> sHomeReloadViewIDs = new Vector<Integer>();

	/**
	 * Linear scan over FEED_BACK_VIEWIDS: 40403 returns true, while 404 returns false.
	 */
	public static boolean isFeedbackId(int id) {
		for (int i = 0; i < FEED_BACK_VIEWIDS.length; i++) {
			if (id == FEED_BACK_VIEWIDS[i]) {
				return true;
			}
		}
		return false;
	}

	public static int size() {
		return sHomeReloadViewIDs.size();
	}

	/**
	 * Returns null instead of throwing when index is outside 0..size()-1.
	 */
	public static Integer get(int index) {
		Integer value = null;
		try {
			value = sHomeReloadViewIDs.get(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Yields -1 when the key is absent.
	 */
	public static Integer getIndex(Integer key) {
		return sHomeReloadViewIDs.indexOf(key);
	}

	public static void addMessage(Integer key) {
		if (!sHomeReloadViewIDs.contains(key)) {
			sHomeReloadViewIDs.add(key);
		}
	}

	public static boolean isContainsKey(Integer Key) {
		return sHomeReloadViewIDs.contains(Key);
	}

	/**
	 * Removes by position, shifting later entries down by one; an out-of-range index returns false
	 * and leaves the list unchanged.
	 */
	public static boolean removeMessage(int index) {
		try {
			sHomeReloadViewIDs.removeElementAt(index);
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void clear() {
		sHomeReloadViewIDs.clear();
	}
}
