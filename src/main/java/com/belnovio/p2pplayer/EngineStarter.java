/*
 * Starts the P2P engine with MediaSDK on the thread that runs it and records the outcome in the
 * shared ZalneraSource.engineState field.
 */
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
        long startResult = MediaSDK.startP2PEngine("YOUR_GID", "YOUR_PID", "YOUR_AUTH_KEY");
        int state;
        // A result of -1 means failure and maps to 0; any other value maps to 1.
        if (startResult == -1L)
            state = 0;
        else
            state = 1;
        ZalneraSource.engineState = state;
    }

    final ZalneraSource owner;
}
