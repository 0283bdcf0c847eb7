package com.youku.service.acc;

import android.content.Context;

import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.setting.ReleaseConfig;

/**
 * Stand-in for Youku's P2P accelerator service (com.youku.service.acc), outside code that no
 * registry serves, written from its callers.
 * Starts the P2P accelerator of video-on-demand playback, when the P2P switch is on and it is not
 * running yet.
 */
public class AcceleraterLauncher {
    public static void startAcc(Context context) {
        if (context == null || !ReleaseConfig.PLAYER_SDK_P2P_SWITCH || P2PAcceleraterUtils.getP2PAccVodIsStart()) {
            return;
        }
        P2PAcceleraterUtils.p2pAccStart(context.getApplicationContext());
    }
}
