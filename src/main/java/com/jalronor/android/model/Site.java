/*
 * Sites are read from a stored JSON config, or from a bundled default string when nothing is
 * stored. They are parsed once into a static cache, and lookups by id scan that cache.
 */
package com.jalronor.android.model;

import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site {

    public int siteId;
    public String name;
    public String url;
    public String logo;

    /**
     * Filled on the first successful getSites call. setSites only writes the config, so this cache
     * keeps serving the earlier list.
     */
    private static ArrayList<Site> cachedSites = null;

    public static Site getSite(int siteId) {
        ArrayList<Site> sites = Site.getSites();
        if (sites != null) {
            for (Site site : sites) {
                if (site.siteId == siteId) {
                    return site;
                }
            }
        }
        return null;
    }

    public static ArrayList<Site> getSites() {
        // When the config string is empty, the cache stays null and the load is retried on the
        // next call.
        if (cachedSites == null) {
            String sitestr = AppSettings.getConfig("config_settingsite", Utility.getContext() != null ? Utility.getContext().getResources()
                    .getString(R.string.default_sites) : "");
            if (sitestr != null && sitestr.length() > 0) {
                JSONArray sites = (JSONArray) JsonParser.parseJSONObject(sitestr);
                cachedSites = Site.parseJson(sites);
            }
        }
        return cachedSites;
    }
    
    public static String getIconPath(int siteId) {
        return null;
    }

    public static void setSites(JSONArray sites) {
        if (sites != null && sites.length() > 0) {
            AppSettings.setConfig("config_settingsite", sites.toString());
        }
    }

    /**
     * A JSONException stops the loop but still returns the sites parsed before the bad entry.
     */
    public static ArrayList<Site> parseJson(JSONArray sites) {
        if (sites == null || sites.length() == 0) {
            return null;
        }
        ArrayList<Site> result = new ArrayList<Site>();
        try {
            int length = sites.length();
            for (int i = 0; i < length; i++) {
                JSONObject site = sites.getJSONObject(i);
                Site s = new Site();
                s.siteId = Utility.parseInt(site.get("siteId"));
                s.name = site.getString("siteName");
                s.url = site.getString("siteUrl");
                s.logo = site.getString("siteLogo");
                result.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the order of the input ids and skips ids with no cached site.
     */
    public static ArrayList<Site> parseSiteIds(JSONArray siteIds) {
        if (siteIds == null || siteIds.length() == 0) {
            return null;
        }
        ArrayList<Site> result = new ArrayList<Site>();
        try {
            int length = siteIds.length();
            for (int i = 0; i < length; i++) {
                Site site = Site.getSite(siteIds.getInt(i));
                if (site != null) {
                    result.add(site);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
