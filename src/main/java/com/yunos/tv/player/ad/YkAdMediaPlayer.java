/*
 * Adapts an OTTVideoView to the ad SDK's IAdMediaPlayer interface. State queries such as position,
 * duration and the playing or prepared flags are answered by reading the view on each call. The
 * ad-request parameters kept on the view as a JSON string are parsed on demand, either into a
 * VideoInfo or into a serialized "de" parameter string. Events go the other way: anything
 * delivered to the listener returned by getAdPlayerListener is logged in debug mode and relayed to
 * the listener registered through setPlayerListener. The only shared state is the view and that
 * registered listener, and events that arrive while no listener is registered are dropped.
 */
package com.yunos.tv.player.ad;

import android.text.TextUtils;

import com.zalmefen.ad.api.IAdMediaPlayer;
import com.zalmefen.ad.event.IAdPlayerListener;
import com.zalmefen.ad.model.VideoInfo;
import com.zalmefen.ad.util.Utils;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.media.view.OTTVideoView;
import com.yunos.tv.player.top.YkAdTopParams;

import java.util.Map;

import org.json.JSONObject;

public class YkAdMediaPlayer implements IAdMediaPlayer {

    /**
     * Set once by the constructor. Most getters call it with no null check, so it must be non-null
     * for the lifetime of this object; only getAdParamsDe guards against null.
     */
    private OTTVideoView videoView;
    /**
     * Target of the relay below. It stays null until setPlayerListener is called, and while it is
     * null relayed events are only logged.
     */
    private IAdPlayerListener playerListener;
    /**
     * Relay in which every callback follows the same steps: a debug log, a null-checked forward to
     * playerListener, and any Exception from the receiver caught and logged as a warning so it
     * does not propagate back to the caller. Because playerListener is read on every event,
     * swapping the listener takes effect at the next event without handing out a new relay.
     */
    private IAdPlayerListener forwardingListener = new IAdPlayerListener() {
        @Override
        public void onAdBegin(int i) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onAdBegin i=" + i);
                }
                // Checked per event rather than once, since setPlayerListener may replace or clear
                // the target at any time.
                if (playerListener != null) {
                    playerListener.onAdBegin(i);
                }
            } catch (Exception e) {
                // Logged at warning level and swallowed, so a failing receiver only loses this one
                // event.
                YLog.w("AdMediaPlayer", "onAdBegin ", e);
            }
        }

        @Override
        public void onAdCountUpdate(int i) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onAdCountUpdate i=" + i);
                }
                if (playerListener != null) {
                    playerListener.onAdCountUpdate(i);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onAdCountUpdate ", e);
            }
        }

        @Override
        public void onAdEnd(int i) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onAdEnd i=" + i);
                }
                if (playerListener != null) {
                    playerListener.onAdEnd(i);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onAdEnd ", e);
            }
        }

        @Override
        public void onCurrentPositionChanged(int i) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onCurrentPositionChanged i=" + i);
                }
                if (playerListener != null) {
                    playerListener.onCurrentPositionChanged(i);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onCurrentPositionChanged ", e);
            }
        }

        // Completion carries no arguments, so only the event name is logged before forwarding.
        @Override
        public void onComplete() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onComplete ");
                }
                if (playerListener != null) {
                    playerListener.onComplete();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onComplete ", e);
            }
        }

        // Both the code and the message are forwarded unchanged; the receiver decides how to
        // react.
        @Override
        public void onError(int i, String s) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onError i=" + i, ", s=" + s);
                }
                if (playerListener != null) {
                    playerListener.onError(i, s);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onError ", e);
            }
        }

        @Override
        public void onLoaded() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onLoaded");
                }
                if (playerListener != null) {
                    playerListener.onLoaded();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onLoaded ", e);
            }
        }

        @Override
        public void onLoading() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onLoading");
                }
                if (playerListener != null) {
                    playerListener.onLoading();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onLoading ", e);
            }
        }

        @Override
        public void onPrepared() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onPrepared");
                }
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onPrepared ", e);
            }
        }

        @Override
        public void onRealVideoStart() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onRealVideoStart");
                }
                if (playerListener != null) {
                    playerListener.onRealVideoStart();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onRealVideoStart ", e);
            }
        }

        @Override
        public void onSeekComplete() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onSeekComplete");
                }
                if (playerListener != null) {
                    playerListener.onSeekComplete();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onSeekComplete ", e);
            }
        }

        @Override
        public void onVideoStart() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onVideoStart");
                }
                if (playerListener != null) {
                    playerListener.onVideoStart();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onVideoStart ", e);
            }
        }

        @Override
        public void onVideoPause() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onVideoPause");
                }
                if (playerListener != null) {
                    playerListener.onVideoPause();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onVideoPause ", e);
            }
        }

        @Override
        public void onVideoQualityChanged() {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onVideoQualityChanged");
                }
                if (playerListener != null) {
                    playerListener.onVideoQualityChanged();
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onVideoQualityChanged ", e);
            }
        }

        @Override
        public void onOrientationChanged(boolean b) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onOrientationChanged b=" + b);
                }
                if (playerListener != null) {
                    playerListener.onOrientationChanged(b);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onOrientationChanged ", e);
            }
        }

        // Only the boolean goes into the debug log, but both int arguments are forwarded
        // unchanged.
        @Override
        public void onPlayerSizeChange(boolean b, int i, int i1) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onPlayerSizeChange b=" + b);
                }
                if (playerListener != null) {
                    playerListener.onPlayerSizeChange(b, i, i1);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onPlayerSizeChange ", e);
            }
        }

        @Override
        public void onRequestVideo(String s) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onRequestVideo s=" + s);
                }
                if (playerListener != null) {
                    playerListener.onRequestVideo(s);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onRequestVideo ", e);
            }
        }

        // The VideoInfo is forwarded as the same reference it arrived with, not copied.
        @Override
        public void onVideoInfoGetted(VideoInfo videoInfo, String s) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onVideoInfoGetted videoinfo=" + videoInfo + ", s=" + s);
                }
                if (playerListener != null) {
                    playerListener.onVideoInfoGetted(videoInfo, s);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onVideoInfoGetted ", e);
            }
        }

        @Override
        public void onControllerBarVisibleChanged(boolean b) {
            try {
                if (OTTPlayer.isDebug()) {
                    YLog.d("AdMediaPlayer", "onControllerBarVisibleChanged b=" + b);
                }
                if (playerListener != null) {
                    playerListener.onControllerBarVisibleChanged(b);
                }
            } catch (Exception e) {
                YLog.w("AdMediaPlayer", "onControllerBarVisibleChanged ", e);
            }
        }
    };

    /**
     * Stores the view only. The relay already exists from field initialization, so
     * getAdPlayerListener can be used straight after construction.
     */
    public YkAdMediaPlayer(OTTVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void setPlayerListener(IAdPlayerListener iAdPlayerListener) {
        playerListener = iAdPlayerListener;
    }

    @Override
    public boolean isFullScreen() {
        return videoView.isFullScreen();
    }

    @Override
    public boolean isControllerBarVisible() {
        // Always false, whatever the view shows.
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return videoView.isPrepared();
    }

    @Override
    public boolean isPreparing() {
        // state 1: preparing
        return videoView.getCurrentState() == 1;
    }

    @Override
    public boolean isLoading() {
        // state 6: buffering
        return videoView.getCurrentState() == 6;
    }

    @Override
    public boolean isRealVideoStarted() {
        // playing type 3: the main video, not an ad
        return videoView.getPlayingType() == 3;
    }

    @Override
    public boolean isReleased() {
        return videoView.isReleased();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public VideoInfo getVideoInfo() {
        // Parses the view's ad-request JSON afresh on each call; yields null when that string is
        // empty or not valid JSON.
        return parseVideoInfo(videoView.getAdReqParams());
    }

    @Override
    public int getVideoQuality() {
        // The view's definition index is shifted up by one, so definition 0 is reported as quality
        // 1 and definition 2 as quality 3.
        return videoView.getCurrentDefinition() + 1;
    }

    @Override
    public boolean isVip() {
        // Constant answer that ignores the account; the same holds for getUk and getAdParamsMap
        // below.
        return false;
    }

    @Override
    public String getUk() {
        return null;
    }

    @Override
    public String getDE(int adType) {
        // Null whenever no usable "de" value can be built; see getAdParamsDe.
        return getAdParamsDe(adType);
    }

    @Override
    public Map<String, String> getAdParamsMap(int i) {
        return null;
    }

    /**
     * Builds the "de" parameter string for one ad type. It reads the view's ad-request JSON, takes
     * its "de" text, wraps it in a DeParams, adds a siteTypes entry for the ad type and returns
     * the serialized result. It returns null if the view is null, if the JSON is empty or
     * unparseable, or if "de" is missing or empty; parse errors are logged, not thrown.
     */
    private String getAdParamsDe(int adType) {
        String deStr = null;
        if (videoView != null) {
            String adReqParams = videoView.getAdReqParams();
            if (!TextUtils.isEmpty(adReqParams)) {
                try {
                    JSONObject mJsonObject = new JSONObject(adReqParams);
                    // optString returns an empty string for a missing key, so the isEmpty check
                    // below covers both an absent and an empty "de".
                    String de = mJsonObject.optString("de");
                    if (!TextUtils.isEmpty(de)) {
                        YkAdTopParams.DeParams adParams = new YkAdTopParams.DeParams(de);
                        // The siteTypes value depends on adType, so each ad type gets its own
                        // string built from the same stored parameters.
                        adParams.put("siteTypes", Utils.getSiteTypesByAdType(adType));
                        if (OTTPlayer.isDebug()) {
                            YLog.d("AdMediaPlayer", "de = " + adParams.toString());
                        }
                        deStr = adParams.toString();
                    }
                } catch (Exception e) {
                    YLog.w("AdMediaPlayer", "getAdParamsDe exception ", e);
                }
            }
        }
        return deStr;
    }

    /**
     * Maps the short JSON keys onto VideoInfo fields. Numeric fields are read with optInt and
     * turned into strings, so a missing or non-numeric key becomes "0" rather than empty; text
     * fields use optString and become "". It returns null for empty input, and for invalid JSON
     * after printing the stack trace.
     */
    private VideoInfo parseVideoInfo(String mVideoParams) {
        if (!TextUtils.isEmpty(mVideoParams)) {
            try {
                JSONObject mJsonObject = new JSONObject(mVideoParams);
                if (mJsonObject != null) {
                    VideoInfo info = new VideoInfo();

                    // For example, {"v":123} gives vid "123", and a JSON object without "v" gives
                    // "0".
                    info.vid = String.valueOf(mJsonObject
                            .optInt("v"));
                    info.title = mJsonObject.optString("ti");
                    info.duration = String.valueOf(mJsonObject
                            .optInt("vl"));
                    info.ct = mJsonObject.optString("ct");
                    info.cs = mJsonObject.optString("cs");
                    info.d = mJsonObject.optString("d");
                    info.paid = String.valueOf(mJsonObject
                            .optInt("paid"));
                    info.s = String.valueOf(mJsonObject
                            .optInt("s"));
                    info.sid = mJsonObject.optString("sid");
                    // td and lid are fixed values that are not read from the JSON.
                    info.td = "0";
                    info.k = mJsonObject.optString("k");
                    info.u = String.valueOf(mJsonObject
                            .optInt("u"));
                    info.vr = String.valueOf(mJsonObject
                            .optInt("vr"));
                    info.isvert = String.valueOf(mJsonObject
                            .optInt("isvert"));
                    info.lid = "";
                    info.uk = mJsonObject.optString("uk");
                    info.vip = String.valueOf(mJsonObject
                            .optInt("vip"));
                    info.ptoken = mJsonObject.optString("ptoken");
                    info.stoken = mJsonObject.optString("stoken");
                    info.atoken = mJsonObject.optString("atoken");
                    // Read from the "client_id" key, whose spelling differs from the field name.
                    info.clientid = mJsonObject.optString("client_id");
                    info.appc = mJsonObject.optString("appc");
                    info.vit = mJsonObject.optString("vit");
                    info.site = mJsonObject.optString("site");

                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * The same relay instance is returned on every call; events delivered to it reach the listener
     * registered through setPlayerListener.
     */
    public IAdPlayerListener getAdPlayerListener() {
        return forwardingListener;
    }
}
