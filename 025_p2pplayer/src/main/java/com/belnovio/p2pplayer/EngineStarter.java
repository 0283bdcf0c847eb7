package com.belnovio.p2pplayer;

import com.zalnera.sdk.MediaSDK;

final class EngineStarter
    implements Runnable
{

    EngineStarter(ZalneraSource zalneraSource)
    {
        owner = zalneraSource;
    }

    public final void run()
    {
        // A return of -1 means the engine failed to start.
        long l = MediaSDK.startP2PEngine("YOUR_GID", "YOUR_PID", "YOUR_AUTH_KEY");
        int k;
        if (l == -1L)
            k = 0;
        else
            k = 1;
        // This is written from the background thread without synchronization, so readers may
        // briefly see the old value.
        ZalneraSource.engineState = k;
    }

    final ZalneraSource owner;
}
