/*
 * Runs a fixed sequence of connectivity checks and reports each pass or fail to an optional
 * listener. runAll walks the task list in order, and each DiagnosisTask announces its step, waits
 * about two seconds, then stores a boolean in the shared results map keyed by the step's title
 * resource. The checks test for an active network, resolve two host names, fetch a checklist of
 * URLs, and compare installed plugin versions with the server settings. The cancelled flag is
 * checked between almost every step, so release or cancelWithReport can stop a run from another
 * thread. When the run ends, the listener gets the same results map with a flag telling whether
 * the run finished.
 */
package com.jalronor.android.diagnosis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseBooleanArray;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.plugin.IVideoParser;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkDiagnosis {
    /**
     * Maps each step's title string resource id to whether that step passed; runAll clears it, and
     * the same instance goes to onResults.
     */
    private SparseBooleanArray results = new SparseBooleanArray();
    /**
     * Set by release and cancelWithReport and cleared only by runAll; every wait loop and check
     * polls it so a run stops early.
     */
    private boolean cancelled = false;
    private DiagnosisListener listener;
    /**
     * Filled once by the constructor; the order of entries is the order runAll performs the
     * checks.
     */
    private ArrayList<DiagnosisTask> tasks = null;

    /**
     * onStep and onStepHint receive string resource ids, and onLog gets free-text progress lines
     * from the checks; all of them are called on the thread that runs runAll.
     */
    public interface DiagnosisListener {
        void onStep(int stepName);

        void onStepHint(int step);

        void onLog(String log);

        /**
         * completed is true only when runAll finishes without being cancelled, and false when
         * cancelWithReport reports a partial map.
         */
        void onResults(SparseBooleanArray results, boolean completed);
    }

    /**
     * The type codes select branches in runTest: 1 is the network check, 3 and 4 are DNS checks, 5
     * is the checklist fetch and 6 is the plugin check.
     */
    public NetworkDiagnosis() {
        tasks = new ArrayList<DiagnosisTask>();
        tasks.add(new DiagnosisTask(1));
        tasks.add(new DiagnosisTask(3));
        tasks.add(new DiagnosisTask(4));
        tasks.add(new DiagnosisTask(5));
        tasks.add(new DiagnosisTask(6));
    }

    /**
     * Inner class, so it reads and writes the outer instance's cancelled, listener and results
     * directly.
     */
    final class DiagnosisTask {
        private int type;

        public DiagnosisTask(int type) {
            this.type = type;
        }

        /**
         * Results go only into the results map; the return value is always false and runAll does
         * not read it. A type with no matching branch records nothing.
         */
        public final boolean runTest() {
            // A task that starts after cancellation leaves no entry in results, so a partial
            // report lists only the steps that were reached.
            if (cancelled)
                return false;
            if (type == 1) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.onStep(R.string.faultdiagnosis_test1);
                        listener.onStepHint(R.string.faultdiagnosis_wifiorwlan);
                    }
                    // Sleeps in 100 ms slices, 20 of them (about 2 s), checking cancelled before
                    // each slice so a cancel takes effect within about 100 ms instead of after the
                    // full delay.
                    try {
                        if (!cancelled)
                            for (int i = 0; !cancelled && i < 20; i++)
                                Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A cancel that arrives during the check is recorded as a failure, even if the
                    // check itself succeeded.
                    if (checkWifiNetwork() && !cancelled)
                        results.put(R.string.faultdiagnosis_test1, true);
                    else
                        results.put(R.string.faultdiagnosis_test1, false);
                }
            } else if (type == 3) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.onStep(R.string.faultdiagnosis_test2);
                        listener.onStepHint(R.string.faultdiagnosis_dns);
                    }
                    try {
                        if (!cancelled)
                            for (int i = 0; !cancelled && i < 20; i++)
                                Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resolves a fixed public host name, so this step tests general DNS resolution
                    // rather than the app's own servers.
                    if (checkDns("www.baidu.com") && !cancelled)
                        results.put(R.string.faultdiagnosis_test2, true);
                    else
                        results.put(R.string.faultdiagnosis_test2, false);
                }
            } else if (type == 4) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.onStep(R.string.faultdiagnosis_test3);
                        listener.onStepHint(R.string.faultdiagnosis_host);
                    }
                    try {
                        if (!cancelled)
                            for (int i = 0; !cancelled && i < 20; i++)
                                Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resolves the app's own server domain from AppSettings, which separates a
                    // general DNS failure from a problem with that one domain.
                    if (checkDns(AppSettings.getServerDomain2()) && !cancelled)
                        results.put(R.string.faultdiagnosis_test3, true);
                    else
                        results.put(R.string.faultdiagnosis_test3, false);
                }
            } else if (type == 5) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.onStep(R.string.faultdiagnosis_test4);
                        listener.onStepHint(R.string.faultdiagnosis_moliinterface);
                    }
                    try {
                        if (!cancelled)
                            for (int i = 0; !cancelled && i < 20; i++)
                                Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Passes when the checklist can be fetched and every URL it lists answers HTTP
                    // 200; see checkMoliInterface.
                    if (checkMoliInterface() && !cancelled)
                        results.put(R.string.faultdiagnosis_test4, true);
                    else
                        results.put(R.string.faultdiagnosis_test4, false);
                }
            } else if (type == 6) {
                if (!cancelled) {
                    if (listener != null) {
                        listener.onStep(R.string.faultdiagnosis_test5);
                        listener.onStepHint(R.string.faultdiagnosis_plugin);
                    }
                    try {
                        if (!cancelled)
                            for (int i = 0; !cancelled && i < 20; i++)
                                Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Passes only if both the video parser and the P2P plugin are at or above the
                    // versions in the server settings.
                    if (checkPlugins() && !cancelled)
                        results.put(R.string.faultdiagnosis_test5, true);
                    else
                        results.put(R.string.faultdiagnosis_test5, false);
                }
            }
            return false;
        }
    }

    /**
     * May be null; every callback site checks for null first, so a run works without a listener.
     */
    public final void setListener(DiagnosisListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener before setting the flag, so a run still in progress makes no further
     * callbacks; it also produces no final report.
     */
    public final void release() {
        listener = null;
        cancelled = true;
    }

    /**
     * Gives a run still in progress about 100 ms to notice the flag, then reports the map as it
     * stands with completed false. The runAll call then skips its own onResults, so each cancelled
     * run gets one report from here.
     */
    public final void cancelWithReport() {
        cancelled = true;
        if (listener != null) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onResults(results, false);
        }
    }

    /**
     * Blocks the calling thread for about 2 s per task plus the network time of each check.
     */
    public final void runAll() {
        cancelled = false;
        // Clears the same map instance an earlier onResults handed out, so a listener keeping that
        // reference sees it empty and then refilled.
        results.clear();
        if (tasks != null && tasks.size() > 0) {
            for (DiagnosisTask task : tasks) {
                // Null entries are skipped, and a cancel that lands between tasks skips the rest
                // of the list.
                if (task == null || cancelled)
                    continue;
                task.runTest();
                if (cancelled)
                    break;
            }
        }

        // A cancelled run reports nothing here; cancelWithReport has already sent the partial
        // results.
        if (listener != null && !cancelled)
            listener.onResults(results, true);
    }

    /**
     * Succeeds for any active network that Android reports as available, whatever its type, not
     * only Wi-Fi. A missing service or a thrown exception counts as failure.
     */
    private boolean checkWifiNetwork() {
        try {
            log("start to check WIFI/WLAN");
            ConnectivityManager cm = (ConnectivityManager) Utility.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isAvailable()) {
                        log("ActiveNetworkInfo is available");
                        return true;
                    } else {
                        log("ActiveNetworkInfo is unavailable");
                    }
                } else {
                    log("ActiveNetworkInfo is null");
                }
            }
        } catch (Exception e) {
            Utility.LogE("error", e.toString());
            log("error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Public, so it can be called outside runAll; it still honours cancelled and logs through the
     * listener.
     */
    public final boolean checkDns(String url) {
        boolean res = false;
        try {
            log("start to check DNS for " + url);
            // An empty name, or a cancel before the lookup, returns false without a lookup.
            if (!cancelled && !Utility.stringIsEmpty(url)) {
                // Blocks until DNS answers or fails. An unknown host throws and is caught below as
                // a failure. An IP literal is parsed without a DNS query.
                InetAddress address = InetAddress.getByName(url);
                String host = address.getHostAddress();
                // A null address string becomes empty, so the emptiness test below fails the check
                // instead of throwing.
                host = host == null ? "" : host;
                log("host:  " + host);
                res = !cancelled && !cancelled && !Utility.stringIsEmpty(host);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("error: " + e.getMessage());
        }
        return res;
    }

    /**
     * Two stages: the checklist is fetched and split into URLs inside the inner try, then each URL
     * is requested after the connection is closed. The first URL that does not return 200, or a
     * cancel, fails the whole check.
     */
    public final boolean checkMoliInterface() {
        boolean res = false;
        try {
            log("start to check moli interface");
            String checkListUrl = AppSettings.getChecklistUrl();
            log("try to request " + checkListUrl);
            HttpURLConnection con = null;
            InputStream in = null;
            ArrayList<String> checkItemUrls = null;
            try {
                // Each cancel check in the inner try returns false right away; the finally block
                // still closes the stream and the connection.
                if (cancelled)
                    return res;
                URL url = new URL(checkListUrl);
                con = (HttpURLConnection) url.openConnection();
                if (cancelled)
                    return res;
                HttpRequest.setMethod(con, "GET");
                if (cancelled)
                    return res;
                int responseCode = con.getResponseCode();
                log("responseCode = " + responseCode);
                // Any code other than 200 fails the check at once, so the per-URL stage is
                // skipped.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = con.getInputStream();
                    if (cancelled)
                        return res;
                    byte[] content = HttpRequest.readInputStream(in, con.getContentEncoding());
                    if (cancelled)
                        return res;
                    // A 200 response with an empty body counts as a pass, because there is nothing
                    // listed to check.
                    if (content != null && content.length != 0) {
                        final String resultData = new String(content, "UTF-8");
                        log("response: " + resultData);
                        if (cancelled)
                            return res;
                        if (!Utility.stringIsEmpty(resultData)) {
                            // the response lists one URL to check per line
                            String[] splits = resultData.split("\r\n");
                            // Blank lines are dropped. For example, a body of two URLs joined by
                            // CRLF with a trailing CRLF gives two items.
                            if (splits != null && splits.length > 0) {
                                checkItemUrls = new ArrayList<String>();
                                for (String s : splits) {
                                    if (!Utility.stringIsEmpty(s))
                                        checkItemUrls.add(s);
                                }
                            }
                            // res is only provisional; the loop below can still turn it to false.
                            res = true;
                        } else
                            return true;
                    } else {
                        log("response data is null or empty");
                        return true;
                    }
                } else
                    return res;
            } catch (Throwable e) {
                // Any error while fetching or parsing the checklist, including a malformed URL,
                // fails the check without reaching the per-URL stage.
                log("error: " + e.getMessage());
                return false;
            } finally {
                Utility.closeStream(in);
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
            // A cancel between the two stages turns a successful fetch into a failure.
            if (!cancelled) {
                // With no usable URLs listed, the check passes on the strength of the fetch alone.
                if (res && checkItemUrls != null && checkItemUrls.size() != 0) {
                    for (String url : checkItemUrls) {
                        if (!cancelled) {
                            log("try to request " + url);
                            boolean res1 = requestUrl(url);
                            if (!res1 || cancelled) {
                                res = false;
                                log("failed");
                                break;
                            } else
                                log("success");
                        } else {
                            res = false;
                            break;
                        }
                    }
                } else
                    res = true;
            } else
                res = false;
        } catch (Throwable e) {
            log("error: " + e.getMessage());
            res = false;
        }
        return res;
    }

    /**
     * Sends a GET and treats only HTTP 200 as success; any other code or an exception returns
     * false. The body is never read.
     */
    private boolean requestUrl(String url) {
        boolean res = false;
        if (!Utility.stringIsEmpty(url)) {
            HttpURLConnection con = null;
            try {
                URL dst = new URL(url);
                con = (HttpURLConnection) dst.openConnection();
                HttpRequest.setMethod(con, "GET");
                con.connect();
                int rspnCode = con.getResponseCode();
                log("responseCode = " + rspnCode);
                if (rspnCode == HttpURLConnection.HTTP_OK)
                    res = true;
            } catch (Exception e) {
                log("error: " + e.getMessage());
            } finally {
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {

                    }
                }
            }
        }
        return res;
    }

    /**
     * Does not check cancelled, so a cancel takes effect only after the settings request returns.
     */
    public final boolean checkPlugins() {
        boolean res = true;
        // The settings URL is built from the stored setting_version, which defaults to 0 when
        // absent.
        String jsonString = HttpRequest.httpRequestString(AppSettings.buildSettingUrlWithService(AppSettings.getConfigInt("setting_version", 0), false));
        Object jsonRoot = JsonParser.parseJSONObject(jsonString);
        // An invalid response or a non-object JSON root fails the check, and the raw string is
        // logged to help diagnosis.
        if (jsonRoot != null && jsonRoot instanceof JSONObject) {
            JSONObject jsonSetting = (JSONObject) jsonRoot;
            if (jsonSetting.has("plugin")) {
                try {
                    JSONArray plugins = jsonSetting.getJSONArray("plugin");
                    boolean p2p_version_is_latest = false;
                    boolean parser_version_is_latest = false;
                    for (int i = 0; i < plugins.length(); i++) {
                        JSONObject plugin = plugins.getJSONObject(i);
                        // Entries lacking version, name or url are ignored, as are entries whose
                        // app version range excludes this build.
                        if (plugin.has("version") && plugin.has("name") && plugin.has("url")) {
                            long version_setting = Utility.parseLong(plugin.get("version"));
                            int minVersion = 0;
                            int maxVersion = Integer.MAX_VALUE;
                            if (plugin.has("minAppVersion"))
                                minVersion = Utility.parseInt(plugin.get("minAppVersion"));
                            if (plugin.has("maxAppVersion"))
                                maxVersion = Utility.parseInt(plugin.get("maxAppVersion"));
                            int appVersionCode = Utility.getVersionCode();
                            // Bounds are inclusive and default to 0 and Integer.MAX_VALUE. For
                            // example, with min 100, max 200 and app version 150 the entry
                            // applies; with app version 201 it is skipped.
                            if (appVersionCode >= minVersion && appVersionCode <= maxVersion) {
                                String plugin_name = plugin.getString("name");
                                plugin.getString("url");
                                if ("video_parser".equals(plugin_name)) {
                                    log(String.format("%s version=%d", "video_parser", version_setting));
                                    VideoParserPluginManager parser_manager = PluginFactory.single().getParserPlugin();
                                    if (parser_manager != null) {
                                        IVideoParser videoParser = parser_manager.getParser();
                                        if (videoParser != null) {
                                            int versionCode = videoParser.getVersion();
                                            // The installed version passes when it is equal or
                                            // newer. A setting of 12 with installed 12 passes, but
                                            // installed 11 is logged as old.
                                            if (versionCode >= version_setting) {
                                                parser_version_is_latest = true;
                                                log("video_parser version is latest. version = " + versionCode);
                                            } else {
                                                log("video_parser version is old. version = " + versionCode);
                                            }
                                        } else {
                                            log("video_parser plugin is null.");
                                        }
                                    } else {
                                        log("video_parser manager is null.");
                                    }
                                } else if ("P2P_Player".equals(plugin_name)) {
                                    log(String.format("%s version=%d", "P2P_Player", version_setting));
                                    P2PPlayerPluginManager p2p_manager = PluginFactory.single().getP2PPlugin();
                                    if (p2p_manager != null) {
                                        IP2PPlayer p2PPlayer = p2p_manager.getP2PPlayer();
                                        if (p2PPlayer != null) {
                                            int versionCode = p2PPlayer.getVersion();
                                            if (versionCode >= version_setting) {
                                                p2p_version_is_latest = true;
                                                log("P2P_Player version is latest. version = " + versionCode);
                                            } else {
                                                log("P2P_Player version is old. version = " + versionCode);
                                            }
                                        } else {
                                            log("P2P_Player plugin is null.");
                                        }
                                    } else {
                                        log("P2P_Player manager is null.");
                                    }
                                }
                            }
                        }
                    }
                    // Both flags must be set, so a settings list that lacks either plugin entry,
                    // or holds an old one, fails the check.
                    if (!p2p_version_is_latest || !parser_version_is_latest)
                        res = false;

                } catch (Exception e) {
                    res = false;
                    log("error: " + e.getMessage());
                }
            } else {
                res = false;
                log("jsonString = " + jsonString);
                log("error: no settings for plugin.");
            }
        } else {
            res = false;
            log("jsonString = " + jsonString);
            log("error: setting json is invalid.");
        }
        return res;
    }

    /**
     * All progress text goes to the listener and is dropped when none is set, for example after
     * release.
     */
    private void log(String message) {
        if (listener != null) {
            listener.onLog(message);
        }
    }
}
