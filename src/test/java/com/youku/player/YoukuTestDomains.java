package com.youku.player;

import android.content.Context;

import com.youku.player.base.api.URLContainer;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;

/**
 * The Youku SDK's custom domains, as a test sets them: all at one local base URL. The app set the SDK up on its
 * built-in domains when it was created; set up again, it takes the custom ones.
 */
public final class YoukuTestDomains {
    private YoukuTestDomains() {
    }

    public static void pointAt(String base, Context app) {
        URLContainer.CUST_SET_DOMAIN_LIST_VALID = 1;
        URLContainer.CUST_YOUKU_OTT_PLAY_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_TV_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_LAYOUT_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_STATIS_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_STORE_STATIS_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_AD_SDKCONFIG_URL = base;
        AppContext.init(app, new PlayDataParams(app, Site.YOUKU, "30", "test"));
    }
}
