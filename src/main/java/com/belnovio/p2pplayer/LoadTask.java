/*
 * A Runnable that passes its stored URL and resolver to VstLiveUrlResolver.access$000 when run.
 */
package com.belnovio.p2pplayer;

final class LoadTask
    implements Runnable
{

    LoadTask(VstLiveUrlResolver vstliveurlresolver, String s)
    {
        loader = vstliveurlresolver;
        url = s;
    }

    public final void run()
    {
        VstLiveUrlResolver.access$000(loader, url);
    }

    final VstLiveUrlResolver loader;
    final String url;
}
