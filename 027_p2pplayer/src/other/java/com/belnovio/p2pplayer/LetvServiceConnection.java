/*
 * Publishes the bound service's binder, wrapped as a LetvServerAIDL proxy, into the static
 * LetvVodResolver.service field. It clears that field on disconnect, so endParse skips stopPlay
 * and unbinding when no service is bound.
 */
package com.belnovio.p2pplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.letv.pp.service.LetvServerAIDL;

final class LetvServiceConnection implements ServiceConnection {
    final LetvVodResolver owner;

    LetvServiceConnection(LetvVodResolver resolver) {
        owner = resolver;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder paramIBinder) {
        try {
            LetvVodResolver.service = LetvServerAIDL.Stub
                    .asInterface(paramIBinder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        LetvVodResolver.service = null;
    }
}
