/*
 * Fetches the device media ability from a server in the background, stores it, and refreshes it on
 * a schedule. loadComplianceData2 sets the loading flag under lock, so calls made while a load
 * runs return early. It then runs a WorkAsyncTask whose background step requests the ability with
 * the device UUID and device info, parses it with parseDeviceMedia and saves a non-empty value to
 * AbilityStore. The post step hands the value to MediaAbilityStore, clears the flag, and reposts
 * refreshRunnable on the player handler when one exists. getLocalAbility reads back what a
 * previous load saved.
 */
package com.yunos.tv.player.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.yunos.tv.common.common.WorkAsyncTask;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ability.MediaAbilityStore;
import com.yunos.tv.player.top.TopApi;

import org.json.JSONObject;

/***
 * 支持码流策略管理
 */
public class CloudConfigManager {
    private boolean loading = false;
    private WorkAsyncTask loadTask;
    /**
     * Zero-length array used only as the monitor for the loading flag.
     */
    private final byte[] lock = new byte[0];
    /**
     * Last parsed "data" object. It is static, and each parse overwrites it or sets it to null.
     */
    private static JSONObject complianceJson;

    private CloudConfigManager() {
    }

    private static class InstanceHolder {
        private static final CloudConfigManager INSTANCE = new CloudConfigManager();
    }

    /**
     * 获取单例
     */
    public static final CloudConfigManager getInstance() {
        return CloudConfigManager.InstanceHolder.INSTANCE;
    }

    public static String getLocalAbility(){
        String ability = AbilityStore.getAbility(OTTPlayer.getAppContext());
        YLog.d("CloudConfigManager", "getLocalAbility ability="+ability);
        return ability;
    }

    /**
     * Reposted after each completed load, so loading repeats on that schedule while a player
     * handler exists.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadComplianceData2();
        }
    };

    public void loadComplianceData2() {
        // The check and the set happen together under the lock, so two threads cannot both start a
        // task.
        synchronized (lock) {
            if (loading) {
                YLog.d("CloudConfigManager", "loadComplianceData() called");
                return;
            }
            loading = true;
        }
        loadTask = new WorkAsyncTask(OTTPlayer.getAppContext()) {
            @Override
            public Object doProgress() throws Exception {
                return loadAbility();
            }

            @Override
            public void onPost(boolean success, Object result) throws Exception {
                handlePost(success, (String) result);
            }

            @Override
            public void onPre() throws Exception {
                super.onPre();
            }

            public String loadAbility() throws Exception {
                String ability = null;
                String uuid = OttSystemConfig.getUUID();
                org.json.JSONObject toptextJson = DeviceInfo.toJson();
                org.json.JSONObject json = null;
                json = TopApi.requestAbility(uuid, toptextJson);
                // A parse or save failure is logged and not thrown, so the task returns whatever
                // ability was parsed, possibly null.
                try {
                    ability = parseDeviceMedia(json);
                    YLog.d("WorkAsyncTask", "loadAbilityFromServer ability=" + ability);
                    if (!TextUtils.isEmpty(ability)) {
                        AbilityStore.saveAbility(OTTPlayer.getAppContext(), ability);
                    }
                } catch (Exception e) {
                    YLog.w("WorkAsyncTask", "loadAbilityFromServer onPost: ", e);
                }
                return ability;
            }

            public void handlePost(boolean success, String ability) throws Exception {
                super.onPost(success, ability);

                loading = false;
                if (!TextUtils.isEmpty(ability)) {
                    MediaAbilityStore.getInstance().setDeviceMedia(ability);
                }

                if (OTTPlayer.getHandler() != null) {
                    // Removing the pending callback first keeps a single refresh queued, even when
                    // loads are also started by direct calls.
                    OTTPlayer.getHandler().removeCallbacks(refreshRunnable);
                    // refresh again after 4 hours
                    OTTPlayer.getHandler().postDelayed(refreshRunnable, 14400000L);
                }
            }

            @Override
            public void onCancel(boolean result) {
                super.onCancel(result);
                synchronized (lock) {
                    loading = false;
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when the response is missing or its "ability.success" is not "true". Returns ""
     * when "model.data" or "device_media" is missing, and otherwise the "device_media.value"
     * string. Callers skip both null and "", so stored values stay unchanged in those cases.
     */
    private String parseDeviceMedia(JSONObject json) {
        if (json == null || !json.has("ability") || json.optJSONObject("ability") == null || !"true".equals(json.optJSONObject("ability").optString("success", "false"))) {
            YLog.d("CloudConfigManager", "loadComplianceData initWithJson: do nothing, use local compliance data.");
            return null;
        }
        JSONObject ability = json.optJSONObject("ability");
        JSONObject md = ability.optJSONObject("model");

        if (md != null && md.has("data")) {
            complianceJson = md.optJSONObject("data");
        } else {
            complianceJson = null;
        }

        String value = null;
        JSONObject deviceMedia = complianceJson == null ? null : complianceJson.optJSONObject("device_media");
        if (deviceMedia != null) {
            value = deviceMedia.optString("value", "");
        } else {
            value = "";
        }
        return value;
    }

}
