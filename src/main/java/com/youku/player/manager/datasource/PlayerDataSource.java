/*
 * Loads playback information for the items of a play list and reports progress to the player
 * through listeners. YoukuPlayItem entries are fetched from the UPS service, and other items fetch
 * their own details on a background thread. request picks the current, next, previous or indexed
 * item, and each load path sets isLoadingPlayinfo so a second load is refused while one runs.
 * Every threadNotify method first waits while paused and then posts to internalHandler, which
 * drops the message once the source is released or canceled and otherwise calls the matching
 * notify method. pause parks workers at that barrier until request, setCurrent, setDataSource or
 * release clears the flag and wakes them, while the play list, cached current item and last play
 * language are shared state those calls rewrite.
 */
package com.youku.player.manager.datasource;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.Util;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.LoadTimeRecorder;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;
import com.youku.player.setting.PlayerCCode;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.vv.Track;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.PackageUtils;
import com.youku.upsplayer.GetUps;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.network.HttpTask;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayerDataSource implements DataSource {

    /**
     * Message codes for internalHandler: internalHandleMessage dispatches 993 to 997 and 999, and
     * for any other code it returns false without notifying anyone.
     */
    protected static final int MSG_NOTIFY_NEXTPREVIOUS = 997;
    protected static final int MSG_NOTIFY_VIDEOLIST = 996;
    protected static final int MSG_NOTIFY_START = 995;
    protected static final int MSG_NOTIFY_FAILED = 994;
    protected static final int MSG_NOTIFY_SUCCESS = 993;
    protected static final int MSG_NOTIFY_PLAYINFO = 999;
    protected static final int MSG_NOTIFY_USER = 1000;

    /**
     * Play list read by every load path and by the next/previous checks; setDataSource replaces
     * its contents and release clears it.
     */
    protected PlayList<PlayItem> mPlayList = new PlayList<PlayItem>();
    protected PlayList<PlayItem> mPlayListCorrelation = new PlayList<PlayItem>();

    protected DataSource.CallBack mCallback;
    protected DataSource.LoadingStateListener mLoadingListener;
    protected Context mContext;
    protected PlayItemListener playitemListener;
    protected PlaylistListener playlistListener;

    /**
     * Set just before a play info request starts and cleared when the UPS callback arrives or the
     * worker runnable ends; while it is set, getCurrentUPS, getNearByUPS and getVideoAtUPS return
     * false without starting anything.
     */
    protected AtomicBoolean isLoadingPlayinfo;
    protected AtomicBoolean isLoadingAlbumList;
    protected AtomicBoolean isLoadingRelativeVideoList;
    protected AtomicBoolean isLoadingSearchVideoList;

    /**
     * Pause flag and its monitor: while bPaused is true, waitPaused blocks on lockPaused, and
     * request, setCurrent, setDataSource and release clear the flag under that same monitor before
     * notifyAll, so a thread that tested the flag inside the monitor is woken.
     */
    protected AtomicBoolean bPaused;
    protected Object lockPaused = new Object();
    /**
     * bReleased is set once by release and makes the handler, the notify methods and request
     * return early; bCanceled is set by setCurrent and setDataSource and cleared by request, and
     * while it is set internalHandleMessage discards every message.
     */
    protected AtomicBoolean bReleased;
    protected AtomicBoolean bCanceled;
    protected AtomicBoolean isWaitingRelative;

    private PlayListType mPlayListType = null;
    /**
     * Client timestamp in whole seconds, rewritten by each getUpsObject call and read by
     * createPlay, so getUpsObject has to run before createPlay for the same request, as it does in
     * the three load paths.
     */
    public static String setClientTs = "";

    /**
     * Only stores the context and starts every flag at false; internalHandler is built by its
     * field initializer during construction with the no-argument Handler constructor, so the
     * constructing thread must have a Looper and all posted notifications run on it.
     */
    public PlayerDataSource(Context context) {
        mContext = context;
        isLoadingPlayinfo = new AtomicBoolean(false);
        isLoadingAlbumList = new AtomicBoolean(false);
        isLoadingRelativeVideoList = new AtomicBoolean(false);
        isLoadingSearchVideoList = new AtomicBoolean(false);
        bPaused = new AtomicBoolean(false);
        bReleased = new AtomicBoolean(false);
        bCanceled = new AtomicBoolean(false);
        isWaitingRelative = new AtomicBoolean(false);
    }

    /**
     * set playlist type
     */
    @Override
    public final void setDataSourcePlayListType(PlayListType playListType) {
        mPlayListType = playListType;
    }

    /**
     * 暂停处理流程（线程进入屏障）
     */
    protected final void waitPaused() {
        // Called by every threadNotify method before it posts, so a paused source holds worker
        // threads here instead of queueing results; the flag is tested once, and an interrupt ends
        // the wait with the exception only printed.
        synchronized (lockPaused) {
            if (bPaused.get()) {
                try {
                    LG.d("PlayerDataSource", "threadGet wait lockPaused");
                    lockPaused.wait();
                    LG.d("PlayerDataSource", "threadGet wait lockResumed");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 进入内部处理消息
     *
     * @param msg
     * @return
     */
    protected final boolean internalHandleMessage(Message msg) {
        // Runs on the handler thread. The released and canceled checks come first, so nothing
        // reaches listeners after release, or after setCurrent or setDataSource until the next
        // request clears the canceled state. Returns true when the code was recognized.
        LG.d("PlayerDataSource", "internalHandleMessage what : " + msg.what + ",arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
        if (bReleased.get()) {
            LG.w("PlayerDataSource", "internalHandleMessage:released? " + String.valueOf(bReleased.get()));
            return false;
        }

        if (bCanceled.get()) {
            LG.w("PlayerDataSource", "internalHandleMessage:canceled? " + String.valueOf(bCanceled.get()));
            return false;
        }

        boolean result = true;
        switch (msg.what) {
            case MSG_NOTIFY_START:
                notifyStart((BizzType) msg.obj);
                break;
            case MSG_NOTIFY_FAILED:
                try {
                    String errorMsg = msg.getData().getString("key_errorMsg");
                    // The error code travels in arg2 as an int and becomes a string here, so
                    // threadNotifyFailed(type, e, -1, m) reaches the listener with code "-1"; the
                    // message rides in the Bundle because Message args hold only ints.
                    notifyFailed((BizzType) msg.obj, msg.arg1, String.valueOf(msg.arg2), errorMsg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MSG_NOTIFY_SUCCESS:
                // threadNotifySuccess stored the type as its ordinal in arg1, and
                // BizzType.valueOf(int) turns it back into the type here.
                notifySuccess(BizzType.valueOf(msg.arg1), msg.obj);
                break;

            case MSG_NOTIFY_PLAYINFO:
                // A play info message delivered while paused is dropped here rather than requeued.
                if (bPaused.get()) {
                    LG.w("PlayerDataSource", "try to notify playinfo, but bPaused");
                    break;
                }
                PlayInfo playInfo = null;
                // arg2 carries the type ordinal set by threadNotifyPlayer, while arg1 holds the
                // delay and is not read. A null item gives a null PlayInfo, which notifyPlayer
                // reports as ERROR_PLAYINFO_EMPTY.
                BizzType type = BizzType.valueOf(msg.arg2);
                PlayItem item = (PlayItem) msg.obj;
                notifyPlayer(type, item, item != null ? item.playInfo : playInfo);
                break;

            case MSG_NOTIFY_VIDEOLIST:
                notifyPlayerList((PlayList<PlayItem>) msg.obj);
                break;

            case MSG_NOTIFY_NEXTPREVIOUS:
                notifyNextPreviousState(msg.arg1 == 1, msg.arg2 == 1);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Hands the list over as builders with a load-more flag that is true when the list is null or
     * says it needs more, and false as the third argument; does nothing without a playlist
     * listener.
     */
    private void notifyPlayerList(PlayList<PlayItem> list) {
        if (playlistListener != null) {
            playlistListener.onPlaylistUpdated(PlayItemUtil.itemsToBuilders(list), list == null
                    || list.needLoadMore(), false);
        }
    }

    /**
     * 进入回调处理时间
     *
     * @param type
     * @param playerItem
     * @param item
     */
    private void notifyPlayer(BizzType type, PlayItem playerItem, PlayInfo item) {
        // Three outcomes. With no PlayInfo it fails with ERROR_PLAYINFO_EMPTY and code "-1". With
        // an error, or without success, the PlayInfo still goes to mCallback and then fails with
        // ERROR_PLAYINFO_PLAY_CODE, using its errorCode as both code and message. Otherwise the
        // item listener, the callback and the loading listener are told, in that order.
        if (item == null) {
            notifyFailed(type, LoadingStateListener.ERROR_PLAYINFO_EMPTY, String.valueOf(-1), "playInfo isEmpty", null);
            return;
        }
        if (item.hasError() || !item.isSuccess()) {
            if (mCallback != null) {
                mCallback.onPlayInfo(item);
            }
            // 返回信息中有错
            notifyFailed(type, LoadingStateListener.ERROR_PLAYINFO_PLAY_CODE, String.valueOf(item.errorCode),
                    String.valueOf(item.errorCode), item.errorDesc);
        } else {
            if (mCallback != null) {
                // The item listener is told only when mCallback is also set; the next/previous
                // state goes out as a posted message, so it reaches the loading listener after
                // this method returns.
                if (playitemListener != null) {
                    PlayItemBuilder builder = playerItem.toBuilder();
                    playitemListener.onPlayItemChanged(builder, playerItem.getIndex());
                    threadNotifyNextPrevious(isPreviousExist(), isNextExist());
                }
                mCallback.onPlayInfo(item);
            } else {
                LG.d("PlayerDataSource", "mCallback == null");
            }
            notifySuccess(type, item);
            playerItem.setStartPosition(0);
        }

    }

    /**
     * 系统在做同步请求时需要用的接口
     *
     * @param <T> 类型
     * @param param 请求参数
     * @return 泛型结果
     * @throws PlayerException those supported exceptions from player
     */
    protected final <T> T syncRequest(RequestParam<T> param) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
        // Delegates to the player client held by AppContext and runs on the calling thread; the
        // checked exceptions it declares are the kinds handleException maps to error types.
        return AppContext.getInstance().getPlayerClient().request(param);
    }

    /**
     * Runs directly on the caller's thread, not through internalHandler: mCallback hears first,
     * then PADVERT success is reported with no data.
     */
    protected final void notifyPausedAdvert() {
        if (mCallback != null) {
            mCallback.onPadAdvert();
        }
        notifySuccess(BizzType.PADVERT, null);
    }

    protected final void notifyNextPreviousState(boolean pre, boolean next) {
        if (mLoadingListener != null) {
            mLoadingListener.notifyNextPreviousState(pre, next);
        }
    }

    /**
     * index is stored in arg1, but the handler reads only obj, so the playlist listener receives
     * the whole list.
     */
    protected final void threadNotifyVideoList(int index, PlayList<PlayItem> list) {
        LG.d("PlayerDataSource", "threadNotifyVideoList:" + index + ",list total:"
                + (list == null ? 0 : list.getTotal()));
        waitPaused();
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_VIDEOLIST;
        msg.arg1 = index;
        msg.obj = list;
        internalHandler.sendMessage(msg);
    }

    /**
     * 通知结果开始加载
     *
     * @param type
     */
    protected final void notifyStart(BizzType type) {
        if (mLoadingListener != null) {
            LG.d("PlayerDataSource", "notify start:" + type);
            mLoadingListener.onStartLoading(type);
        }
    }

    /**
     * 通知结果完毕
     *
     * @param bizzType
     * @param data
     */
    protected final void notifySuccess(BizzType bizzType, Object data) {
        // Checks bReleased again because it is not only reached through the handler;
        // notifyPausedAdvert calls it directly.
        if (bReleased.get())
            return;
        LG.w("PlayerDataSource", "notifySuccess : type = " + bizzType);
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingComplete(bizzType, data);
        } else {
            LG.w("PlayerDataSource", "notifySuccess : listener == null");
        }
    }

    protected final void notifyFailed(BizzType type, int errorType, String errorCode,
                                      String errorMsg, String desc) {
        // The error code arrives already as a string; desc is non-null only on the play code path
        // from notifyPlayer.
        if (bReleased.get()) {
            LG.w("PlayerDataSource", "notifyFailed, has release.");
            return;
        }
        LG.e("PlayerDataSource", "notifyFailed type : " + type + " ,errorType : " + errorType + " " +
                ",errorCode :  " + errorCode + " ,errorMsg : " + errorMsg + " ,desc : " + desc);
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingFailed(type, errorType, errorCode, errorMsg, desc);
        } else {
            LG.w("PlayerDataSource", "notifyFailed : listener == null");
        }
    }

    /**
     * 扔进线程，通知结果完毕
     *
     * @param type
     * @param item
     */
    protected final void threadNotifySuccess(BizzType type, Object item) {
        // Meant for worker threads: blocks in waitPaused while paused, then posts the type ordinal
        // in arg1 and the payload in obj.
        LG.w("PlayerDataSource", "threadNotifySuccess : (" + type + ")");

        waitPaused();

        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_SUCCESS;
        msg.obj = item;
        msg.arg1 = type.ordinal();
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * Booleans travel as 1 or 0 in arg1 and arg2; for example previous missing and next present
     * posts arg1 0 and arg2 1, which internalHandleMessage turns back into false and true.
     */
    protected final void threadNotifyNextPrevious(boolean pre, boolean next) {
        LG.d("PlayerDataSource", "threadNotifyNextPrevious:" + pre + "," + next);
        waitPaused();
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_NEXTPREVIOUS;
        msg.arg1 = pre ? 1 : 0;
        msg.arg2 = next ? 1 : 0;
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * The type travels in obj here, unlike the success message, which carries it as an ordinal in
     * arg1.
     */
    protected final void threadNotifyStart(BizzType type) {
        LG.d("PlayerDataSource", "threadNotifyStart : " + type);
        waitPaused();
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_START;
        msg.obj = type;
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * 扔进线程，通知加载失败
     *
     * @param type
     * @param errorType
     * @param errorCode
     * @param errorMsg
     */
    protected final void threadNotifyFailed(BizzType type, int errorType, int errorCode, String errorMsg) {
        // Logs and saves a record before waiting, so the failure is recorded even while paused;
        // the int error code goes in arg2 and becomes a string only in internalHandleMessage.
        LG.e("PlayerDataSource", "threadNotifyFailed : " + type + " ,errorType : " + errorType
                + " ,errorCode : " + errorCode + " ,errorMsg : " + errorMsg);
        LG.saveRecord(LG.PLAYER_PLAY_REQUEST_EXCEPTION, "errorType : " + errorType
                + " ,errorCode : " + errorCode + " ,errorMsg : " + errorMsg);
        waitPaused();
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_FAILED;
        msg.obj = type;
        msg.arg1 = errorType;
        msg.arg2 = errorCode;
        Bundle bundle = new Bundle();
        bundle.putString("key_errorMsg", errorMsg);
        msg.setData(bundle);

        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    // handler to notify user, and others
    protected final Handler getRequestHandler() {
        // Returns the handler that dispatches notify messages, so a message posted to it with a
        // code outside the known set makes internalHandleMessage return false and is otherwise
        // ignored.
        return internalHandler;
    }

    /**
     * call back
     */
    public static class UPSIVideoInfoCallBack implements IVideoInfoCallBack {

        /**
         * Held weakly so a pending UPS request does not keep the data source alive; the other
         * fields capture the request context that upsVideoProcess needs when the response comes
         * back.
         */
        private WeakReference<PlayerDataSource> playerDataSource;
        private PlayItem item;
        private boolean changeLanguage;
        private boolean checkAdvertise;
        private BizzType bizzType;

        public UPSIVideoInfoCallBack(PlayerDataSource playerDataSource, PlayItem item, boolean changeLanguage,
                                     boolean checkAdvertise, LoadingStateListener.BizzType type) {
            this.playerDataSource = new WeakReference<>(playerDataSource);
            this.item = item;
            this.changeLanguage = changeLanguage;
            this.checkAdvertise = checkAdvertise;
            this.bizzType = type;
        }

        @Override
        public void onGetVideoInfoResult(VideoInfo videoinfo, ConnectStat stat) {
            // If the data source has been collected, the result is only logged and
            // upsVideoProcess, which clears isLoadingPlayinfo, is not reached.
            PlayerDataSource playerDataSource = this.playerDataSource.get();
            if (playerDataSource != null) {
                playerDataSource.upsVideoProcess(item, changeLanguage, checkAdvertise, videoinfo, stat, bizzType);
            } else {
                LG.e("PlayerDataSource", "onGetVideoInfoResult error ");
            }
        }
    }

    /**
     * Any play info message still queued is removed first, so only the latest request is
     * announced. A startDelay above 0 delays delivery by that many milliseconds, e.g. 500 posts it
     * half a second later, while 0 or less sends it at once. The paused and canceled states are
     * checked again at delivery.
     */
    protected final void threadNotifyPlayer(final BizzType type, final PlayItem item,
                                            final int startDelay) {
        LG.d("PlayerDataSource", "threadNotifyPlayer:" + type + ",delayMillis:" + startDelay);
        waitPaused();
        removeScheduledPlayerNotify();
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_PLAYINFO;
        msg.arg1 = startDelay;
        msg.arg2 = type.ordinal();
        msg.obj = item;
        if (internalHandler != null) {
            if (startDelay > 0) {
                internalHandler.sendMessageDelayed(msg, startDelay);
            } else {
                internalHandler.sendMessage(msg);
            }
        } else {
            LG.w("PlayerDataSource", "threadNotifyPlayer: internalHandler == null");
        }
    }

    /**
     * Removes every queued MSG_NOTIFY_PLAYINFO, delayed or not, and leaves messages with other
     * codes in place.
     */
    protected final void removeScheduledPlayerNotify() {
        LG.d("PlayerDataSource", "removeScheduledPlayerNotify");
        if (internalHandler != null){
            internalHandler.removeMessages(MSG_NOTIFY_PLAYINFO);
        }
    }

    /**
     * 未加载的vid进入
     *
     * @param item
     * @param checkAdvert
     * @throws Exception
     */
    private void checkAdvertAndPlay(PlayItem item, boolean checkAdvert) throws Exception {
        // When checkAdvert is false nothing is built or posted, so listeners get no play info or
        // success from this load. When it is true, a fresh PlayInfo is created from the item and
        // posted as PLAYINFO with no delay, whatever bizz type the load began with.
        LG.d("PlayerDataSource", "checkAdvertAndPlay : " + checkAdvert);
        if (checkAdvert) {
            if (item != null) {
                item.playInfo = item.createPlayInfo();
            }
            threadNotifyPlayer(BizzType.PLAYINFO, item, 0);
        }
    }

    @Override
    public final void getPlayAdImage(final PlayAdInfoListener listener) {
        // Runs on a separate thread and calls the listener there, not through internalHandler;
        // with no current item the listener gets null, and any exception is only printed.
        ThreadTools.getInstance().startNormalThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (listener != null) {
                        PlayItem item = getCurrentItem();
                        listener.onComplete((item != null) ? item.getPlayAdImage() : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "getPlayAdImage");
    }

    /**
     * Guards against release before dispatch; super.handleMessage runs after internalHandleMessage
     * whatever it returns.
     */
    protected Handler internalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bReleased.get()) {
                return;
            }
            if (msg == null) {
                return;
            }
            internalHandleMessage(msg);
            super.handleMessage(msg);
        }
    };

    /**
     * Uses the cached currentItem rather than the item about to be loaded, for both the start type
     * and the play flow callback; with no cached item the type falls back to PLAYINFO. onStart is
     * posted through the handler, while onPlayflowStart calls mCallback directly on this thread.
     */
    private void sendLoadingStart() {
        if (bizzListener != null) {
            bizzListener.onStart(currentItem != null ? currentItem.getBizzType() : BizzType.PLAYINFO);
        }
        if (bizzListener != null) {
            bizzListener.onPlayflowStart(currentItem, 0);
        }
    }

    /**
     * Passed to item.getPlayDetail on the non-UPS paths and used by sendLoadingStart; start and
     * failure go through the threadNotify methods, and onFailed always sends error code -1.
     */
    protected BizzListener bizzListener = new BizzListener() {
        @Override
        public void onStart(BizzType type) {
            LG.d("PlayerDataSource", "onStart : " + type);
            threadNotifyStart(type);
        }

        @Override
        public void onFailed(BizzType type, int errorType, String errorMsg) {
            LG.e("PlayerDataSource", "onFailed type:[" + type + "]" + errorType + ",msg:" + errorMsg);
            threadNotifyFailed(type, errorType, -1, errorMsg);
        }

        @Override
        public void onPlayflowStart(PlayItem item, int i) {
            LG.d("PlayerDataSource", "onPlayflowStart mode : " + i);
            if (mCallback != null) {
                mCallback.onStart(item, i);
            }
        }
    };

    /**
     * Maps the exception to a loading error type with code -1. ParseException gives
     * ERROR_SERVER_FAIL with a "parse error : " prefix. The player API SecurityException gives
     * ERROR_APP_PERMISSION. PlayerException gives ERROR_SERVER_FAIL and IOException gives
     * ERROR_NETWORK, both with no prefix. UnsupportedOperationException gives ERROR_NOTSUPPORT,
     * and anything else ERROR_UNKNOWN. The instanceof checks run in this order, so the first
     * matching branch wins.
     */
    protected final void handleException(BizzType type, Exception e) {
        LG.e("PlayerDataSource", "handleException type:[" + type + "] ,Exception : " + e.toString());
        e.printStackTrace();
        // The message falls back to toString() when getMessage() is empty.
        int errorType = LoadingStateListener.ERROR_SERVER_FAIL;
        String msg = "";
        if (e instanceof ParseException) {
            LG.e("PlayerDataSource", "ParseException :" + e.toString());
            errorType = LoadingStateListener.ERROR_SERVER_FAIL;
            msg = "parse error : "
                    + (TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
        } else if (e instanceof com.youku.player.base.api.exception.SecurityException) {
            LG.e("PlayerDataSource", "SecurityException :" + e.toString());
            errorType = LoadingStateListener.ERROR_APP_PERMISSION;
            msg = "illegal appkey : "
                    + (TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
        } else if (e instanceof PlayerException) {
            LG.e("PlayerDataSource", "PlayerException :" + e.toString());
            threadNotifyFailed(type, LoadingStateListener.ERROR_SERVER_FAIL, -1,
                    TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
            return;
        } else if (e instanceof IOException) {
            LG.e("PlayerDataSource", "IOException :" + e.toString());
            // For example, an IOException with an empty message is sent as ERROR_NETWORK, code -1,
            // with e.toString() as the message.
            threadNotifyFailed(type, LoadingStateListener.ERROR_NETWORK, -1,
                    TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
            return;
        } else if (e instanceof UnsupportedOperationException) {
            LG.e("PlayerDataSource", "UnsupportedOperationException :" + e.toString());
            errorType = LoadingStateListener.ERROR_NOTSUPPORT;
            msg = "not surport : "
                    + (TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
        } else {
            LG.e("PlayerDataSource", "OtherException :" + e.toString());
            errorType = LoadingStateListener.ERROR_UNKNOWN;
            msg = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
        }
        threadNotifyFailed(type, errorType, -1, msg);
    }

    /**
     * Last play language seen: upsVideoProcess writes the one a UPS response reports, setLanguage
     * writes it directly, and the non-UPS load paths copy it onto the item they load.
     */
    private LanguageBean language;

    private void upsVideoProcess(PlayItem playItem, boolean changeLanguage, boolean checkAdvert
            , VideoInfo videoInfo, ConnectStat stat, BizzType bizzType) {
        // Handles a UPS result on whatever thread GetUps delivers it. Every exit below, failures
        // included, comes after the loading flag is cleared, so the next request is allowed.
        // Track.utMsg is reset here and set again from stat unless stat is null.
        LG.d("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult bizzType : " + bizzType);
        // UPS 请求已返回，允许下一次加载
        isLoadingPlayinfo.set(false);
        Track.utMsg = null;

        if (playItem == null) {
            LG.e("PlayerDataSource", "upsVideoProcess PlayItem: " + null);
            threadNotifyFailed(bizzType, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1,
                    "current item is null, playlist no data.");
            return;
        }

        // Records the request URL and device IP for logging; a ckey error flagged in the
        // response's ut message is reported, and any Throwable from that report is printed so
        // processing continues.
        if (stat != null) {
            Track.UPS_REQUEST_URL = stat.url;
            LG.saveRecord(LG.PLAYER_REQUEST_URL, stat.url);
            LG.saveRecord(LG.PLAYER_IP, DeviceInfo.IP);
            if (stat.utMsg != null && stat.utMsg.isCkeyError) {
                try {
                    LG.e("PlayerDataSource", "upsVideoProcess report utMsg AntiTheftChainClientType.Internal"
                            + ", AntiTheftChainUtLogType.CKEYERROR utMsg : " + stat.utMsg);
                    AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.External, AntiTheftChainUtLogType.CKEYERROR, stat.utMsg);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        // Anything other than an HTTP 200 is a failure with type ERROR_SERVER_FAIL. The response code is passed
        // as errorCode so listeners can tell server errors apart.
        if (stat == null || stat.response_code != 200) {
            LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult error");
            if (stat == null) {
                LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult error stat is null.");
                threadNotifyFailed(bizzType, LoadingStateListener.ERROR_SERVER_FAIL, -1,
                        "ups server error stat is null.");
            } else {
                LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult error stat " +
                        "response_code : " + stat.response_code + " ,errMsg:" + stat.errMsg
                        + " ,connect_success:" + stat.connect_success);
                Track.utMsg = stat.utMsg;
                threadNotifyFailed(bizzType, LoadingStateListener.ERROR_SERVER_FAIL, stat.response_code,
                        "ups server error response_code:" + stat.response_code
                                + ",errMsg:" + stat.errMsg);
            }

            return;
        }

        // From here on, stat is non-null and its response code is 200.
        Track.utMsg = stat.utMsg;

        if (videoInfo != null) {
            try {
                // The language the response reports becomes the shared language field before the
                // item is updated, so a later non-UPS load copies it onto its own item.
                language = VideoInfoUPS.getCurrentPlayLanguage(videoInfo);
                LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult stat ckey : "
                        + (stat.utMsg != null ? stat.utMsg.ckey : ""));
                LG.d("PlayerDataSource", "upsVideoProcess PlayItem request data. language : "
                        + (language == null ? "language is default." : language.langcode));
                playItem.setLanguage(language);
                playItem.setChangeLanguage(changeLanguage);
                playItem.setBizzType(bizzType);
                playItem.setVideoInfoUPS(videoInfo);
                // Exceptions thrown while building or posting the play info are caught below, not
                // by the caller.
                checkAdvertAndPlay(playItem, checkAdvert);
            } catch (Exception e){
                e.printStackTrace();
                LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult error VideoInfo is null.");
                // A failure while building or announcing play info from a valid response is
                // reported as ERROR_VIDEOINFO_ERROR, the same code as a missing VideoInfo.
                threadNotifyFailed(bizzType, LoadingStateListener.ERROR_VIDEOINFO_ERROR, -1,
                        "VideoInfo is exception.");
            }
        } else {
            LG.e("PlayerDataSource", "upsVideoProcess onGetVideoInfoResult error VideoInfo is null.");
            threadNotifyFailed(bizzType, LoadingStateListener.ERROR_VIDEOINFO_ERROR, -1,
                    "VideoInfo is null.");
        }
    }

    /**
     * Starts loading the current item and returns true once a request is under way. It returns
     * false when another load is running, or when the play list has no current item, in which case
     * ERROR_PLAYINFO_EMPTY is posted under PLAYINFO.
     */
    protected final boolean getCurrentUPS(final boolean checkAdvert,
                                          final boolean changeLanguage) {

        if (isLoadingPlayinfo.get()) {
            LG.w("PlayerDataSource", "getCurrentUPS is already loading state. Waiting...");
            return false;
        }

        PlayItem playItem = getCurrentItem();
        if (playItem == null) {
            LG.e("PlayerDataSource", "getCurrentUPS PlayItem: " + null);
            threadNotifyFailed(BizzType.PLAYINFO, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1,
                    "current item is null, playlist no data.");
            return false;
        }

        if (playItem instanceof YoukuPlayItem) {
            isLoadingPlayinfo.set(true);
            GetUps getUps = getUpsObject(playItem.getVid());
            NetworkParameter networkParameter = new NetworkParameter();
            // Both timeouts are 10000 ms, i.e. 10 s. The user agent comes from the app's play
            // params when non-empty, otherwise from PlayDataParams.getUA(), and an exception there
            // leaves it unset; the other two load paths use the same settings.
            networkParameter.connect_timeout = 10000;
            networkParameter.read_timeout = 10000;
            try {
                networkParameter.userAgent = !TextUtils.isEmpty(AppContext.getInstance().playParams.User_Agent) ? AppContext.getInstance().playParams.User_Agent : PlayDataParams.getUA();
                LG.d("PlayerDataSource", "getCurrentUPS cookie: " + networkParameter.cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendLoadingStart();
            // The language argument is null, so createPlay asks for "default"; changeLanguage and
            // checkAdvert travel inside the callback, which applies them when the response
            // arrives.
            getUps.getUrlInfo(createPlay(playItem.getVid(), null), getUpsParamsMap(), networkParameter,
                    new UPSIVideoInfoCallBack(this, playItem, changeLanguage, checkAdvert, BizzType.PLAYINFO));
        } else {
            isLoadingPlayinfo.set(true);
            // Non-UPS items load on a worker thread. The current item is read again there, given
            // the stored language, asked for its details through bizzListener and then announced.
            // The flag is cleared after the try, on success and failure alike.
            ThreadTools.getInstance().startNormalThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PlayItem item = getCurrentItem();
                        if (item == null) {
                            LG.e("PlayerDataSource", "getCurrentUPS PlayItem: " + null);
                            threadNotifyFailed(BizzType.PLAYINFO, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1,
                                    "current item is null, playlist no data.");
                        } else {
                            LG.d("PlayerDataSource", "getCurrentUPS PlayItem request data. language : "
                                    + (language == null ? "language is default." : language.langcode));
                            item.setLanguage(language);
                            item.setChangeLanguage(changeLanguage);
                            item.setBizzType(BizzType.PLAYINFO);
                            item.getPlayDetail(bizzListener);
                            checkAdvertAndPlay(item, checkAdvert);
                        }
                    } catch (Exception e) {
                        handleException(BizzType.PLAYINFO, e);
                    }
                    isLoadingPlayinfo.set(false);
                }
            }, "getCurrentUPS");
        }
        return true;
    }

    @Override
    public final boolean isPreviousExist() {
        // Read by notifyPlayer after a successful load to post the next/previous state, together
        // with isNextExist, which needs only a positive leftOver.
        return (mPlayList.leftOver() >= 0 && mPlayList.getPreviousIndex() >= 0);
    }

    @Override
    public final boolean isNextExist() {
        return mPlayList.leftOver() > 0;
    }

    private PlayItem getPreviousItem(boolean hasException,
                                     BizzListener bizzListener) {
        // Moves the list to its previous item when leftOver is non-negative and stamps that item
        // with the new play order as its index.
        PlayItem playItem = null;
        if (mPlayList.leftOver() >= 0) {
            playItem = mPlayList.getPreviousItem();
            if (playItem != null) {
                playItem.setIndex(mPlayList.getPlayOrder());
            }
        }
        return playItem;
    }

    private PlayItem getNextItem(BizzListener bizzListener) {
        PlayItem playItem = null;
        // Moves only when hasNext is true; otherwise it returns null, which getNearByUPS reports
        // as ERROR_NEXT_NOT_EXIST.
        if (mPlayList.hasNext()) {
            playItem = mPlayList.getNextItem();
            playItem.setIndex(mPlayList.getPlayOrder());
        }
        return playItem;
    }

    public final GetUps getUpsObject(String vid) {
        // Builds a fresh GetUps for one request and, as a side effect, stamps setClientTs with the
        // current time in whole seconds, e.g. 1234567890123 ms becomes "1234567890". The same
        // timestamp and vid go into the anti-theft parameters here and into createPlay's request.
        LG.d("PlayerDataSource", "getUpsObject ... vid : " + vid);
        Context context = AppContext.getContext();
        GetUps getUps = new GetUps(context, new HttpTask());
        setClientTs = String.valueOf(System.currentTimeMillis() / 1000);
        getUps.setHost(URLContainer.YOUKU_OTT_PLAY_DOMAIN);
        AntiTheftChainParam paramEntity = new AntiTheftChainParam();
        // Internal SDK builds use the configured anti-theft server environment; other builds use
        // 0.
        paramEntity.setServerEnv(ReleaseConfig.PLAYER_SDK_USED_TYPE_INTERNAL ?
                ReleaseConfig.PLAYER_SDK_ANTITHEFTCHAIN_SERVER_ENV : 0);
        paramEntity.setCcode(PlayerCCode.YK_SDK_CCODE);
        paramEntity.setClientIP(DeviceInfo.IP);
        paramEntity.setClientTs(setClientTs);
        paramEntity.setContext(context);
        paramEntity.setVid(vid);
        paramEntity.setUtid(UTDevice.getUtdid(AppContext.getContext()));
        paramEntity.setAntiTheftChainClientType(AntiTheftChainClientType.External);
        getUps.setAntiTheftChainParam(paramEntity);
        LG.d("PlayerDataSource", "getUpsObject setClientTs : " + setClientTs + " USERType : "
                + ReleaseConfig.PLAYER_SDK_USED_TYPE_INTERNAL + " ,severEnv : " + ReleaseConfig.PLAYER_SDK_ANTITHEFTCHAIN_SERVER_ENV);
        return getUps;
    }

    public final PlayVideoInfo createPlay(String vid, LanguageBean language) {
        // Clears the Track URL and position fields for the new request, then fills the UPS request
        // from device info, user cookies and settings. Every call in this class passes a null
        // language, which becomes "default", as does a language with an empty code; h265 is "1"
        // only on devices that PlayerUACheckUtils accepts.
        LG.e("PlayerDataSource", " createPlay vid : " + vid);
        Track.UPS_REQUEST_URL = "";
        Track.UPS_PLAY_M3U8_URL = "";
        Track.UPS_PLAY_CDN_URL = "";
        Track.UPS_PLAY_POSITION = "";

        String language_str = language == null ? "default"
                : (TextUtils.isEmpty(language.langcode) ? "default" : language.langcode);

        PlayVideoInfo videoInfo = new PlayVideoInfo();
        videoInfo.vid = vid;
        videoInfo.ckey = "ckey";
        videoInfo.client_ip = DeviceInfo.IP;
        videoInfo.client_ts = setClientTs;
        // utid, network, os_ver and app_ver are URL-encoded; vid, mac and brand are passed as they
        // are.
        videoInfo.utid = Util.URLEncoder(UTDevice.getUtdid(AppContext.getContext()));
        videoInfo.ccode = PlayerCCode.YK_SDK_CCODE;
        // yktk, ptoken and stoken are taken out of the stored user cookie strings by their key
        // prefixes.
        videoInfo.yktk = StringUtil.getValueWithKey("yktk=",
                StringUtil.getUserYktk(PlayerSettings.getUserCookie()));
        videoInfo.ptoken = StringUtil.getValueWithKey("ptoken=",
                PlayerSettings.getUserCookiePToken());
        videoInfo.stoken = StringUtil.getValueWithKey("stoken=",
                PlayerSettings.getUserCookieSToken());
        videoInfo.playlist_id = "";
        videoInfo.playlist_videoseq = "";
        videoInfo.h265 = PlayerUACheckUtils.isSupportH265Device(AppContext.getContext()) ? "1" : "0";
        videoInfo.point = "1";
        videoInfo.language = language_str;
        videoInfo.audiolang = "0";
        videoInfo.media_type = "standard";
        videoInfo.password = PlayerSettings.channel_recommend_pwd;
        videoInfo.mac = DeviceInfo.MAC;
        videoInfo.network = Util.URLEncoder(DeviceInfo.NETWORKTYPE);
        videoInfo.brand = DeviceInfo.BRAND;
        videoInfo.os_ver = Util.URLEncoder(Build.VERSION.RELEASE);
        videoInfo.app_ver = Util.URLEncoder(PackageUtils.getAppVersionCode(AppContext.getContext()));
        return videoInfo;
    }

    public final Map<String, String> getUpsParamsMap() {
        // Returns a map whose only entry is tmall_pid from PlayDataParams.pid; if reading the
        // app's play params throws, the exception is printed and the map comes back empty.
        HashMap<String, String> playParamMap = new HashMap<>();
        try {
            PlayDataParams playParams = AppContext.getInstance().playParams;
            playParamMap.put("tmall_pid", PlayDataParams.pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playParamMap;
    }

    /**
     * 获取下一个或上一个视频播放信息
     *
     * @param isNext
     * @param checkAdvert
     * @return 是否成功请求到数据
     */
    protected final boolean getNearByUPS(final boolean isNext, final boolean checkAdvert) {

        // Returns false without moving the list when a load is already running.
        if (isLoadingPlayinfo.get()) {
            LG.w("PlayerDataSource", "getCurrentUPS is already loading state. Waiting...");
            return false;
        }

        // The play list is moved forward or back before the loading check can fail below. A null
        // item is reported as ERROR_NEXT_NOT_EXIST for next and ERROR_PREVIOUSE_NOT_EXIST for previous.
        final PlayItem playItem = isNext ? getNextItem(bizzListener)
                : getPreviousItem(false, bizzListener);

        if (playItem == null) {
            LG.e("PlayerDataSource", "getNearByUPS PlayItem: " + null);
            threadNotifyFailed(BizzType.NEXTPREVIOUS, isNext ? LoadingStateListener.ERROR_NEXT_NOT_EXIST : LoadingStateListener.ERROR_PREVIOUSE_NOT_EXIST, -1,
                    "nextPrevious item is null");
            return false;
        }

        if (playItem instanceof YoukuPlayItem) {
            // The callback is built with changeLanguage false and checkAdvert true under
            // NEXTPREVIOUS, whatever checkAdvert value this method received.
            isLoadingPlayinfo.set(true);
            GetUps getUps = getUpsObject(playItem.getVid());
            NetworkParameter networkParameter = new NetworkParameter();
            networkParameter.connect_timeout = 10000;
            networkParameter.read_timeout = 10000;
            try {
                networkParameter.userAgent = !TextUtils.isEmpty(AppContext.getInstance().playParams.User_Agent) ? AppContext.getInstance().playParams.User_Agent : PlayDataParams.getUA();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendLoadingStart();
            getUps.getUrlInfo(createPlay(playItem.getVid(), null), getUpsParamsMap(),
                    networkParameter, new UPSIVideoInfoCallBack(this, playItem, false, true, LoadingStateListener.BizzType.NEXTPREVIOUS));
        } else {
            isLoadingPlayinfo.set(true);
            // The worker loads the item already moved to, not getCurrentItem, and announces it
            // with checkAdvert true, like the UPS path.
            ThreadTools.getInstance().startNormalThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PlayItem item = playItem;
                        if (item == null) {
                            LG.e("PlayerDataSource", "current PlayItem: " + null);
                            threadNotifyFailed(BizzType.NEXTPREVIOUS, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1,
                                    "current item is null, playlist no data.");
                        } else {
                            LG.d("PlayerDataSource", "current PlayItem request data. language : "
                                    + (language == null ? "language is default." : language.langcode));
                            item.setLanguage(language);
                            item.setChangeLanguage(false);
                            item.setBizzType(BizzType.NEXTPREVIOUS);
                            item.getPlayDetail(bizzListener);
                            checkAdvertAndPlay(item, true);
                        }
                    } catch (Exception e) {
                        handleException(BizzType.NEXTPREVIOUS, e);
                    }
                    isLoadingPlayinfo.set(false);
                }
            }, "getNearByUPS");
        }
        return true;
    }

    /**
     * 获取指定视频播放信息
     *
     * @param index
     * @param checkAdvert
     * @return 是否成功请求数据
     */
    protected final boolean getVideoAtUPS(final int index, final boolean checkAdvert) {
        // Loads the list entry at index without changing the play order or the cached current
        // item; returns false when a load is running or no item is found there.
        LG.d("PlayerDataSource", "getVideoAtUPS starting...");

        if (isLoadingPlayinfo.get()) {
            LG.w("PlayerDataSource", "getVideoAtUPS is already loading state. Waiting...");
            return false;
        }

        PlayList<PlayItem> list = getVideoList();

        if (list == null) {
            LG.w("PlayerDataSource", "list == null");
        }
        // index goes straight to list.get. A null result is reported as ERROR_PLAYINFO_EMPTY.
        final PlayItem item = list == null ? null : list.get(index);
        if (item == null) {
            LG.e("PlayerDataSource", "getVideoAtUPS PlayItem: " + null);
            threadNotifyFailed(BizzType.VIDEOAT, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1,
                    "list is null or item is null.");
            return false;
        }

        // Same UPS-or-worker split as getCurrentUPS, with type VIDEOAT and checkAdvert fixed to
        // true.
        if (item instanceof YoukuPlayItem) {
            isLoadingPlayinfo.set(true);
            GetUps getUps = getUpsObject(item.getVid());
            NetworkParameter networkParameter = new NetworkParameter();
            networkParameter.connect_timeout = 10000;
            networkParameter.read_timeout = 10000;
            try {
                networkParameter.userAgent = !TextUtils.isEmpty(AppContext.getInstance().playParams.User_Agent) ? AppContext.getInstance().playParams.User_Agent : PlayDataParams.getUA();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendLoadingStart();
            getUps.getUrlInfo(createPlay(item.getVid(), null), getUpsParamsMap(),
                    networkParameter, new UPSIVideoInfoCallBack(this, item, false, true, LoadingStateListener.BizzType.VIDEOAT));
        } else {
            isLoadingPlayinfo.set(true);
            ThreadTools.getInstance().startNormalThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (item == null) {
                            LG.e("PlayerDataSource", "getVideoAtUPS PlayItem: " + null);
                            threadNotifyFailed(BizzType.VIDEOAT, LoadingStateListener.ERROR_PLAYINFO_EMPTY, -1, "current item is null, playlist no data.");
                        } else {
                            LG.d("PlayerDataSource", "getVideoAtUPS PlayItem request data. language : "
                                    + (language == null ? "language is default." : language.langcode));
                            item.setLanguage(language);
                            item.setChangeLanguage(false);
                            item.setBizzType(BizzType.VIDEOAT);
                            item.getPlayDetail(bizzListener);
                            checkAdvertAndPlay(item, true);
                        }
                    } catch (Exception e) {
                        handleException(BizzType.VIDEOAT, e);
                    }
                    isLoadingPlayinfo.set(false);
                }
            }, "getVideoAtUPS");
        }

        return true;
    }

    @Override
    public final void setCurrent(Bundle bundle) throws IllegalArgumentException {
        // Only the null check reads the bundle. A non-null one marks the source canceled, so
        // queued results are dropped, and wakes any worker parked in waitPaused so it can post and
        // finish.
        if (bundle != null) {
            bCanceled.set(true);// 提前设置成取消状态
            if (bPaused.get()) {
                // release the waiting lock
                synchronized (lockPaused) {
                    bPaused.set(false);
                    lockPaused.notifyAll();
                    LG.d("PlayerDataSource", "bPaused resume in setCurrent");
                }
            }
        } else {
            throw new IllegalArgumentException("params should not be null");
        }
    }

    @Override
    public final void request(int type, Bundle bundle) {
        // Ignored after release. Otherwise it clears the canceled state and wakes paused workers
        // before dispatching, so the results of this request get delivered.
        if (isReleased()) {
            LG.d("PlayerDataSource", "request after bReleased. Type:" + type);
            return;
        }

        bCanceled.set(false);
        if (bPaused.get()) {// if paused, resume
            // release the waiting lock
            synchronized (lockPaused) {
                bPaused.set(false);
                lockPaused.notifyAll();
                LG.d("PlayerDataSource", "bPaused resume by type:" + type);
            }
        }

        // Bundle keys and defaults: is_auto true, refresh true, index -1, changeLanguage false,
        // and all defaults apply with no bundle. refresh becomes getCurrentUPS's checkAdvert, and
        // is_auto is passed as checkAdvert for next, previous and index loads.
        boolean isAuto = true;
        boolean refresh = true;
        int index = -1;
        boolean changeLanguage = false;
        if (bundle != null) {
            isAuto = bundle.getBoolean("is_auto", true);
            refresh = bundle.getBoolean("refresh", true);
            index = bundle.getInt("index", -1);
            changeLanguage = bundle.getBoolean("changeLanguage", false);

        }

        LG.d("PlayerDataSource", "request Type:" + type + " , isChangeLanguage : " + changeLanguage);

        // Load start time is recorded for current and next only; the boolean results of the load
        // methods are ignored, and an unknown type does nothing.
        switch (type) {
            case REQUEST_TYPE_CURRENT:
                // 收集视频加载开始时间
                LoadTimeRecorder.loadStartTime = System.currentTimeMillis();
                LG.d("PlayerDataSource", "test_load_time: video_load_start_time : " + LoadTimeRecorder.loadStartTime);
                getCurrentUPS(refresh, changeLanguage);
                break;
            case REQUEST_TYPE_NEXT:
                //收集下一个视频加载开始时间
                LoadTimeRecorder.loadStartTime = System.currentTimeMillis();
                LG.d("PlayerDataSource", "test_load_time: next_video_load_start_time : "
                        + LoadTimeRecorder.loadStartTime);
                getNearByUPS(true, isAuto);
                break;
            case REQUEST_TYPE_PREV:
                getNearByUPS(false, isAuto);
                break;
            case REQUEST_TYPE_INDEX:
                // -1 is both the default and the rejected value, so a bundle without an index
                // loads nothing.
                if (index != -1) {
                    getVideoAtUPS(index, isAuto);
                } else {
                    LG.w("PlayerDataSource", "REQUEST_TYPE_INDEX with an invalid ID");
                }
                break;
        }
    }

    @Override
    public final void release() {
        // Runs once. bReleased is set first so the handler and notify calls stop, and paused
        // workers are woken so they can finish. internalRelease then runs while the cached current
        // item still exists, before the cache and the list are cleared. Pending messages,
        // including delayed play info, are removed last, and any exception is printed.
        try {
            if (!bReleased.get()) {
                bReleased.set(true);// 提前设置成取消状态，退出循环
                if (bPaused.get()) {
                    // release the waiting lock
                    synchronized (lockPaused) {
                        bPaused.set(false);
                        lockPaused.notifyAll();
                    }
                }

                internalRelease();
                mCallback = null;
                mLoadingListener = null;
                mContext = null;
                currentItem = null;
                mPlayList.clear();
                if (internalHandler != null) {
                    internalHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void internalRelease() {
        // Drops only the current item's UPS video info reference; if the cache was empty,
        // getCurrentItem fills it from the list first.
        try {
            PlayItem item = getCurrentItem();
            if (item != null) {
                if (item.videoInfoUPS != null) {
                    item.videoInfoUPS = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void pause() {
        // lock , need to release
        bPaused.set(true);
        LG.d("PlayerDataSource", "bPaused");
    }

    @Override
    public final void setPlayerCallback(CallBack callback) {
        mCallback = callback;
    }

    @Override
    public final void setOnLoadingstateListener(LoadingStateListener listener) {
        mLoadingListener = listener;
    }

    protected final boolean isReleased() {
        return bReleased != null && bReleased.get();
    }

    @Override
    public final void setDataSource(PlayItemBuilder item) {
        // Replaces the list with one item and clears the cached current item, so the next
        // getCurrentItem reads from the new list; canceling first drops results still queued for
        // the old content until the next request.
        bCanceled.set(true);// 提前设置成取消状态
        if (bPaused.get()) {
            // release the waiting lock
            synchronized (lockPaused) {
                bPaused.set(false);
                lockPaused.notifyAll();
                LG.d("PlayerDataSource", "bPaused resume in setCurrent");
            }
        }
        PlayItem currentItem = PlayItemUtil.valueOf(item);
        mPlayList.clear();
        mPlayList.add(currentItem);
        this.currentItem = null;// clear the current
    }

    @Override
    public final void appendDataSource(PlayItemBuilder item) {
        // Adds to the end without touching the canceled state, the play order or the cached
        // current item.
        PlayItem playerItem = PlayItemUtil.valueOf(item);
        mPlayList.add(playerItem);
    }

    @Override
    public final void setDataSource(ArrayList<PlayItemBuilder> list, int current) {
        bCanceled.set(true);// 提前设置成取消状态
        if (bPaused.get()) {
            // release the waiting lock
            synchronized (lockPaused) {
                bPaused.set(false);
                lockPaused.notifyAll();
                LG.d("PlayerDataSource", "bPaused resume in setCurrent");
            }
        }

        ArrayList<PlayItem> playerItems = PlayItemUtil.buildersToItems(list);
        mPlayList.clear();
        mPlayList.addAll(playerItems);
        // current becomes the play order, which getCurrentItem reads on its next call because the
        // cache is cleared below.
        mPlayList.setPlayOrder(current);
        currentItem = null; // clear the current

    }

    @Override
    public final void appendDataSource(ArrayList<PlayItemBuilder> list) {
        ArrayList<PlayItem> playerItems = PlayItemUtil.buildersToItems(list);
        mPlayList.addAll(playerItems);
    }

    @Override
    public final void setPlaylistListener(PlaylistListener listener) {
        playlistListener = listener;
    }

    @Override
    public final void setPlayItemlistener(PlayItemListener listener) {
        playitemListener = listener;
    }

    @Override
    public final PlayList<PlayItem> getVideoList() {
        return mPlayList;
    }

    @Override
    public final void requestVideoList() {
        // Calls the playlist listener directly on the caller's thread, bypassing the handler and
        // its released, canceled and paused checks.
        notifyPlayerList(mPlayList);
    }

    private PlayItem currentItem;

    @Override
    public final PlayItem getCurrentItem() {
        // Caches the list's current item on first use. Only setDataSource and release clear the
        // cache, so moving with getNearByUPS does not change what this returns.
        if (currentItem == null) {
            currentItem = mPlayList.getCurrentItem();
        }
        return currentItem;
    }

    @Override
    public final LanguageBean getLanguage() {
        LG.d("PlayerDataSource", "getLanguage ");
        return language;
    }

    @Override
    public final void setLanguage(LanguageBean language) {
        LG.d("PlayerDataSource", "setLanguage ");
        // Sets the language that the next non-UPS load copies onto its item; a later UPS response
        // overwrites it.
        this.language = language;
    }
}
