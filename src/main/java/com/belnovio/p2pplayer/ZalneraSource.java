package com.belnovio.p2pplayer;

import android.util.Log;

import com.zalnera.sdk.MediaSDK;

import java.util.Map;

public class ZalneraSource extends BaseParser
{
    /**
     * 1 marks the engine as running; stopEngine calls the SDK only in that state and always resets
     * the value to 0.
     */
    static int engineState = 0;
    static String playUrl = null;

    private void initStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / 1000;
            stats.resultUrl = playUrl;
            stats.parserName = ZalneraSource.class.getSimpleName();
        }
    }

    private static void stopEngine() {
        if (engineState == 1) {
            MediaSDK.stopP2PEngine();
        }
        engineState = 0;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final boolean canParse(String uri)
    {
        return uri != null && uri.startsWith("zalnera://");
    }

    /**
     * With at least two "/"-separated segments after the first nine characters, the result points
     * at a local proxy using the first segment as type and the second as playlink; otherwise the
     * input is returned unchanged. The parameter shadows the static playUrl, so this method never
     * changes the shared result.
     */
    private String resolveUrl(String playUrl) {
        String url;
        stats.startTime = System.currentTimeMillis() / 1000;
        if (playUrl == null) {
            url = "error://url=null";
        } else {
            String[] segments = playUrl.substring(9).split("/");
            if (segments.length > 1) {
                String localUrl = "http://localhost:9806/record.m3u8?type=" + segments[0] + "&playlink=" + segments[1];
                Log.v("VideoView", "url: " + playUrl + ", channel id: " + segments[1]);
                playUrl = localUrl;
            }
            url = playUrl == null ? "error://proxy=null" : playUrl;
            stats.parseType = "zalnera_p2p";
            stats.endTime = System.currentTimeMillis() / 1000;
            stats.resultUrl = url;
            stats.parserName = ZalneraSource.class.getSimpleName();
        }
        return url;
    }

    @Override
    public final String getParsedUrl(String url)
    {
        return playUrl;
    }

    @Override
    public final void stop()
    {
        super.stop();
        stopEngine();
    }

    @Override
    public final boolean hasResult(String uri)
    {
        return playUrl != null;
    }

    @Override
    public final void startParse(String url)
    {
        // playUrl is cleared before the thread starts so that a result from an earlier parse is
        // not reported for this one.
        super.startParse(url);
        playUrl = null;
        Thread t = new Thread(new ZalneraUrlResolver(this, url));
        t.start();
    }

    @Override
    public final void endParse(String url)
    {
        super.endParse(url);
        stopEngine();
    }

    @Override
    public final Map getHeaders(String uri)
    {
        return null;
    }
}
