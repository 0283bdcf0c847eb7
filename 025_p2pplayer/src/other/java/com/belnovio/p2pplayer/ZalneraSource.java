package com.belnovio.p2pplayer;

import android.util.Log;

import com.belnovio.android.util.Utility;
import com.zalnera.sdk.MediaSDK;

import java.util.Map;

public class ZalneraSource extends BaseParser
{

    // Starts the P2P engine on a background thread unless it is already running.
    private void startEngine(String logPath, String libPath)
    {
        // engineState is static and shared by all instances; because EngineStarter sets it on its
        // own thread, it only reads 1 after a start has completed.
        if (engineState != 1)
            try
            {
                MediaSDK.logPath = logPath;
                MediaSDK.libPath = libPath;
                MediaSDK.logOn = true;
                MediaSDK.logLevel = 7;
                (new Thread(new EngineStarter(this))).start();
            }
            catch (Exception exception) { }
    }

    public final void prepare()
    {
    }

    private String buildProxyUrl(String s)
    {
        stats.startTime = System.currentTimeMillis() / 1000L;
        String s1 = s;
        if (s == null)
        {
            s1 = "error://url=null";
        } else
        {
            String as[] = s.substring("zalnera://".length()).split("/");
            if (as.length > 1)
            {
                Log.v("VideoView", (new StringBuilder("url: ")).append(s).append(", channel id: ").append(as[1]).toString());
                s = (new StringBuilder("http://localhost:9806/record.m3u8?type=")).append(as[0]).append("&playlink=").append(as[1]).toString();
            }
            s1 = s;
            if (s == null)
                s1 = "error://proxy=null";
            stats.sourceType = "zalnera_p2p";
            stats.finishTime = System.currentTimeMillis() / 1000L;
            stats.lastUrl = s1;
            stats.parserName = ZalneraSource.class.getSimpleName();
        }
        return s1;
    }

    public final boolean canParse(String s)
    {
        return s != null && s.startsWith("zalnera://");
    }

    public final String getResult(String s)
    {
        return buildProxyUrl(s);
    }

    public final Map getHeaders()
    {
        return null;
    }

    public final boolean isParsed()
    {
        return true;
    }

    public final void start(String s)
    {
        super.start(s);
        // Logs go to the cache directory, and the engine's native libraries are expected in the
        // lib folder beside it.
        String s1 = Utility.getContext().getCacheDir().getAbsolutePath();
        String s2 = Utility.getContext().getCacheDir().getParentFile().getAbsolutePath() + "/lib";
        startEngine(s1, s2);
    }

    public final void stop()
    {
        super.stop();
        if (engineState == 1)
            MediaSDK.stopP2PEngine();
        engineState = 0;
    }

    public final void stop(String s)
    {
        super.stop(s);
        if (engineState == 1)
            MediaSDK.stopP2PEngine();
        engineState = 0;
    }

    /**
     * Holds 1 while the engine runs and 0 otherwise.
     */
    static int engineState;

}
