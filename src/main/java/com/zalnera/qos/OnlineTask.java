/*
 * A TimerTask that periodically builds one playback-quality report from a QosInfo snapshot, the
 * shared OnLineTaskWatcher counters and the parsed BoxPlay2 data, then passes it to a new
 * OnlineDataMiningHandler. On a normal run it stops early unless the play status is a playback
 * code. Otherwise it maps the status to a report code p, computes seek deltas against the watcher,
 * sends the launch time once, and calls molWatcher.apart(). When end is set and lastOnlineParams
 * exists, run resends that stored params instead. setQosInfo must be called before the first run,
 * because run dereferences mQosInfo.
 */
package com.zalnera.qos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.zalnera.qos.utils.LogUtils;
import com.zalnera.qos.utils.NetworkUtils;
import com.zalnera.qos.utils.ParseUtil;
import com.zalnera.qos.xml.BoxPlay2;

import java.util.Date;
import java.util.TimerTask;

/**
 * @func implement online mining
 */
class OnlineTask extends TimerTask{
	
	private Context mContext;
	private QosInfo mQosInfo;
	
	/**
	 * Static, so the version name is fetched from PackageManager at most once and shared by every
	 * task.
	 */
	private static String versionName = null;
	public OnLineTaskWatcher molWatcher;
	/**
	 * Set by QosManager.playStop so that the next run sends the final report kept in
	 * lastOnlineParams.
	 */
	public boolean end = false;
	/**
	 * Rebuilt on each normal run; playStop overwrites some of its fields before the final send.
	 */
	public OnlineDataMiningHandler.MiningParams lastOnlineParams = null;
	
	private int mPlayStatus;
	private BoxPlay2 mBoxPlay = null;
	private int seekCount;
	private long seekBuffTime = 0;
	
	public OnlineTask(Context mContext ,OnLineTaskWatcher olwatcher) {
		super();
		this.mContext = mContext;
		this.molWatcher = olwatcher;
		
	}
	
	/** 
	 * @return the qosInfo
	 */
	public QosInfo getQosInfo() {
		return mQosInfo;
	}

	/**
	 * @param mQosInfo
	 *            the qosInfo to set
	 */
	public void setQosInfo(QosInfo mQosInfo) {
		// Play state, seek count and seek buffer time are copied as primitives at this call; only
		// the play status is updated later, through setPlayStatus, so the seek values stay fixed
		// until the next setQosInfo.
		this.mQosInfo = mQosInfo;
		mPlayStatus = mQosInfo.getPlayState();
		seekCount = mQosInfo.getSeekCount();
		seekBuffTime = mQosInfo.getSeekBuffTime();
	}
	
	public int getPlayStatus() {
		return mPlayStatus;
	}

	public void setPlayStatus(int mPlayStatus) {
		this.mPlayStatus = mPlayStatus;
	}
	
	public BoxPlay2 getBoxPlay() {
		return mBoxPlay;
	}

	public void setBoxPlay(BoxPlay2 boxPlay) {
		this.mBoxPlay = boxPlay;
	}
	
