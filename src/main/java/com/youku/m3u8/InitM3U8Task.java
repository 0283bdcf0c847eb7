/*
 * Fetches a top-level playlist, picks a variant with the same isHD2/isHD/first-entry rule as
 * DownloadM3U8Task, and parses that variant. Each segment becomes an M3u8Seg holding its index,
 * duration and URL. The resulting array and the summed duration are published through the static
 * fields MainActivity.segs and MainActivity.totalSeconds, which other tasks read. The handler then
 * gets 4000 with a text message, or 4001 if anything throws.
 */
package com.youku.m3u8;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.chilicat.m3u8.Element;
import net.chilicat.m3u8.Playlist;

/**
 * 根据URL解析M3U8数据，存入全局数组中，并设定视频总时长
 */
public class InitM3U8Task extends AsyncTask {

	Playlist playlist = null;
	private Handler mHandler;

	public InitM3U8Task(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Both branches set what, so exactly one message is posted per run.
		Message msg = new Message();
		try {
			parseFLV((String) params[0]);
			msg.obj = "初始化成功";
			msg.what = 4000;
		} catch (Exception e) {
			msg.obj = "初始化失败";
			msg.what = 4001;
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
		return null;
	}

	/**
	 * 根据FLV分片地址获取当前分片M3U8列表地址
	 * 
	 * @param pURL
	 * @throws Exception
	 */
	public void parseFLV(String pURL) throws Exception {
		URI flvURI = URI.create(pURL);
		InputStream flvStream = flvURI.toURL().openStream();
		try {
			Playlist flv = Playlist.parse(flvStream);
			if (MainActivity.isHD2) {
				Element e = (Element) flv.getElements().get(2);
				init(e.getURI());
			} else if (MainActivity.isHD) {
				Element e = (Element) flv.getElements().get(1);
				init(e.getURI());
			} else {
				// Only the first entry is used. An empty list leaves segs and totalSeconds
				// unchanged, yet 4000 is still sent.
				for (Iterator<Element> iter = flv.iterator(); iter.hasNext();) {
					Element element = iter.next();
					init(element.getURI());
					break;
				}
			}
		} finally {
			flvStream.close();
		}
	}

	/**
	 * 获取M3U8内容，更新全局播放列表，并返回总时长
	 * 
	 * @param pURL
	 * @throws Exception
	 */
	public int init(URI pURL) throws Exception {
		InputStream modesStream = pURL.toURL().openStream();
		int totalSeconds = 0;
		try {
			playlist = Playlist.parse(modesStream);
			List<M3u8Seg> listM3u8Seg = new ArrayList<M3u8Seg>();
			// Indexes are 0-based in playlist order. This is the value BufferedTSTask compares
			// with currentSegIndex and pads into its file names, so index 0 becomes "_000".
			int i = 0;
			for (Iterator<Element> iter = playlist.iterator(); iter.hasNext();) {
				Element element = iter.next();
				M3u8Seg seg = new M3u8Seg();
				seg.index = i;
				seg.seconds = element.getDuration();
				seg.url = element.getURI().toString();
				i++;
				totalSeconds = totalSeconds + element.getDuration();
				listM3u8Seg.add(seg);
			}
			// The static fields are assigned only after the whole list is built, so a failure
			// while parsing keeps the previous values.
			MainActivity.totalSeconds = totalSeconds;
			MainActivity.segs = listM3u8Seg.toArray(new M3u8Seg[0]);
		} finally {
			modesStream.close();
		}
		// parseFLV ignores this return value, so callers read the static fields instead.
		return totalSeconds;
	}

}
