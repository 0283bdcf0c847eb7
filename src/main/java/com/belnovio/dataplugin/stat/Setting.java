/*
 * Supplies server addresses for the plugin. getServerDomain prefers an explicitly stored domain;
 * otherwise it asks for the "serverdomain" setting, passing a host chosen by app type. The ad URL
 * builders all target the host from DbHandler.getAdDomain and end with the shared arguments from
 * BaseSetting.
 */
package com.belnovio.dataplugin.stat;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.DbHandler;

public class Setting extends BaseSetting {
    public static final String CONFIG_SERVERDOMAIN = "serverdomain";
    public static final String CONFIG_SERVERDOMAIN_SET = CONFIG_SERVERDOMAIN + "_set";


    public static String getServerDomain() {
        // A value stored under "serverdomain_set" wins over the app-type hosts below.
        String serverDomain = getConfig(CONFIG_SERVERDOMAIN_SET);
        if (Utility.stringIsEmpty(serverDomain)) {
            if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD) {
                serverDomain = getConfig(CONFIG_SERVERDOMAIN, "kids.api.example");
            } else if (Utility.getAppType() == AppType.MoliTVCIBN) {
                serverDomain = getConfig(CONFIG_SERVERDOMAIN, "partner.api.example");
            } else {
                serverDomain = getConfig(CONFIG_SERVERDOMAIN, "api.example");
            }
        }
        return serverDomain;
    }

    /**
     * Ad request for one or more positions (comma separated) on the ad server of the "addomain"
     * setting, in the host's getad.aspx form.
     */
    public static String getAdUrl(String positions) {
        return String.format("http://%s/getad.aspx?p=%s&%s", DbHandler.getAdDomain(), positions, getArguments());
    }

    /**
     * Adds the category id as cid to the ad request.
     */
    public static String getVideoCategoryAdUrl(String positions, int categoryId) {
        return String.format("http://%s/getad.aspx?p=%s&cid=%d&%s", DbHandler.getAdDomain(), positions, categoryId, getArguments());
    }

    /**
     * Adds the video id as vid to the ad request.
     */
    public static String getVideoDetailsAdUrl(String positions, int videoId) {
        return String.format("http://%s/getad.aspx?p=%s&vid=%d&%s", DbHandler.getAdDomain(), positions, videoId, getArguments());
    }

    public static String getMetroAdUrl(String positions, String metroId) {
        // A null metroId is passed through checkNullString and then encoded before use as mid,
        // unlike the integer ids above.
        return String.format("http://%s/getad.aspx?p=%s&mid=%s&%s", DbHandler.getAdDomain(), positions, Utility.encode(Utility.checkNullString(metroId)), getArguments());
    }
}