	/**
	 * If the lookup fails, versionName stays null and is tried again on the next call.
	 */
	private String getVersionName(Context mContext) {
		if (versionName == null && mContext != null) {
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				versionName = info.versionName;
			} catch (Exception e) {
				LogUtils.error(e.toString(), e);
			}
		}
		return versionName;
	}
	
	/**
	 * Only status codes 7, 8, 11, 701 and 702 count as playing; any other code makes run skip the
	 * report.
	 */
	public boolean isInPlaybackState(){
		LogUtils.error("mPlayStatus = "+mPlayStatus);
		return mPlayStatus == 7 || mPlayStatus == 8 || mPlayStatus == 11
				|| mPlayStatus == 701 || mPlayStatus == 702;
	}
	
	public void run() {
		try{
			// End mode: resends the params that playStop already filled in and skips all
			// recomputation.
			if(end && this.lastOnlineParams!=null){
				onlineDataMining(lastOnlineParams);
				
			}else{
				LogUtils.error("实时在线");
				
				// 从qos库的api中获取
				LogUtils.error("info = " + mQosInfo.toString());
				// 如果不是播放状态 直接退出
				if (!isInPlaybackState()) {
					LogUtils.error("未播放");
					return;
				}
				
				OnlineDataMiningHandler.MiningParams params = null;		
				
				// 从qos库的api中获取
				String plt = mQosInfo.getPlt();
				// An "a" value of 4 gives "2", anything else "0"; a non-numeric value throws and
				// is caught below, so no report is sent.
				String aFlag = Integer.valueOf(mQosInfo.getQosInnerInfo().getA())==4?"2":"0";
				String cataId = mQosInfo.getType();
				String catalog = mQosInfo.getTypeName();
				String vvid = mQosInfo.getVvid();
				String uid = mQosInfo.getUid();
				String device = mQosInfo.getDevice();
				String tec = mQosInfo.getTec();
				// Seconds since the epoch, not milliseconds.
				String ts = String.valueOf(System.currentTimeMillis()/1000);

				// 从boxplay中获取
				String cid = mQosInfo.getQosInnerInfo().getCid();
				String cname = mQosInfo.getQosInnerInfo().getCname();
				String ver = getVersionName(mContext);
				String p = null;
				String c_ip = mQosInfo.getQosInnerInfo().getCdnIp();
				
				int pi = mPlayStatus;
				if(mPlayStatus == 8){
					pi = 8;
				}
				// Maps the status to p, e.g. 701 gives "2", 7 or 702 give "4", 8 gives "3"; 11
				// passes the playback check but matches no branch, so p stays null.
				if(pi == 0)
					p = "1";
				else if(pi == 701)
					p = "2";
				else if(pi == 702 || pi == 7)
					p = "4";
				else if(pi == 8)
					p = "3";
				else if(pi == 10 || pi == 5)
					p = "5";
				LogUtils.error("p =" + p
						+ ", mPlayStatus="
						+ mPlayStatus
						+ ", mQosInfo.getPlayState="
						+ mQosInfo.getPlayState());
				String c = mQosInfo.getChannel();
				String livetime = "", 
				lc = null, 
				lst = null, 
				bi = null;
				LogUtils.error("livetime a = " +mQosInfo.getQosInnerInfo().getA());
				
				String ft = mQosInfo.getFt();
				int bt = ParseUtil.parseInt(ft, 0);
				// For live content, the current position is the stream's start time plus the time
				// since boxplay was requested, e.g. st plus 10 000 ms if boxplayRequestTime was 10
				// s ago. A parse failure is logged and livetime stays "".
				if (Integer.valueOf(mQosInfo.getQosInnerInfo().getA()) == 4){						
					try{
						String pubtime = mBoxPlay.getDt(bt).st;
						if (pubtime != null){
							livetime = QosHelper.getUTCTimeString(new Date(pubtime).getTime()+ (SystemClock.elapsedRealtime() - mBoxPlay.boxplayRequestTime));
						}
					}catch (Exception e){
						 LogUtils.error("ol get live starttime " + e);
					}
				}
				String bwt = mQosInfo.getQosInnerInfo().getBwt();
				
				String romver = mQosInfo.getRomver();
				String romchannel = mQosInfo.getRomchannel();
				String swtype = mQosInfo.getSwtype();
				String controlmode = mQosInfo.getControlmode();
				String serial = mQosInfo.getSerial();
				String devicetype = mQosInfo.getDevicetype();
				String apkname = mQosInfo.getApkname();
				String usertype = mQosInfo.getUsertype();
				String appid = mQosInfo.getAppid();
				String traceid = mQosInfo.getTraceid();
				
				// Thrown into the outer catch, so a missing plt suppresses the whole report.
				if(plt==null) throw new RuntimeException("plt is null");			

				// QosHelper.NAME is global, so this affects every later report.
				if(plt.equals("atv")){
					QosHelper.NAME = "dol_launcher2";
				}else{
					QosHelper.NAME = "smart";
				}
				// Template for the stop report, with the count, duration and network fields left
				// null and the launch and seek fields set to "0".
				lastOnlineParams = new OnlineDataMiningHandler.MiningParams(plt, aFlag, uid, vvid, cid, cname, cataId, catalog, ts, p, ver, device
						, c, livetime, lc, lst, bi, c_ip, "0", "0", "0", "0", tec, ft, bwt, romver, romchannel, swtype, controlmode, serial, devicetype, apkname, usertype, appid, traceid
						);
				
				LogUtils.error("OnlineTask.run: molWatcher.lastDragCount=" + molWatcher.lastDragCount + 
						", molWatcher.lastDragTime=" + molWatcher.lastDragTime);
				// Seek deltas since the previous run, e.g. seekCount 5 against lastDragCount 3
				// gives dc 2. Negative results, such as after a watcher reset, are clamped to 0.
				// The watcher then stores the current totals as the next baseline.
				int dc = seekCount - molWatcher.lastDragCount;
				long dst = seekBuffTime - molWatcher.lastDragTime;
				LogUtils.error("OnlineTask.run: dc=" + dc + ", dst=" + dst + ", seekCount=" + seekCount + ", seekBuffTime=" + seekBuffTime);
				if(dc < 0)
					dc = 0;
				if(dst < 0)
					dst = 0;
				molWatcher.lastDragCount = seekCount;
				molWatcher.lastDragTime = seekBuffTime;
				
				String lt = "0";
				String ilt = "0";
				// Launch time is sent once per watcher, on the first run whose p is not "1": lt =
				// preparedTime - launchTime in elapsedRealtime milliseconds, e.g. 3500 - 1000 =
				// "2500", flagged by ilt "1".
				if(!molWatcher.sendLaunchTime && !"1".equals(p)){
					molWatcher.sendLaunchTime = true;
					lt = molWatcher.preparedTime - molWatcher.launchTime + "";
					if("0".equals(lt))
						lt = "0";						
					LogUtils.error("lt ="+lt+" :molWatcher.preparedTime ="+molWatcher.preparedTime+", molWatcher.launchTime ="+molWatcher.launchTime);
					ilt = "1";
				}
				else if ("1".equals(p)) {
					lastOnlineParams.lt = (molWatcher.preparedTime - molWatcher.launchTime)+"";
					lastOnlineParams.ilt = "1";
					LogUtils.error("lastOnlineParams.lt ="+(molWatcher.preparedTime - molWatcher.launchTime)
							+" :molWatcher.preparedTime ="+molWatcher.preparedTime+", molWatcher.launchTime ="+molWatcher.launchTime);
				}
				LogUtils.error("olWatcher.getCount() ="+molWatcher.getCount()+", olWatcher.getDuration() ="+molWatcher.getDuration());
				String sc = molWatcher.getCount()+"";
				
				String sds = molWatcher.getDuration()+"";
				String nt = NetworkUtils.getNT(mContext);
				params = new OnlineDataMiningHandler.MiningParams(plt, aFlag, uid, vvid, cid, cname, cataId, catalog, ts, p, ver, device
						, c, livetime, sc, sds, nt, c_ip, lt, ilt,dc+"",dst+""
						, tec, ft, bwt, romver, romchannel, swtype, controlmode, serial, devicetype, apkname, usertype, appid, traceid
								);
				onlineDataMining(params);
				molWatcher.apart();				
			}
		}catch (Exception e){
			LogUtils.error(""+e);
		}
	}

	private void onlineDataMining(OnlineDataMiningHandler.MiningParams params) {
		new OnlineDataMiningHandler().handleMessage(params);
	}
}
