/*
 * Describes one playable program as a PlayElement whose data, such as URLs, subtitle files, head
 * and tail positions and live data, is held as properties under the static keys declared here. The
 * constructors forward to PlayElement, and the Parcel constructor together with CREATOR lets
 * PlayPackage rebuild each program from its inline parcel form.
 */
package com.ixraren.player.core;

import android.app.PendingIntent;
import android.content.res.AssetFileDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class PlayProgram extends PlayElement {

	private static final long serialVersionUID = -370004061720351487L;

	public static final PropKey<String> PROP_PLAY_URL;
	public static final PropKey<AssetFileDescriptor> PROP_PLAY_FD;
	public static final PropKey<PlayURL[]> PROP_PLAY_URLS;
	public static final PropKey<String> PROP_TEXT_URL;
	public static final PropKey<String[]> PROP_TEXT_URLS;
	/**
	 * A program can carry nested PlayProgram entries here, held in a BigArray.
	 */
	public static final PropKey<BigArray<PlayProgram>> PROP_LIVE_PROGRAMS;
	public static final PropKey<Integer> PROP_HEAD_POS;
	public static final PropKey<Integer> PROP_TAIL_POS;
	public static final PropKey<Integer> PROP_SEEK_POS;
	public static final PropKey<Integer> PROP_DURATION;
	public static final PropKey<Integer> PROP_LIVE_INDEX;
	public static final PropKey<Long> PROP_LIVE_TIME;
	public static final PropKey<PendingIntent> PROP_INTENT;
	public static final PropKey<String> PROP_MINE_TYPE;
	public static final PropKey<Long> PROP_LIVE_CURRENT;
	public static final PropKey<int[]> PROP_TIME_EVENT;

	static {
		PROP_PLAY_URL = new PropKey<String>("播放链接");
		PROP_PLAY_FD = new PropKey<AssetFileDescriptor>("播放描述符");
		PROP_PLAY_URLS = new PropKey<PlayURL[]>("播放链接集");
		PROP_TEXT_URL = new PropKey<String>("字幕文件");
		PROP_TEXT_URLS = new PropKey<String[]>("字幕文件集");
		PROP_LIVE_PROGRAMS = new PropKey<BigArray<PlayProgram>>("直播节目单");
		PROP_HEAD_POS = new PropKey<Integer>("片头位置");
		PROP_TAIL_POS = new PropKey<Integer>("片尾位置");
		PROP_SEEK_POS = new PropKey<Integer>("拖动位置");
		PROP_DURATION = new PropKey<Integer>("时长");
		PROP_LIVE_INDEX = new PropKey<Integer>("直播当前节目");
		PROP_LIVE_TIME = new PropKey<Long>("直播基础时间");
		PROP_INTENT = new PropKey<PendingIntent>("跳转目标");
		PROP_MINE_TYPE = new PropKey<String>("MIME类型");
		PROP_LIVE_CURRENT = new PropKey<Long>("直播当前时间");
		PROP_TIME_EVENT = new PropKey<int[]>("事件点");
	}
	
	/**
	 * The index is resolved through PropertySet against PlayProgram.class, separately from
	 * PlayPackage's keys; getPropAt is the reverse lookup.
	 */
	public static int getPropIndex(PropKey<?> key) {
        return PropertySet.getKeyIndex(PlayProgram.class, key);
    }
	
	public static PropKey<?> getPropAt(int index) {
	    return PropertySet.getKeyAt(PlayProgram.class, index);
	}

	/**
	 * Default constructor of a element.
	 */
	public PlayProgram() {

	}
	
	/**
	 * Copy constructor of a element.
	 * 
	 * @param o
	 */
	public PlayProgram(PlayProgram o) {
		// All copying is done by PlayElement, since this class declares no instance fields of its
		// own.
		super(o);
	}

	/**
	 * 构造一个指定URL的播放节目.
	 * 
	 * @param url       节目URL
	 */
	public PlayProgram(String url) {
		super(url);
	}
	
	/**
	 * 构造一个指定名称和URL的播放节目.
	 * 
	 * @param title     剧集名称
	 * @param url       节目URL
	 */
	public PlayProgram(String title, String url) {
		super(title, url);
	}
	
	/**
	 * Unparcelling constructor of program.
	 * 
	 * @param in
	 */
	public PlayProgram(Parcel in) {
		// Public so PlayPackage.readFromParcel can reach it through CREATOR. It reads only what
		// PlayElement wrote, because this class overrides neither parcel method.
		readFromParcel(in);
	}

	/**
	 * Unparcelling factory of program.
	 * 
	 */
	public static final Parcelable.Creator<PlayProgram> CREATOR = new Parcelable.Creator<PlayProgram>() {

		@Override
		public PlayProgram createFromParcel(Parcel in) {
			return new PlayProgram(in);
		}

		@Override
		public PlayProgram[] newArray(int size) {
			return new PlayProgram[size];
		}
	};
}
