/*
 * On connect, the binder is wrapped through the LetvServerAIDL stub into the static
 * LetvVodResolver.service. On disconnect that field is set to null, so its users must expect null.
 */
package com.belnovio.p2pplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.letv.pp.service.LetvServerAIDL;

/**
 * Keeps the static LetvVodResolver.service in step with the bound service's connection state.
 */
final class LetvServiceConnection implements ServiceConnection {
    final LetvVodResolver service;
    
    LetvServiceConnection(LetvVodResolver fallbackplayer) {
        super();   
        service = fallbackplayer;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        try {
            // If wrapping fails, the error is only printed and the field keeps its previous value.
            LetvVodResolver.service = LetvServerAIDL.Stub.asInterface(ibinder);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        LetvVodResolver.service = null;
    }
}
