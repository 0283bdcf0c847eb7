/*
 * Keeps splash ads per AdPosition in two tiers: a JSON file in the ad folder holding the ad data
 * plus the downloaded image's local path, and an in-memory map of ads currently on screen. fetchAd
 * and fetchAdSync request fresh ad data and hand it to saveAd, which downloads the image and
 * rewrites the file. activateAd loads the file into memory and stamps a start time, and
 * reportAdEnd uses that time to send the view duration before dropping the entry. Fetches are
 * skipped while an ad for that position is active.
 */
package com.jalronor.android.ad;

import android.util.SparseArray;

import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

import java.io.File;

import org.json.JSONObject;

public final class SplashAdCache {
    /**
     * Keyed by position.getValue() and holding only ads between activateAd and reportAdEnd.
     */
    private static SparseArray<AdImageResource> cache = new SparseArray();

    /**
     * Asynchronous; a String response is filtered through DataPluginHelper before saving, while
     * errors and non-string results leave the saved file untouched.
     */
    public static void fetchAd(AdPosition position) {
        if (getCachedAd(position) == null) {
            // The position name is lowercased into the p parameter and followed by the app's
            // common arguments.
            String url = DataPluginHelper.handleStringData(10000, String.format("http://%s/getad.aspx?p=%s&%s", new Object[] {
                AppSettings.getAdDomain(), position.name().toLowerCase(), AppSettings.getArguments()
            }));

            Utility.LogD("MoliAdLog", "request " + url);
            WebDataApi.requestString(url, new AsyncRequest() {
                @Override
                public void RequestComplete(Object sender, Object param) {
                    JSONObject httpRequestJson;
                    if (param != null && (param instanceof String)) {
                        httpRequestJson = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_AD, JsonUtil.getJsonObject((String) param), url);
                        SplashAdCache.saveAd(httpRequestJson, position);
                    }
                }

                @Override
                public void RequestError(Object sender, int responseCode, String error) {
                }
            }, Integer.valueOf(0));
        }
    }

    /**
     * Same request as fetchAd, but it runs on the calling thread and the result is saved before
     * the method returns.
     */
    public static void fetchAdSync(AdPosition position) {
        if (getCachedAd(position) == null) {
            String url = DataPluginHelper.handleStringData(10000, String.format("http://%s/getad.aspx?p=%s&%s", new Object[] {
                AppSettings.getAdDomain(), position.name().toLowerCase(), AppSettings.getArguments()
            }));

            Utility.LogD("MoliAdLog", "request " + url);
            JSONObject jsonObject = JsonUtil.getJsonObject(HttpRequest.httpRequestString(url));
            jsonObject = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_AD, jsonObject, url);
            saveAd(jsonObject, position);
        }
    }

    /**
     * A valid ad that differs from the saved one has its resource downloaded, and the file is
     * rewritten only once that resource is ready; an equal ad is left as it is. An invalid ad
     * deletes the saved file and its local image, so such a response clears the position.
     */
    public static void saveAd(JSONObject adData, AdPosition position) {
        if (adData != null) {
            AdImageResource newAd = new AdImageResource(adData);
            AdImageResource cached = loadSavedAd(position);
            if (newAd.isValid()) {
                if (!newAd.equals(cached)) {
                    newAd.downloadRes();
                    if (newAd.isResReady()) {
                        try {
                            // Storing the local path lets loadSavedAd find the downloaded image
                            // later without downloading it again.
                            adData.put("local", newAd.localPath);
                            Utility.saveFile(getAdFile(position), adData.toString());
                        } catch (Exception ex) {
                            // Ignore exceptions
                        }
                    }
                }
            } else if (cached != null) {
                Utility.deleteFile(new File(getAdFile(position)));
                if (!Utility.stringIsEmpty(cached.localPath)) {
                    Utility.deleteFile(new File(cached.localPath));
                }
            }
        }
    }

    /**
     * A saved file counts only if it parses as a JSONObject naming an image URL, a log URL and an
     * existing local file; otherwise the file is deleted and null is returned.
     */
    public static AdImageResource loadSavedAd(AdPosition position) {
        File adFile = new File(getAdFile(position));
        AdImageResource cachedAd;
        if (adFile.exists()) {
            Object obj = Utility.parseJSONObject(Utility.readFile(adFile.getAbsolutePath()));
            if (obj != null && (obj instanceof JSONObject)) {
                cachedAd = new AdImageResource((JSONObject) obj);
                if (!Utility.stringIsEmpty(cachedAd.imageUrl) && !Utility.stringIsEmpty(cachedAd.logUrl) && Utility.isFileExists(cachedAd.localPath)) {
                    return cachedAd;
                }
            }

            Utility.deleteFile(adFile);
            return null;
        }

        return null;
    }

    private static String getAdFile(AdPosition position) {
        // One file per position, named by its numeric value.
        return Utility.combinePath(AppSettings.getAdFolder(), String.valueOf(position.getValue()));
    }

    /**
     * The start time set here is what reportAdEnd measures the view duration from; nothing enters
     * the cache when no usable saved ad exists.
     */
    public static AdImageResource activateAd(AdPosition position) {
        AdImageResource ad = loadSavedAd(position);
        if (ad == null || !Utility.isFileExists(ad.localPath)) {
            ad = null;
        } else {
            ad.startTime = System.currentTimeMillis();
            cache.put(position.getValue(), ad);
        }
        return ad;
    }

    public static void reportAdEnd(AdPosition position) {
        AdImageResource ad = cache.get(position.getValue());
        if (ad != null) {
            // Duration in milliseconds; activated at 1000 and ended at 6500 gives 5500, which is
            // sent as a stat event and also appended to the log URL as a duration query.
            long duration = System.currentTimeMillis() - ad.startTime;
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent("viewStatus", "splashAdEnd", new String[] {
                "id", "log", "duration", "adUrl", "type"
            },  new Object[] {
                ad.id, ad.logUrl, Long.valueOf(duration), ad.imageUrl, "moli"
            });
            AppLogger.sendAdLog(Utility.appendUrlQuery(ad.logUrl, String.format("duration=%d", new Object[] {
                Long.valueOf(duration)
            })));
            // Removing the entry makes a second reportAdEnd do nothing and lets the next fetch for
            // this position go ahead.
            cache.remove(position.getValue());
        }
    }

    public static AdImageResource getCachedAd(AdPosition position) {
        return cache.get(position.getValue());
    }
}
