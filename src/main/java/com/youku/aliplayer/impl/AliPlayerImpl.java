/*
 * Drives one playback session by delegating each call to an AliPlayerCore chosen at construction,
 * either the core engine or the Android player. setDataSource, preLoadDataSource and
 * changeDataSource first route the URL through the P2P helper, which may return a different URL.
 * setDataSource also records the P2P version and status in the shared ApcContext and reports them
 * through the callback. Checked core exceptions are rethrown as AliPlayerException with an error
 * code for each operation. release ends the session and clears ApcContext.
 */
package com.youku.aliplayer.impl;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.aliplayer.AliPlayerCallback;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.p2p.AliPlayerP2p;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayercore.AliPlayerCoreFactory;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.exception.AliPlayerCoreException;
import com.youku.aliplayercore.model.OutputParameterParcel;
import com.youku.aliplayercore.ut.model.ApcContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AliPlayerImpl extends AliPlayerBase {
    private final String TAG = "Ap_Api_" + getClass().getSimpleName();
    private AliPlayerCallback aliPlayerCallback;
    /**
     * Created for each instance during field initialisation, which runs before the constructor
     * body, so it is ready for the first setDataSource.
     */
    private AliPlayerP2p aliPlayerP2p = AliPlayerFactory.createAliPlayerP2p();

    public AliPlayerImpl(AliPlayerType aliPlayerType, AliPlayerCallback aliPlayerCallback, Context context) throws AliPlayerException {
        // Only the application context is kept in the base class.
        super(context.getApplicationContext());
        ApLog.d(this.TAG, "ap_version ", "1.8.9.1", " debug ", String.valueOf(false));
        if (aliPlayerType == AliPlayerType.AliPlayerType_Core) {
            this.aliPlayerCore = AliPlayerCoreFactory.createAliPlayerCore(context.getApplicationContext());
        } else if (aliPlayerType == AliPlayerType.AliPlayerType_Android) {
            this.aliPlayerCore = AliPlayerCoreFactory.createAndroidPlayer();
        }
        // A null core reaches this line when the matching factory call yields null, or when
        // aliPlayerType matches neither branch (null included).
        if (this.aliPlayerCore == null) {
            throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayer_Load_Library_Error, "");
        }
        // aliPlayerCallback may be null; setDataSource then skips the P2P report.
        this.aliPlayerCallback = aliPlayerCallback;
    }

    /**
     * Marks P2P routing in the headers handed to the core. If the URLs are equal, the map comes
     * back unchanged, possibly null. If they differ, the original URL is stored under
     * datasource_p2p_src_url. A null map becomes a new HashMap, but a given map is changed in
     * place, so the caller's map gains the entry. Example: src A, p2p B and null headers give
     * {datasource_p2p_src_url=A}.
     */
    private Map<String, String> setP2pInfo2Headers(String srcUrl, String p2pUrl, Map<String, String> headers) {
        if (!srcUrl.equals(p2pUrl)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("datasource_p2p_src_url", srcUrl);
            ApLog.d(this.TAG, "setP2pInfo2Headers srcUrl ", srcUrl, " p2pUrl ", p2pUrl);
        }
        return headers;
    }

    public void setDataSource(Context context, Uri path, Map<String, String> headers) throws IOException, AliPlayerException {
        ApLog.markMilestoneLog(this.TAG, "setDataSource start getP2pUrl");
        // If the result equals the input, the P2P layer did not take over; that equality decides
        // the status below and the extra header.
        String realUrl = this.aliPlayerP2p.getP2pUrl(path.toString());
        ApcContext.getInstance().setP2pVersion(this.aliPlayerP2p.getVersion());
        // The P2P status in ApcContext is set only inside this branch, so without a callback it
        // keeps its previous value; the version above is recorded either way.
        if (this.aliPlayerCallback != null) {
            if (path.toString().equals(realUrl)) {
                ApcContext.getInstance().setP2PStatus(ApcContext.P2PStatus.P2PStatus_Not_Work);
                this.aliPlayerCallback.onP2PInfo(this.aliPlayerP2p.getVersion(), path.toString(), false);
            } else {
                ApcContext.getInstance().setP2PStatus(ApcContext.P2PStatus.P2PStatus_Work);
                this.aliPlayerCallback.onP2PInfo(this.aliPlayerP2p.getVersion(), path.toString(), true);
            }
        }
        ApLog.markMilestoneLog(this.TAG, "setDataSource finish getP2pUrl");
        ApLog.d(this.TAG, "setDataSource p2pUrl ", realUrl);
        try {
            // The core plays the P2P URL, and the original URL survives only in the header. An
            // IOException from the core propagates unwrapped.
            this.aliPlayerCore.setDataSource(context.getApplicationContext(), Uri.parse(realUrl), setP2pInfo2Headers(path.toString(), realUrl, headers));
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_SetDataSource_State_Error, "");
        }
    }

    public void preLoadDataSource(Context context, Uri path, Map<String, String> headers) throws IOException, AliPlayerException {
        try {
            ApLog.markMilestoneLog(this.TAG, "preLoadDataSource start getP2pUrl");
            String realUrl = this.aliPlayerP2p.getP2pUrl(path.toString());
            ApLog.markMilestoneLog(this.TAG, "preLoadDataSource finish getP2pUrl");
            // Unlike setDataSource, the headers go through without the P2P source entry, and
            // ApcContext is not touched.
            this.aliPlayerCore.preLoadDataSource(context.getApplicationContext(), Uri.parse(realUrl), headers);
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_PreLoadDateSource_State_Error, "");
        }
    }

    public void cancelPreLoadDataSource() {
        this.aliPlayerCore.cancelPreLoadDataSource();
    }

    public void prepareAsync() {
        this.aliPlayerCore.prepareAsync();
    }

    public void pause() {
        this.aliPlayerCore.pause();
    }

    public void start() {
        this.aliPlayerCore.start();
    }

    public void stop() {
        this.aliPlayerCore.stop();
    }

    public void release() {
        this.aliPlayerCore.release();
        // ApcContext comes from getInstance and is shared across the process, so this also drops
        // the P2P version and status recorded by setDataSource.
        ApcContext.getInstance().clear();
    }

    public void reset() {
        this.aliPlayerCore.reset();
    }

    public void hold() throws AliPlayerException {
        try {
            // Any core failure, whatever its code, is reported as an unsupported operation.
            this.aliPlayerCore.hold();
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_UnSupport_Operation_Error, "");
        }
    }

    public void cancelHold() throws AliPlayerException {
        try {
            this.aliPlayerCore.cancelHold();
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_UnSupport_Operation_Error, "");
        }
    }

    public void recycle() {
        this.aliPlayerCore.recycle();
    }

    public void resume() throws AliPlayerException {
        try {
            this.aliPlayerCore.resume();
        } catch (AliPlayerCoreException e) {
            // Only the Android player's unsupported-operation code maps to
            // AliPlayer_UnSupport_Operation_Error; every other core error is reported as a resume
            // called in the wrong state.
            if (e.getExceptionErrorCode() == AliPlayerCoreException.AndroidPlayerErrorCode.AndroidPlayer_UnSupport_Operation) {
                throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_UnSupport_Operation_Error, "");
            } else {
                throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_Resume_State_Error, "");
            }
        }
    }

    public boolean isEnableHold() {
        return this.aliPlayerCore.isEnableHold();
    }

    public boolean isSupprotChangeDataSource() {
        return this.aliPlayerCore.isSupprotChangeDataSource();
    }

    public void changeDataSource(Context context, Uri path, Map<String, String> headers) throws IOException, AliPlayerException {
        try {
            ApLog.markMilestoneLog(this.TAG, "changeDataSource");
            // Routes the new URL through the P2P helper like the other loaders, but adds no header
            // entry and updates no ApcContext state.
            this.aliPlayerCore.changeDataSource(context.getApplicationContext(), Uri.parse(this.aliPlayerP2p.getP2pUrl(path.toString())), headers);
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_PreLoadDateSource_State_Error, "");
        }
    }

    public void seekTo(int mSec) {
        this.aliPlayerCore.seekTo(mSec);
    }

    public int getCurrentPosition() {
        return this.aliPlayerCore.getCurrentPosition();
    }

    public int getDuration() {
        return this.aliPlayerCore.getDuration();
    }

    public int getVideoWidth() {
        return this.aliPlayerCore.getVideoWidth();
    }

    public int getVideoHeight() {
        return this.aliPlayerCore.getVideoHeight();
    }

    public boolean isPlaying() {
        return this.aliPlayerCore.isPlaying();
    }

    public void setAudioStreamType(int streamtype) {
        this.aliPlayerCore.setAudioStreamType(streamtype);
    }

    public void setSurface(Surface surface) {
        ApLog.d(this.TAG, "setSurface surface");
        this.aliPlayerCore.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder sh) {
        this.aliPlayerCore.setDisplay(sh);
    }

    public OutputParameterParcel getParameter(int key) throws AliPlayerException {
        // key is forwarded unchanged, and the core decides which keys are valid.
        ApLog.d(this.TAG, "getParameter key " + key);
        try {
            return this.aliPlayerCore.getParcelParameter(key);
        } catch (AliPlayerCoreException e) {
            throw new AliPlayerException(e, AliPlayerException.ErrorCode.AliPlayer_Get_Parcel_Parameter_Error, "");
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        ApLog.d(this.TAG, "setScreenOnWhilePlaying " + screenOn);
        this.aliPlayerCore.setScreenOnWhilePlaying(screenOn);
    }

    public void setLooping(boolean looping) {
        this.aliPlayerCore.setLooping(looping);
    }
}
