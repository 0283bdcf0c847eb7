/*
 * Process-wide holder for one UPS client parameter object. setClientParam stores it and ignores
 * the context, and getClientParam returns it, or null until it has been set. The holder class
 * creates the instance lazily on first getInstance.
 */
package com.yunos.tv.player.manager;

import android.content.Context;

import com.youku.aliplayer.ups.module.AliPlayerUpsClientParam;

public class UpsClientParamManager {
    private AliPlayerUpsClientParam clientParam;

    private UpsClientParamManager() {
    }

    public static final UpsClientParamManager getInstance() {
        return UpsClientHolder.instance;
    }

    private static class UpsClientHolder {
        private static final UpsClientParamManager instance =
                new UpsClientParamManager();
    }

    public void setClientParam(Context context, AliPlayerUpsClientParam param) {
        clientParam = param;
    }

    public AliPlayerUpsClientParam getClientParam() {
        return clientParam;
    }
}
