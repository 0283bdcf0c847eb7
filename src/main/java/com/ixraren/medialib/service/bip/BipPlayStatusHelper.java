/*
 * Turns the stream of player status changes for one PptvPlayProvider into a per-playback
 * statistics record and QoS events. handlePlayStatus filters on the provider type and routes
 * package states to handleProgramState, which keeps start, buffering and seek timers in instance
 * fields. INITIALIZED resets those fields and the PlayerCountLog; PREPARING loads program, file
 * type and VVID into QosHelper; STARTED and PAUSED update counters; ERROR or STOPPED fill the log
 * and upload it on a shared thread pool. The LogAssistor, the pool and the upload service are
 * static and shared by every helper, and init has to run before an INITIALIZED event is handled.
 */
package com.ixraren.medialib.service.bip;

import android.text.TextUtils;

import com.zalnera.qos.QosInfo;
import com.zalnera.sdk.MediaSDK;
import com.ixraren.epg.play.model.DtObj;
import com.ixraren.epg.play.model.FileItem;
import com.ixraren.medialib.PPTVLiveChannel;
import com.ixraren.medialib.PPTVLiveProgram;
import com.ixraren.medialib.PPTVPlayProgram;
import com.ixraren.medialib.PptvPlayProvider;
import com.ixraren.medialib.data.ChannelDetailInfo;
import com.ixraren.medialib.service.bip.model.LogAssistor;
import com.ixraren.medialib.service.bip.model.PlayerCountLog;
import com.ixraren.medialib.service.bip.util.CountLogUtil;
import com.ixraren.medialib.service.bip.util.L;
import com.ixraren.medialib.util.UtilMethod;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Log;
import com.ixraren.player.provider.BasePlayProvider;
import com.ixraren.player.provider.PlayProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BipPlayStatusHelper {
    private static final String TAG = "BipPlayStatusHelper";

    /*---------------BIP需要打点或记录的数据-----------*/
    //起播失败需要命名出假的频道id
    public static final String FAKE_CHANNEL_ID = "-100503";

    /**
     * 启播时间 InitStartTime
     * 从INITIALIZED到STARTED
     */
    private long mInitStart = -1;

    /**
     * True from INITIALIZED until the first STARTED; while set, PAUSED events are not reported,
     * and the first STARTED computes start-up delay from mInitStart.
     */
    private boolean mIsInitStart = false;

    /**
     * Start-up delay in whole seconds, truncated by integer division, e.g. 3400 ms gives 3.
     */
    private long mInitStartTime = 0;

    /**
     * 卡顿次数BufferingCount
     */
    private long mBufferingStart = -1;

    /**
     * Marks an open buffering episode whose start time is held in mBufferingStart.
     */
    private boolean mIsBufferingStart = false;

    /**
     * Counts episodes rather than events: repeated buffering STARTED events add one only on the
     * false-to-true edge, and the same holds for mBufferingCountNoSeek.
     */
    private int mBufferingCount = 0;

    /**
     * 卡顿时长BufferingTime，累加所有卡顿时长
     */
    private long mBufferingTime = 0;

    /**
     * 拖动时间SeekTime
     */
    private long mSeekStart = -1;

    /**
     * Counts completed seeks, not counting one that was already in progress when PREPARED arrived.
     */
    private int mSeekCount = 0;

    private long mSeekTime = 0;

    private boolean mIsSeekStart = false;

    /**
     * Set when PREPARED already reports seeking; the next seek end is then discarded without
     * counting or timing it.
     */
    private boolean mIsSeekFromPrepared = false;

    /**
     * 拖动卡顿时长
     */
    private long mSeekBufferingTime = 0;

    /**
     * 非拖动卡顿次数
     */
    private int mBufferingCountNoSeek = 0;

    /**
     * Seconds from INITIALIZED to ERROR or STOPPED, including start-up and buffering time.
     */
    private long mPlayDuration = 0;

    /**
     * Record being filled for the current playback; sendLog hands it to the upload task and clears
     * this field.
     */
    private PlayerCountLog mPlayerCountLog;

    /**
     * Static, so setting it through init affects every helper; initLogParams reads it on each
     * INITIALIZED.
     */
    private static LogAssistor mLogAssistor;

    private static IBipLogService sBipLogService;

    private PlayProvider mPlayProvider;

    /**
     * Taken from the program at PREPARING and reset at INITIALIZED.
     */
    private String mVVID;

    //qos
    private QosHelper mQosHelper = new QosHelper();
    /**
     * File type returned by the provider for the index last seen at PREPARING; it is the key into
     * the program's Dt data and file items.
     */
    private int mFt;
    /**
     * Program resolved at the last PREPARING; setPlayerStatus and setPackageInfoToLog both read
     * it.
     */
    PPTVPlayProgram mPlayProgram;

    /**
     * Called from BIPManager.setLogAssistor; it replaces the assistor for all helpers and
     * recreates the pool and upload service when they are missing.
     */
    public static void init(LogAssistor logAssistor) {
        mLogAssistor = logAssistor;
        startLogEngine();
    }


    public void handlePlayStatus(PlayProvider provider, PlayStatus newPlayStatus) {
        if (provider instanceof PptvPlayProvider) {//统计只记录在PPTVPlayProvider中播放的播放数据
            PlayStatus.PackageState ps = newPlayStatus.getPackageState();
            // Kept so that PREPARING and the log code can query the provider later.
            this.mPlayProvider = provider;
            // Every package state except FREE passes the same event on, and the program sub-state
            // decides what is counted.
            switch (ps) {
                case STARTING:
                    L.log(TAG,"package STARTING");
                    handleProgramState(newPlayStatus);
                    break;
                case PLAYING:
                    L.log(TAG,"package PLAYING");
                    handleProgramState(newPlayStatus);
                    break;
                case PAUSED:
                    L.log(TAG,"package PAUSED");
                    handleProgramState(newPlayStatus);
                    break;
                case STOPPING:
                    L.log(TAG,"package STOPPING");
                    handleProgramState(newPlayStatus);
                    break;
                case STOPPED:
                    L.log(TAG,"package STOPPED");
                    handleProgramState(newPlayStatus);
                    break;
                case ERROR:
                    L.log(TAG,"package ERROR");
                    handleProgramState(newPlayStatus);
                    break;
                // FREE removes this helper from the manager's map without uploading; a later event
                // for the same provider gets a fresh helper with zeroed counters.
                case FREE://销毁了，该清理清了
                    L.log(TAG,"package FREE");
                    //这里需要释放provider
                    BIPManager.getInstance().freePlayProvider(provider);
                    break;
                default:
                    break;
            }
        }

    }

    private void handleProgramState(PlayStatus newPlayStatus) {
        PlayStatus.ProgramStatus ps = newPlayStatus.getProgramStatus();
        // A status without a program status is ignored.
        if (ps != null) {
            PlayStatus.ProgramState s = ps.getState();
            switch (s) {
                case INITIALIZING:
                    L.log(TAG,"Program INITIALIZING");
                    break;
                case INITIALIZED:
                    L.log(TAG,"Program INITIALIZED");
                    // Reset comes before timing starts, so counters from a previous program on the
                    // same provider don't leak into this one.
                    initLogParams();
                    mIsInitStart = true;
                    mInitStart = System.currentTimeMillis();
                    break;
                case PREPARING:
                    L.log(TAG,"Program PREPARING");
                    //qos
                    int indexPrepare = newPlayStatus.getProgramStatus().getIndex();
                    setPackageInfoToQos(indexPrepare);
                    setQosStatus(0);
                    break;
                case PREPARED:
                    // Arms sendLog, so that only the first ERROR or STOPPED after this PREPARED
                    // uploads a record.
                    mHasNewLog = true;
                    setQosStatus(0);
                    setQosStatus(11);
                    L.log(TAG,"Program PREPARED");
                    // 不接受拖动卡顿
                    if (ps.isSeeking()) {
                        mIsSeekFromPrepared = true;
                    }
                    break;
                case STARTED:
                    L.log(TAG,"Program STARTED");
                    boolean isSendQosStart = true;
                    // First STARTED after INITIALIZED: e.g. INITIALIZED at 10,000 ms and STARTED
                    // at 13,400 ms gives mInitStartTime 3, and QoS 7 is sent here rather than at
                    // the end.
                    if (mIsInitStart) {
                        long now = System.currentTimeMillis();
                        mInitStartTime = (now - mInitStart) / 1000;
                        mIsInitStart = false;
                        setQosStatus(7);
                        isSendQosStart = false;
                    }
                    // Buffering start is detected on the edge of isBuffering, so QoS 701 goes out
                    // once per episode.
                    if (ps.isBuffering()) {
                        if (!mIsBufferingStart) {
                            mIsBufferingStart = true;
                            mBufferingStart = System.currentTimeMillis();
                            mBufferingCount += 1;
                            mBufferingCountNoSeek += 1;
                            setQosStatus(701);
                        }
                        isSendQosStart = false;
                        setPlayerStatus(2);//统计当前播放器的状态
                    } else {
                        // Closing an episode: e.g. started at 20,000 ms and ended at 22,500 ms
                        // gives once = 2500, adding 2 whole seconds to mBufferingTime. If a seek
                        // is open, it adds the raw 2500 ms to mSeekBufferingTime and takes the
                        // episode back out of the no-seek count.
                        if (mIsBufferingStart) {
                            long now = System.currentTimeMillis();
                            long once = now - mBufferingStart;
                            mBufferingTime +=  once/ 1000;
                            mIsBufferingStart = false;
                            if (mIsSeekStart) {
                                mSeekBufferingTime += once;
                                mBufferingCountNoSeek -= 1;
                            }
                            setQosStatus(702);
                            isSendQosStart = false;
                        }
                        setPlayerStatus(1);//统计当前播放器的状态
                    }
                    // Seek episodes are detected on the edges of isSeeking, in the same way as
                    // buffering.
                    if (ps.isSeeking() && !mIsSeekStart) {
                        mIsSeekStart = true;
                        mSeekStart = System.currentTimeMillis();
                    } else if (!ps.isSeeking() && mIsSeekStart) {
                        mIsSeekStart = false;
                        //准备跳转时，不接受拖动卡顿
                        if (mIsSeekFromPrepared) {
                            mIsSeekFromPrepared = false;
                            // This break leaves the whole switch, so for this event neither the
                            // seek counters nor the trailing QoS 7 are updated.
                            break;
                        }
                        long now = System.currentTimeMillis();
                        long once = now - mSeekStart;
                        mSeekTime += once/ 1000;
                        mSeekCount += 1;
                        isSendQosStart = false;
                        setQosStatus(100);
                    }
                    // QoS 7 goes out only when this STARTED event changed none of the start,
                    // buffering or seek state.
                    if (isSendQosStart) {
                        setQosStatus(7);
                    }
                    break;
                case PAUSED:
                    L.log(TAG,"Program PAUSED");
                    if (mIsInitStart) {//没有启动完成暂停
                        Log.e(TAG,"pause before strarted");
                        break;
                    }
                    setQosStatus(8);
                    setPlayerStatus(3);//统计当前播放器的状态
                    break;
                case COMPLETED:
                    L.log(TAG,"Program COMPLATED");
                    break;
                case ERROR:
                    L.log(TAG,"Program ERROR");
                    long end = System.currentTimeMillis();
                    // Measured from mInitStart, the time of the last INITIALIZED.
                    mPlayDuration = (end - mInitStart) / 1000;
                    int indexError = newPlayStatus.getProgramStatus().getIndex();
                    // Fills and uploads the log only if PREPARED armed it; otherwise nothing is
                    // sent.
                    sendLog(indexError);
                    //ERROR/STOP公共的
                    setQosStatus(5);
                    break;
                case STOPPED:
                    L.log(TAG,"Program STOPPED");
                    long stoped = System.currentTimeMillis();
                    mPlayDuration = (stoped - mInitStart) / 1000;
                    int indexStop = newPlayStatus.getProgramStatus().getIndex();
                    sendLog(indexStop);
                    //ERROR/STOP公共的
                    setQosStatus(5);
                    // Player status 0 is reported on STOPPED but not on ERROR.
                    setPlayerStatus(0);//统计当前播放器的状态
                    break;
                case IDLE:
                    L.log(TAG,"Program IDLE");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards a numeric player state to MediaSDK, keyed by the program vid; this class passes 2
     * while buffering, 1 while started without buffering, 3 on pause and 0 on stop.
     */
    void setPlayerStatus(int status) {
        // Does nothing if PREPARING has not yet set mPlayProgram.
        if (mPlayProgram != null && mPlayProgram.getVid() != null) {
            MediaSDK.setPlayerStatus(mPlayProgram.getVid(), status);
        }
    }

    /**
     * Set at PREPARED and cleared by sendLog, which limits each prepared program to one upload.
     */
    private boolean mHasNewLog = false;

    private void sendLog(int index) {
        if (!mHasNewLog) {
            return;
        }
        // The flag was true here, so this sets it to false; it is disarmed even when there is no
        // record to send.
        mHasNewLog = !mHasNewLog;

        if (mPlayerCountLog == null) {
            return;
        }

        setPlayerParamsToCountLog(index);

        // The field is detached before the asynchronous task runs, so a following initLogParams
        // builds a new record instead of changing the one being uploaded.
        final PlayerCountLog log = mPlayerCountLog;
        mPlayerCountLog = null;

        // Upload runs on the shared pool; the task drops empty logs and logs whose G equals
        // FAKE_CHANNEL_ID.
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //统计打点
                if (log != null && log.getParamsMap().size() != 0) {
                    String channelId = log.getMetaProp("G");
                    if (FAKE_CHANNEL_ID.equals(channelId)) {
                        return;
                    }
                    // The whole log is encoded into one URL and passed to the upload service,
                    // which in BipLogServiceImpl issues a GET.
                    String url = CountLogUtil.generateURL(log);
                    sBipLogService.uploadLog(url);
                }
            }
        });
    }

    private static ExecutorService sThreadPool;

    private static void initThreadPool() {
        // Recreated when missing or after stopLogEngine has shut it down, so init can start
        // uploads again after a stop.
        if (sThreadPool == null || sThreadPool.isShutdown()) {
            sThreadPool = Executors.newFixedThreadPool(5);
        }
    }

    private void setPlayerParamsToCountLog(int index) {
        // Fills the record with this playback's counters; all of them are whole seconds or counts
        // except P, which holds milliseconds.
        mPlayerCountLog.generateMetaData();
        setPackageInfoToLog(index);
        mPlayerCountLog.setMetaProp("N", String.valueOf(mBufferingCount));
        mPlayerCountLog.setMetaProp("M", String.valueOf(mBufferingTime));
        mPlayerCountLog.setMetaProp("O", String.valueOf(mSeekCount));//拖动次数
        mPlayerCountLog.setMetaProp("L", String.valueOf(mInitStartTime));
        mPlayerCountLog.setMetaProp("I", String.valueOf(mPlayDuration));//播放时长
        mPlayerCountLog.setMetaProp("VVID", mVVID);
        //拖动卡顿时长
        mPlayerCountLog.setMetaProp("P", String.valueOf(mSeekBufferingTime));
        //非拖动卡顿数量
        mPlayerCountLog.setMetaProp("Q", String.valueOf(mBufferingCountNoSeek));
    }

    /**
     * Reads file-type, bandwidth and bitrate details from mPlayProgram and mFt, which were both
     * captured at PREPARING.
     */
    private void setPackageInfoToLog(int activePlayIndex) {
        if (mPlayProvider != null && mPlayProvider.getPackage() != null) {
            if (mPlayProvider instanceof PptvPlayProvider) {
                PptvPlayProvider playProvider = ((PptvPlayProvider) mPlayProvider);
                ChannelDetailInfo channelDetail = playProvider.getInfo();
                int pid = mFt;
                mPlayerCountLog.setMetaProp("FT", String.valueOf(pid));
                FileItem fileItem = null;
                if (mPlayProgram != null && mPlayProgram.mPlayObj != null) {
                    // An exception while walking the Dt and channel objects is logged and only
                    // leaves out PW, PH and FN; the rest of the record is still filled.
                    try {
                        DtObj dt = mPlayProgram.mPlayObj.getDt(pid);
                        String bwt = dt.getBwt();
                        mPlayerCountLog.setMetaProp("PW", bwt);
                        String sh = dt.getSh();
                        mPlayerCountLog.setMetaProp("PH", sh);
                        // A channel vt of "4" selects the stream item list and any other value the
                        // file item list; the first item whose ft equals mFt supplies FN.
                        boolean isLive = "4".equals(mPlayProgram.mPlayObj.getChannelObj().getVt());
                        List<FileItem> items = isLive ? mPlayProgram.mPlayObj.getChannelObj().getStream().getItemList() : mPlayProgram.mPlayObj.getChannelObj().getFile().getItemList();
                        for (FileItem item : items) {
                            if (item.getFt() == pid) {
                                fileItem = item;
                                break;
                            }
                        }
                        if (fileItem != null) {
                            String fn = fileItem.getBitrate();
                            mPlayerCountLog.setMetaProp("FN", fn);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "setPackageInfoToLog 发生异常---------------------------");
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                mPlayerCountLog.setMetaProp("PK", "1");

                String sdkVersion = UtilMethod.getPPBoxVersion();
                mPlayerCountLog.setMetaProp("PD",sdkVersion);

                String vid = mPlayProgram.getVid();

                if (channelDetail != null) {//点播类型,非直播,channelDetail case不为空,不考虑轮播, 轮播是直播的一种
                    mPlayerCountLog.setMetaProp("CI", channelDetail.getType());
                    mPlayerCountLog.setMetaProp("H", channelDetail.getTitle());
                    String vt = channelDetail.getVt();//区分录播和点播
                    // Any vt other than "3" or "4" is reported as "3", e.g. "1" becomes "3".
                    if (!vt.equals("3") && !vt.equals("4")) {
                        vt = "3";
                    }
                    mPlayerCountLog.setMetaProp("_X", vt );
                    mPlayerCountLog.setMetaProp("G", String.valueOf(vid));
                } else {//直播类型
                    if (mPlayProgram != null && mPlayProgram instanceof PPTVLiveChannel) {
                        PPTVLiveProgram p = ((PPTVLiveChannel) mPlayProgram).getCurrentProgram();
                        if (p != null) {
                            mPlayerCountLog.setMetaProp("G", TextUtils.isEmpty(vid) ? FAKE_CHANNEL_ID : vid);
                            String title = p.getProp(PlayProgram.PROP_TITLE);
                            mPlayerCountLog.setMetaProp("H", title);
                        }
                    }
                    // Without channel detail, _X is set to "5" even when no current live program
                    // set G and H.
                    String vt = "5";
                    mPlayerCountLog.setMetaProp("_X", vt);
                }
            }
        }
    }

    /**
     * Lets outside code add or overwrite a key while a record exists; calls between sendLog and
     * the next INITIALIZED are ignored.
     */
    public void setParamToCountLog(String key, String value) {
        if (mPlayerCountLog != null) {
            mPlayerCountLog.setMetaProp(key, value);
        }
    }

    /**
     * Zeroes the counters and reuses or creates the record, then refreshes the assistor's property
     * map before copying the common params into the record.
     */
    private void initLogParams() {
        clearTempParams();
        if (mPlayerCountLog == null) {
            mPlayerCountLog = new PlayerCountLog();
        }
        mPlayerCountLog.clearTemp();
        mLogAssistor.fillWithPropertyMap();
        mPlayerCountLog.initCommonParams(mLogAssistor);
    }

    /**
     * Called at PREPARING: resolves the program for this index without update and stores
     * mPlayProgram, mFt and mVVID for later logging. It then feeds file type, type, type name and
     * trace id to QoS.
     */
    private void setPackageInfoToQos(int index) {
        if (mPlayProvider != null && mPlayProvider.getPackage() != null) {
            if (mPlayProvider instanceof PptvPlayProvider) {
                PptvPlayProvider playProvider = ((PptvPlayProvider) mPlayProvider);
                ChannelDetailInfo channelDetail = playProvider.getInfo();
                mPlayProgram = (PPTVPlayProgram)playProvider.getProgram(index, BasePlayProvider.NO_UPDATE);
                int pid = playProvider.getFt(index);
                mFt = pid;
                mVVID = mPlayProgram != null ? mPlayProgram.getVvid() : null;

                if (mPlayProgram != null) {
                    if (mPlayProgram.mPlayXml != null) {
                        mQosHelper.init(mPlayProgram.mPlayXml);
                    }
                }

                mQosHelper.set(QosInfo.FT, String.valueOf(pid));
                if (channelDetail != null) {
                    mQosHelper.set(QosInfo.TYPE, channelDetail.getType());
                    mQosHelper.set(QosInfo.TYPENAME, channelDetail.getVodDetailObj()!=null?channelDetail.getVodDetailObj().getCatalog():"");
                    mQosHelper.set(QosInfo.TRACEID, String.valueOf(playProvider.getTraceId()));
                } else {
                    // Without channel detail, type "0" and an empty type name are reported.
                    mQosHelper.set(QosInfo.TYPE, "0");
                    mQosHelper.set(QosInfo.TYPENAME, "");
                    mQosHelper.set(QosInfo.TRACEID, String.valueOf(playProvider.getTraceId()));
                }
            }
            mQosHelper.set(QosInfo.VVID, mVVID);
            mQosHelper.initQosCommonParams();
        }
    }

    private void setQosStatus(int status) {
        // Status 100 is sent after a seek ends, so the seek count and the seek buffering
        // milliseconds are pushed to QoS just before it.
        if (status == 100) {
            mQosHelper.setSeek(mSeekCount, mSeekBufferingTime);
        }
        mQosHelper.onStatus(status);
    }

    /**
     * Resets every per-playback counter and the VVID; mPlayProgram and mFt stay until the next
     * PREPARING.
     */
    private void clearTempParams() {
        mInitStart = -1;
        mIsInitStart = false;
        mInitStartTime = 0;
        mBufferingStart = -1;
        mIsBufferingStart = false;
        mBufferingCount = 0;
        mBufferingTime = 0;
        mSeekStart = -1;
        mSeekCount = 0;
        mSeekTime = 0;
        mIsSeekStart = false;
        mIsSeekFromPrepared = false;
        mSeekBufferingTime = 0;
        mBufferingCountNoSeek = 0;

        mPlayDuration = 0;
        mVVID = null;
    }

    /**
     * Shutting the pool down lets already submitted uploads finish, and dropping the service makes
     * the next startLogEngine create a new one.
     */
    private static void stopLogEngine(){
        if (sThreadPool !=null) {
            sThreadPool.shutdown();
        }
        if (sBipLogService != null) {
            sBipLogService.stopLogEngine();
            sBipLogService = null;
        }
    }

    /**
     * Shared by all helpers: it reuses an existing upload service and calls its startLogEngine on
     * every init.
     */
    private static void startLogEngine(){
        initThreadPool();
        if (sBipLogService == null) {
            sBipLogService = new BipLogServiceImpl();
        }
        sBipLogService.startLogEngine();
    }
}
