/*
 * Builds a playlist for a player from a URL. The constructor splits the query into a start id, a
 * group size and pass-through parameters, and reads a type and a numeric id from the first two
 * path segments. load() then fills the program list by one of four routes (a detail download, one
 * looping station, a group of stations, or one bare program) and hands it to the package with a
 * start index, a grouping and extras. A listener registered on the player marks finished live
 * programs, resets the last index on stop, and closes an M3U8 connection when a program stops or
 * errors. Each download first passes a cancel Runnable to mCondition.clear, and cancelGetPackage
 * calls mCondition.cancel on that same object.
 */
package com.ixraren.medialib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zalnera.sdk.MediaSDK;
import com.ixraren.epg.cms.television.PPTVLoopInfo;
import com.ixraren.epg.cms.television.PPTVNewLoopGroupFactory;
import com.ixraren.epg.detail.PlaylinkObj;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.medialib.data.ChannelDetailInfo;
import com.ixraren.medialib.data.CibnLogoInfo;
import com.ixraren.medialib.net.CibnLogoFactory;
import com.ixraren.medialib.service.gstreamer.util.GstUtil;
import com.ixraren.medialib.service.streamsdk.util.StreamSDKUtil;
import com.ixraren.medialib.util.Condition;
import com.ixraren.medialib.util.P2PEngineUtilNew;
import com.ixraren.medialib.util.UriHelper;
import com.ixraren.player.BasePlayer;
import com.ixraren.player.PlayStatusChangeListener;
import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.provider.BasePlayProvider;
import com.ixraren.player.provider.PlayProvider;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PptvPlayProvider extends BasePlayProvider {
	private static final String TAG = "PptvPlayProvider";
	/**
	 * Query parameters other than vid, stationId and any "provider." key, stored as key=value
	 * strings; they are sent with every download and to the StreamSDK config, and fillDataByDetail
	 * appends vid here.
	 */
	List<String> mParams = new ArrayList<String>();
	/**
	 * Stays null when the path has fewer than two segments, and load then leaves the package
	 * untouched.
	 */
	private String mType; // vid = detail, vlp = virtual live program, vlg =
							// virtual live group, id = single program
	int mId;
	private String mGroup;
	private ChannelDetailInfo channelDetailInfo; // 详情的缓存
	/**
	 * Programs per group in getFixedGroup, overridden by the provider.group query value; zero or
	 * less takes a separate branch there.
	 */
	private int mGroupNum = 10;
	private Context mContext = null;
	private List<PlayProgram> mProgramList = new ArrayList<PlayProgram>();
	/**
	 * -1 means no program yet; update clears a live channel's current program only when the index
	 * differs from this one.
	 */
	private int mLastIndex = -1;
	private Condition mCondition = new Condition();
	private PlayStatus.DataStatus mDataStatus = new PlayStatus.DataStatus();
	private BasePlayer mWallpaperPlayer;
	/**
	 * Set from vid or stationId, whichever comes later in the query, and matched against station
	 * ids or play-link ids to choose the start index.
	 */
	int mStartVid;
	/**
	 * Read-only view of mParams, so entries added later, such as vid, are seen by every program
	 * built with it.
	 */
	List<String> mParamsChild;

	/**
	 * Any parse failure is logged and stops the rest of the try block, yet initPrefetch still runs
	 * when a player is given.
	 */
	public PptvPlayProvider(PlayTaskBox player, String url) {
		super(new PPTVPlayPackage(url));

		try {
			Uri uri = Uri.parse(url);
			for (String key : uri.getQueryParameterNames()) {
				if (!key.startsWith("provider.")) {
					if (key.equals("vid")) {
						mStartVid = Integer.parseInt(uri
								.getQueryParameter(key));
					} else if (key.equals("stationId")) {
						mStartVid = Integer.parseInt(uri
								.getQueryParameter(key));
					} else {
						mParams.add(key + "=" + uri.getQueryParameter(key));
					}
				}
			}
			mParamsChild = Collections.unmodifiableList(mParams);
			mGroup = uri.getQueryParameter("provider.group");
			if (mGroup != null) {
				mGroupNum = Integer.parseInt(mGroup);
			}
			// For path segments "vid" and "123", mType becomes "vid" and mId becomes 123.
			List<String> paths = uri.getPathSegments();
			if (paths == null || paths.size() < 2) {
				return;
			}
			mType = paths.get(0);
			String idstr = paths.get(1);
			mId = Integer.parseInt(idstr);
			StreamSDKUtil.initStreamSDKConfig(player.getContext()
					.getApplicationContext(), UriHelper.join(mParams));

			// getFt and getRid read the URL selection through this reference.
			mWallpaperPlayer = (BasePlayer) player;
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		if (player != null) {
			initPrefetch(player);
		}
	}

	private void initPrefetch(final PlayTaskBox player) {
		mContext = player.getContext();
		// Sets the static application context in AtvUtils, which every provider built here
		// overwrites.
		AtvUtils.sContext = mContext.getApplicationContext();
		player.addPlayStatusChangeListener(
				new PlayStatusChangeListener() {
					@Override
					public void onStatusChange(PlayProvider provider,
							PlayStatus newStatus) {
						// The listener ignores status changes from other providers and removes
						// itself once this package becomes FREE.
						if (provider == PptvPlayProvider.this) {
							if (newStatus.getPackageState() == PlayStatus.PackageState.FREE) {
								player.removePlayStatusChangeListener(this);
							}
							if (newStatus.getPackageState() == PlayStatus.PackageState.PLAYING
									&& newStatus.getProgramStatus() != null
									&& newStatus.getProgramStatus().getState() == PlayStatus.ProgramState.COMPLETED) {
								// The program status index is used directly on mProgramList, which
								// load hands to the package as its program list.
								PPTVPlayProgram program = (PPTVPlayProgram) mProgramList
										.get(newStatus.getProgramStatus()
												.getIndex());
								if (program instanceof PPTVLiveChannel) {
									Log.d(TAG, "onStatusChange " + newStatus);
									((PPTVLiveChannel) program)
											.getCurrentProgram().mFinished = true;
								}
							}
							if (newStatus.getPackageState() == PlayStatus.PackageState.STOPPED) {
								mLastIndex = -1;
							}
							if (newStatus.getProgramStatus() != null
									&& (newStatus.getProgramStatus().getState() == PlayStatus.ProgramState.STOPPED
											|| newStatus.getProgramStatus()
													.getState() == PlayStatus.ProgramState.ERROR)) {
								// Both a normal stop and an error close the M3U8 connection.
								P2PEngineUtilNew.closeM3U8Connection();
							}
						}
					}
				}, this, null);
	}

	public void play(WallpaperPlayer player) {
		initPrefetch(player);
		player.play(this);
	}

	@Override
	public void load() throws IOException {
		// The condition and the list are renewed on each call, so a reload does not append to the
		// earlier programs.
		mCondition.reset();
		mProgramList = new ArrayList<PlayProgram>();
		Log.d(TAG, "do pptvPlayProvider load");
		if (mType != null) {
			if ("vid".equals(mType)) {
				fillDataByDetail();
			} else if ("vlp".equals(mType)) {
				((PPTVPlayPackage) mPackage)
						.setMode(PlayPackage.Mode.VIRTUAL_LIVE);
				fillDataByTVProgram(mId);
			} else if ("vlg".equals(mType)) {
				fillDataByTVGroup(mId);
				((PPTVPlayPackage) mPackage)
						.setMode(PlayPackage.Mode.VIRTUAL_LIVE);
			} else if ("id".equals(mType)) {
				// For any other type the empty list is still handed to the package.
				fillDataByNone();
			}
			mPackage.setProgramList(mProgramList);
		}
	}

	private void fillDataByTVGroup(int groupId) throws IOException {
		final PPTVNewLoopGroupFactory groupFac = new PPTVNewLoopGroupFactory();
		// If clear returns false nothing is downloaded; if it returns false for a later station,
		// the method returns with only the stations added so far and skips testLoopNewUI.
		if (mCondition.clear(new Runnable() {
			@Override
			public void run() {
				groupFac.cancelWhichDoNetworkRequest();
			}
		})) {
			ArrayList<PPTVLoopInfo> infos = groupFac
					.syncDownloaDatas(mParams);
			mCondition.finish();
			for (PPTVLoopInfo info : infos) {
				final PPTVLiveChannel p = new PPTVLiveChannel(info, mParamsChild);
				if (mCondition.clear(new Runnable() {
					@Override
					public void run() {
						p.cancel();
					}
				})) {
					p.updateSelf();
					mCondition.finish();
					// The start index is the list size before adding, so a match on the third
					// station gives index 2.
					if (info.station_id == mStartVid) {
						mPackage.setProp(PlayPackage.PROP_START_INDEX,
								mProgramList.size());
					}
					mProgramList.add(p);
				} else {
					return;
				}
			}
			testLoopNewUI();
		}
	}

	private void fillDataByTVProgram(int stationId) {
		// A PPTVLoopInfo carrying only the station id is enough for the channel to load itself
		// through updateSelf.
		PPTVLoopInfo info = new PPTVLoopInfo();
		info.station_id = stationId;
		final PPTVLiveChannel p = new PPTVLiveChannel(info, mParamsChild);
		if (mCondition.clear(new Runnable() {
			@Override
			public void run() {
				p.cancel();
			}
		})) {
			p.updateSelf();
			mCondition.finish();
			mProgramList.add(p);
			testLoopNewUI();
		}
	}

	private void testLoopNewUI() {
		// Extras are added only when the factory flag is set.
		if (PptvPlayProviderFactory.sNewLoopUi) {
			Bundle extra = mPackage.putExtra();
			extra.putString("loop_to_vod_comp",
					"com.ixraren.wallpaperplayer/.WallpaperPlayerActivity");
			extra.putString("control_mode", "WPP-630");
		}
	}

	private void fillDataByDetail() throws IOException {
		// vid is appended to mParams only once, so a second load does not send it twice; mParamsChild
		// is a read-only view of this same list and shows the entry to every program.
		String vidParam = "vid=" + mId;
		if (!mParams.contains(vidParam)) {
			mParams.add(vidParam);
		}
		// getInfo locks on this provider too, so it reads channelDetailInfo only after this block
		// has assigned it.
		synchronized (this) {
			final ChannelDetailInfo detail = new ChannelDetailInfo();
			mCondition.clear(new Runnable() {
				@Override
				public void run() {
					detail.cancel();
					Log.e(TAG, "detail cancel!");
				}
			});
			detail.syncDownloadDatas(mParams);
			channelDetailInfo = detail;
			mCondition.finish();
			// Without a VOD detail object the list stays empty and no mode, title, group or extras
			// are set.
			if (detail.getVodDetailObj() == null) {
				return;
			}
		}
		((PPTVPlayPackage) mPackage).setTitle(channelDetailInfo.getTitle());
		((PPTVPlayPackage) mPackage)
				.setImageUrl(PPTVPlayProgram.checkUrl(channelDetailInfo
						.getImgurl()));

		// vt "3" selects VOD and "4" or "5" select LIVE; any other value leaves the mode
		// unchanged.
		if ("3".equals(channelDetailInfo.getVt())) {
			((PPTVPlayPackage) mPackage).setMode(PlayPackage.Mode.VOD);
		} else if ("4".equals(channelDetailInfo.getVt())
				|| "5".equals(channelDetailInfo.getVt())) {
			((PPTVPlayPackage) mPackage).setMode(PlayPackage.Mode.LIVE);
		}
		for (int i = 0; i < channelDetailInfo.getVodDetailObj()
				.getPlayLinkObjs().size(); i++) {
			PlaylinkObj channel = channelDetailInfo.getVodDetailObj()
					.getPlayLinkObjs().get(i);
			PPTVPlayProgram tempProgram = new PPTVPlayProgram(mParamsChild,
					channel, channelDetailInfo);
			// A play link whose id equals mStartVid sets the start index; for mStartVid 42, a link
			// with id "42" at position 5 gives index 5.
			if (channel.getId() != null
					&& channel.getId().equals(String.valueOf(mStartVid))) {
				mPackage.setProp(PlayPackage.PROP_START_INDEX, i);
			}
			mProgramList.add(tempProgram);
		}
		// Zero or one play link gets no group tree.
		if (channelDetailInfo.getVodDetailObj().getPlayLinkObjs().size() <= 1) {
			mPackage.setRootGroup(null);
		} else {
			mPackage.setRootGroup(getFixedGroup(channelDetailInfo));
		}
		CibnLogoInfo cibnLogoInfo = null;
		// 如果是直播, 请求cibn的Logo
		if ("4".equals(channelDetailInfo.getVt())
				|| "5".equals(channelDetailInfo.getVt())) {
			// The logo request uses the detail id mId and is made only for live types.
			cibnLogoInfo = getCibnLogInfo(String.valueOf(mId));
		}
		Bundle extra = mPackage.putExtra();
		extra.putInt("type", channelDetailInfo.getVodDetailObj().getType());
		if (cibnLogoInfo != null) {
			Log.e(TAG, "ax=" + cibnLogoInfo.ax + ", ay=" + cibnLogoInfo.ay
					+ ", height=" + cibnLogoInfo.height + "width="
					+ cibnLogoInfo.width);
			extra.putBoolean("cibn_show", true);
			extra.putDouble("cibn_show_ax", cibnLogoInfo.ax);
			extra.putDouble("cibn_show_ay", cibnLogoInfo.ay);
			extra.putDouble("cibn_show_height", cibnLogoInfo.height);
			extra.putDouble("cibn_show_width", cibnLogoInfo.width);
		}
	}

	private void fillDataByNone() {
		PPTVPlayProgram tempProgram = new PPTVPlayProgram(mParamsChild);
		tempProgram.setVidType(String.valueOf(mId), "");
		mProgramList.add(tempProgram);
	}

	@SuppressLint("SimpleDateFormat")
	private PlayGroup getFixedGroup(final ChannelDetailInfo info) {
		PlayGroup group = null;
		// Type 4 with vt other than 22 groups links by year and month parsed from each link's
		// yyyyMMdd date; the other branch groups by episode ranges.
		if (info.getVodDetailObj().getType() == 4
				&& info.getVodDetailObj().getVt() != 22) {
			final List<PlaylinkObj> plos = info.getVodDetailObj()
					.getPlayLinkObjs();
			group = PlayGroup.createGroupTree(new PlayGroup.PathMaker() {
				private DateFormat df = new SimpleDateFormat("yyyyMMdd");

				@Override
				public String[] getPath(int index) {
					String sDate = plos.get(index).getDate();
					String ss[] = null;
					// An empty or unparseable date leaves the path null for that index.
					if (sDate.isEmpty() == false) {
						try {
							Date data = df.parse(sDate);
							ss = new String[2];
							// Date.getYear counts from 1900 and getMonth from 0, so both are
							// shifted to calendar values.
							ss[0] = String.valueOf(1900 + data.getYear()) + "年";
							ss[1] = String.valueOf(data.getMonth() + 1) + "月";
						} catch (ParseException e) {
							Log.w(TAG, "getFixedGroup", e);
						}
					}
					return ss;
				}
			}, plos.size());
		} else {
			// The positive branch is the only one that divides by mGroupNum, so a zero value never
			// reaches the division.
			if (mGroupNum <= 0) {
				group = PlayGroup.createGroupTree("%0w-%0w集",
						mProgramList.size(), mProgramList.size(),
						mProgramList.size());
			} else {
				group = PlayGroup.createGroupTree("%0w-%0w集",
						mProgramList.size(), mGroupNum, Integer.MAX_VALUE
								/ mGroupNum);
			}
		}
		return group;
	}

	private void prefetch(PPTVPlayProgram program, PlayPackage.Quality quality) {
		Log.d(TAG, "prefetch program=" + program + ", quality=" + quality);
	}

	@Override
	public void update(PlayProgram prog, PlayInfo param) throws Exception {
		PPTVPlayProgram program = (PPTVPlayProgram) prog;
		// indexOf gives -1 for a program not in the current list.
		int index = mProgramList.indexOf(prog);
		if (mLastIndex != index) {
			mLastIndex = index;
			Log.d(TAG, "getProgram(" + index + ")");
			if (program instanceof PPTVLiveChannel) {
				((PPTVLiveChannel) program).clearCurrent();
			}
		}
		program.update(param);
	}

	@Override
	public boolean cancelGetPackage() {
		Log.e(TAG, "cancelGetPackage");
		mCondition.cancel();
		return true;
	}

	@Override
	public boolean cancelGetProgram(int index) {
		// index must be valid in mProgramList, or get throws.
		PPTVPlayProgram program = (PPTVPlayProgram) mProgramList.get(index);
		Log.e(TAG, "cancelGetProgram");
		return program.cancel();
	}

	@Override
	public PlayStatus.DataStatus getDataStatus(int index) {
		// The speed comes from MediaSDK by rid when GStreamer is supported, otherwise by the
		// program's vid; the same mDataStatus object is returned and overwritten on each call.
		PPTVPlayProgram prog = (PPTVPlayProgram) mPackage.getProgram(index);
		MediaSDK.Play_StatisticEx info = new MediaSDK.Play_StatisticEx();
		if (GstUtil.isSupportGst()) {
			String rid = GstUtil.getRid();
			mDataStatus.setSpeed((int) (MediaSDK.getSpeedByRid(rid)));
		} else {
			MediaSDK.getPlayInfoEx(prog.getVid(), info);
			mDataStatus.setSpeed(info.speed);
		}
		Log.d(TAG, "getDataStatus vid " + prog.getVid() + " speed "
				+ mDataStatus.getSpeed());
		return mDataStatus;
	}

	public ChannelDetailInfo getInfo() {
		// getPackage is called first, then channelDetailInfo is read under the same lock
		// fillDataByDetail uses.
		getPackage();
		synchronized (this) {
			return channelDetailInfo;
		}
	}

	public int GetPlayFdn(int index) {
		PlayProgram prog = mPackage.getProgram(index);
		// Returns 0 when the program extras have no "fdn" value.
		return prog.getExtra().getInt("fdn", 0);
	}

	/**
	 * Any exception from the request is logged and yields null, and fillDataByDetail then adds no
	 * cibn extras.
	 */
	private CibnLogoInfo getCibnLogInfo(String id) {
		CibnLogoInfo info = null;

		try {
			ArrayList<String> params = new ArrayList<String>();
			params.add("id=" + id);
			CibnLogoFactory clFactory = new CibnLogoFactory();
			info = clFactory.syncDownloaDatas(params);
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		return info;
	}

	/**
	 * Thin setters that store mode, title and image URL as package properties through setProp.
	 */
	static class PPTVPlayPackage extends PlayPackage {

		public PPTVPlayPackage(String url) {
			super(url);
		}

		public void setMode(PlayPackage.Mode mode) {
			setProp(PROP_MODE, mode);
		}

		public void setTitle(String title) {
			setProp(PROP_TITLE, title);
		}

		public void setImageUrl(String url) {
			setProp(PROP_IMAGE_URL, url);
		}
	}

	/**
	 * Runs a looper on its own thread; posted Runnables execute there in the order posted.
	 */
	public static class WorkThread extends HandlerThread {
		private Handler mHandler;

		public WorkThread(String name) {
			super(name);
			// The thread must be started before getLooper, since the Handler is bound to that
			// looper.
			start();
			mHandler = new Handler(getLooper());
		}

		public void post(Runnable r) {
			mHandler.post(r);
		}
	}

	public int getFt(int index) {
		Log.e(TAG, "getFt" + " index=" + index);
		PPTVPlayProgram prog = (PPTVPlayProgram) mPackage.getProgram(index);
		return prog.getFt(mWallpaperPlayer.getUrlSelect());
	}

	/**
	 * Returns the id parsed from the second path segment.
	 */
	public int getTraceId() {
		return mId;
	}

	public String getRid(int index) {
		Log.e(TAG, "getRid" + " index=" + index);
		PPTVPlayProgram prog = (PPTVPlayProgram) mPackage.getProgram(index);
		return prog.getRid(mWallpaperPlayer.getUrlSelect());
	}
}
