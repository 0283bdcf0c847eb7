package com.belnovio.p2pplayer;

import com.zalnera.sdk.MediaSDK;

final class ZalneraUrlResolver
    implements Runnable
{
    final ZalneraSource owner;
    final String url;

    ZalneraUrlResolver(ZalneraSource owner, String url)
    {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run()
    {
        if (this.url == null) {
            owner.playUrl = "error://url=null";
            owner.stats.parseType = "zalnera_url_null";
            if (owner.stats != null) {
                owner.stats.endTime = (System.currentTimeMillis() / 1000L);
                owner.stats.resultUrl = owner.playUrl;
                owner.stats.parserName = ZalneraSource.class.getSimpleName();
            }
        } else {
            // The returned instance is discarded; the call is made before MediaSDK.playProt is
            // read.
            MediaSDK.getInstance();
            if (this.url.contains("zalnera2://")) {
                // Everything after the first nine characters becomes the playlink unchanged.
                String str = this.url.substring(9);
                if (MediaSDK.playProt > 1) {
                    owner.playUrl = (String.format("http://127.0.0.1:%d/record.m3u8?playlink=%s", new Object[] { Integer.valueOf(MediaSDK.playProt), str }));
                }
                if (owner.playUrl == null)
                    owner.playUrl = "error://proxy=null";
                owner.stats.parseType = "zalnera_live";
                if (owner.stats != null) {
                    owner.stats.endTime = (System.currentTimeMillis() / 1000L);
                    owner.stats.resultUrl = owner.playUrl;
                    owner.stats.parserName = ZalneraSource.class.getSimpleName();
                }
            } else {
                String str = this.url;
                String[] split = this.url.substring(10).split("/");
                if (split.length > 1) {
                    str = "http://127.0.0.1:" + MediaSDK.playProt + "/record.m3u8?type=" + split[0] + "&playlink=" + split[1];
                }
                owner.playUrl = str;
                if (owner.playUrl == null)
                    owner.playUrl = "error://proxy=null";
                owner.stats.parseType = "zalnera_vod";
                if (owner.stats != null) {
                    owner.stats.endTime = (System.currentTimeMillis() / 1000L);
                    owner.stats.resultUrl = owner.playUrl;
                    owner.stats.parserName = ZalneraSource.class.getSimpleName();
                }
            }
        }
    }
}
