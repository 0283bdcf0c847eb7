/*
 * Process-wide singleton that listens for player status changes and hands each one to a
 * BipPlayStatusHelper kept per PlayProvider; the helper does the statistics logging and QoS
 * reporting. A player is attached with setWallpaperPlayer. Events are dropped until setLogAssistor
 * has stored a LogAssistor, which also starts the helper's static upload engine and QosHelper.
 * enableBip(false) makes later events be ignored without clearing existing helpers. When a helper
 * sees the FREE package state, it calls freePlayProvider to drop its map entry.
 */
package com.ixraren.medialib.service.bip;

import android.content.Context;

import com.ixraren.medialib.service.bip.model.LogAssistor;
import com.ixraren.player.PlayStatusChangeListener;
import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Log;
import com.ixraren.player.provider.PlayProvider;

import java.util.HashMap;
import java.util.Map;

public class BIPManager implements PlayStatusChangeListener{
    private static final String TAG = "BIPManager";
    private boolean mIsBipEnable = true;

    private static BIPManager sInstance = null;

    //Android Context
    private Context mContext;

    //static logAssistor
    private static LogAssistor sLogAssistor;

    private BIPManager(Context context){
        mContext = context;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static BIPManager getInstance() {
        return sInstance;
    }

    /**
     * Double-checked locking: only the first call's Context is kept, and contexts passed on later
     * calls are ignored.
     */
    public static BIPManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BIPManager.class) {
                if (sInstance == null) {
                    sInstance = new BIPManager(context);
                }
            }
        }
        return sInstance;
    }


    public void setWallpaperPlayer(PlayTaskBox player){
        if (player == null) {
            Log.e(TAG,"WallpaperPlayer is null !");
            return;
        }
        // Status changes of this player then arrive in onStatusChange.
        player.addPlayStatusChangeListener(this);
    }

    /**
     * 设置LogAssistor并启用日志监测
     * @param logAssistor
     */
    public BIPManager setLogAssistor(LogAssistor logAssistor) {
        sLogAssistor = logAssistor;

        //SDK开启BIP的日志监测引擎
        BipPlayStatusHelper.init(sLogAssistor);

        //sdk init
        QosHelper.sinit(mContext);

        return this;
    }

    /**
     * One helper per provider, so the timing counters of different players don't mix.
     */
    private Map<PlayProvider, BipPlayStatusHelper> PBMap = new HashMap<>();

    @Override
    public void onStatusChange(PlayProvider playProvider, PlayStatus newStatus) {
        if(sLogAssistor == null || !mIsBipEnable){
            return;
        }
        Log.d(TAG,"onStatusChange->"+newStatus);

        // A helper is created lazily on the first event for a provider and reused until
        // freePlayProvider removes it.
        BipPlayStatusHelper mPlayStatusHelper = PBMap.get(playProvider);
        if (mPlayStatusHelper == null) {
            mPlayStatusHelper = new BipPlayStatusHelper();
            PBMap.put(playProvider, mPlayStatusHelper);
        }

        mPlayStatusHelper.handlePlayStatus(playProvider, newStatus);
    }

    public void freePlayProvider(PlayProvider playProvider) {
        PBMap.remove(playProvider);
    }

    /**
     * @param isEnable 是否启用BIP
     */
    public BIPManager enableBip(boolean isEnable) {
        mIsBipEnable = isEnable;
        return this;
    }

    public LogAssistor getLogAssistor() {
        if (sLogAssistor == null) {
            Log.e(TAG, "you're not set LogAssistor first !!");
        }
        return sLogAssistor;
    }

    public BIPManager enableQos(boolean isEnbale) {
        QosHelper.setQosEnable(isEnbale);
        return this;
    }
}
