/*
 * Keeps one P2P player for the process and starts or stops it with the parameter and context last
 * passed to setParams. setParams must come before start, or start does nothing. Exceptions from
 * the player are logged and not thrown, so callers cannot tell whether start or stop worked.
 */
package com.yunos.tv.player.manager;

import android.content.Context;

import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.p2p.AliPlayerP2p;
import com.youku.aliplayer.p2p.model.AliPlayerP2pParam;
import com.yunos.tv.common.common.YLog;

public class AliPlayerP2pManager {
    private AliPlayerP2p p2pPlayer;
    private Context context;
    private AliPlayerP2pParam p2pParam;

    /**
     * Runs once, when the holder class is first loaded through getInstance, so the P2P player is
     * created on first use and shared afterwards.
     */
    private AliPlayerP2pManager() {
        p2pPlayer = AliPlayerFactory.createAliPlayerP2p();
    }

    public static final AliPlayerP2pManager getInstance() {
        return P2pManagerHolder.instance;
    }

    private static class P2pManagerHolder {
        private static final AliPlayerP2pManager instance =
                new AliPlayerP2pManager();
    }

    public void setParams(AliPlayerP2pParam param, final Context context) {
        p2pParam = param;
        this.context = context;
    }

    public void start() {
        YLog.d("AliPlayerP2PManager", "start() called");
        try {
            // Start is skipped without a log when setParams has not supplied a context, but the
            // parameter object may still be null here.
            if (context != null) {
                p2pPlayer.start(context, p2pParam);
            }
        } catch (Exception e) {
            YLog.w("AliPlayerP2PManager", "start: error", e);
        }
    }

    public void stop() {
        YLog.d("AliPlayerP2PManager", "stop() called");
        try {
            p2pPlayer.stop();
        } catch (Exception e) {
            YLog.w("AliPlayerP2PManager", "stop: error", e);
        }
    }
}
