package com.belnovio.p2pplayer;

import android.text.TextUtils;

/**
 * Runs off the caller's thread and writes straight into the owner's fields; readers poll
 * hasResult.
 */
final class GdtvResolveTask implements Runnable {
    final GdtvStreamResolver owner;
    final String url;

    GdtvResolveTask(GdtvStreamResolver owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        String htmlStr = null;
        if (TextUtils.isEmpty(this.url)) {
            this.owner.publish("error://url=null", null);
            this.owner.recordStats();
            return;
        }
        // Assumes stats is non-null here, unlike recordStats which checks.
        this.owner.stats.startTime = System.currentTimeMillis() / 1000;
        // With no "id=" present, indexOf gives -1, so the substring starts at index 2 of the url.
        String strGroup = this.url.substring(this.url.indexOf("id=") + 3);
        if (TextUtils.isEmpty(strGroup)) {
            this.owner.publish("error://url=null", null);
            this.owner.recordStats();
            return;
        }
        // pageUrl is written to the owner directly, without the worker check that publish applies
        // to the result.
        this.owner.pageUrl = String.format("http://v.gdtv.cn/option/com_content/ItemId/%s/", new Object[]{strGroup});
        htmlStr = HttpHelper.getContent2(this.owner.pageUrl, null, true);
        if (TextUtils.isEmpty(htmlStr)) {
            this.owner.publish("error://htmlStr=null", null);
            this.owner.recordStats();
            return;
        }
        String swfUrl = P2pUtils.extractGroup(htmlStr, "var playerPath = \"(.*?)\";");
        // cut off the query string ('?')
        int index = this.url.indexOf(63);
        if (index < 0) {
            index = this.url.length();
        }
        this.owner.publish(this.url.substring(0, index), swfUrl);
        this.owner.recordStats();
    }
}
