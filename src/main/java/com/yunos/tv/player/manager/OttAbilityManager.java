/*
 * Works out the device's media ability string, a comma-separated list of video codec, audio and
 * panorama entries that both the system and the player report. updateAbility reads a system list
 * and a server ability string and pushes them into a static AliPlayerAbility. It reads back that
 * object's JSON, converts it to names with convertAbilities, intersects those with the parsed
 * system list, and caches the result in mediaAbility. getMediaAbility runs that step on demand.
 * updatePlayerAbility applies an explicit ability JSON and caches the converted result without
 * intersecting it. The adapter from getAbilityAdapter exposes the same cache and the same player
 * object to other components.
 */
package com.yunos.tv.player.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.ability.AliPlayerAbility;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayercore.AliPlayerType;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.listener.IAbilityAdapter;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ad.YkAdUtils;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.tools.SystemProUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OttAbilityManager {
    /**
     * Shared by the singleton and the static adapter. Whichever path needs it first creates it,
     * and a failed creation leaves it null so the next caller tries again.
     */
    private static AliPlayerAbility playerAbility;
    /**
     * Cached comma list returned by getMediaAbility. Null or empty means it was never computed, or
     * the system list was empty on the last update.
     */
    private String mediaAbility;
    /**
     * Server string applied by the last full updateAbility run, compared on the next call to skip
     * unchanged input.
     */
    private String serverAbility;
    /**
     * Built once by getAbilityAdapter and kept for the life of the process.
     */
    private static IAbilityAdapter abilityAdapter = null;

    private OttAbilityManager() {
    }

    public static final OttAbilityManager getInstance() {
        return AbilityManagerHolder.instance;
    }

    private static class AbilityManagerHolder {
        private static final OttAbilityManager instance =
                new OttAbilityManager();
    }

    public String getMediaAbility() {
        // In external mode an empty cache is returned as is. Otherwise true forces a full update,
        // even if the server string has not changed.
        if (TextUtils.isEmpty(mediaAbility) && !OTTPlayer.externalMode) {
            updateAbility(true);
        }
        if (OTTPlayer.isDebug()) {
            YLog.d("OttAbilityManager", "getDeviceMediaAbility:" + mediaAbility);
        }
        return mediaAbility;
    }

    /**
     * A null argument does nothing. An empty string skips setAbility but still re-reads and
     * converts whatever the player object already holds.
     */
    public void updatePlayerAbility(String ability) {
        YLog.d("OttAbilityManager", "updateAliPlayerAbility() called with: ability = " + ability);
        if (ability != null) {
            try {
                if (playerAbility == null) {
                    playerAbility = AliPlayerFactory.createAliPlayerAbility(OttSystemConfig.getApplicationContext());
                }
            } catch (Exception e) {
                YLog.w("OttAbilityManager", "updateAliPlayerAbility: new AliPlayerAbilityImpl exception=", e);
                playerAbility = null;
                // When the player object cannot be built, the given string is parsed as JSON and
                // converted directly, so mediaAbility still follows it. A parse failure leaves the
                // old value.
                try {
                    JSONObject abilityJson = new JSONObject(ability);
                    String[] abilities = convertAbilities(abilityJson);
                    mediaAbility = TextUtils.join(",", abilities);
                } catch (Exception e2) {
                    YLog.w("OttAbilityManager", "updateAliPlayerAbility: ability to json exception=", e);
                }
                return;
            } catch (Throwable e) {
                YLog.w("OttAbilityManager", "updateAliPlayerAbility: new AliPlayerAbilityImpl exception=", e);
                Log.e("OttAbilityManager", "createAliPlayerAbility error", e);
                // Errors that are not Exceptions reset the player object and return with
                // mediaAbility unchanged.
                playerAbility = null;
                return;
            }

            if (!TextUtils.isEmpty(ability)) {
                try {
                    // AliPlayerException is dropped silently, and the read below still runs,
                    // giving whatever ability the player kept.
                    playerAbility.setAbility(ability);
                } catch (AliPlayerException e) {
                } catch (Exception e) {
                    YLog.e("OttAbilityManager", "setAbility error", e);
                }
            }

            // Unlike updateAbility, this result is not intersected with the system list and gets
            // no AUTO_HLS or drm entries.
            String currentAbility = playerAbility.getAbility();
            try {
                JSONObject abilityJson = new JSONObject(currentAbility);
                String[] abilities = convertAbilities(abilityJson);
                mediaAbility = TextUtils.join(",", abilities);
            } catch (Exception e) {
                YLog.w("OttAbilityManager", "updateAliPlayerAbility: ", e);
            }
        }
    }

    /**
     * With false, the call returns early when the server string is non-empty and equals the last
     * one applied. With true, everything is recomputed.
     */
    public void updateAbility(boolean isNotChangeOrSetEmpty) {
        YLog.d("OttAbilityManager", "updateAliPlayerAbility() called with:"
                + " forceUpdate = [" + isNotChangeOrSetEmpty + "]");

        // A comma list of tokens such as dts or h264_1080p, parsed by parseAbilityList.
        String systemAbility = OttSystemConfig.getDeviceSystemMediaAbility();
        YLog.d("OttAbilityManager", "updateAliPlayerAbility systemAbility=" + systemAbility);
        try {
            if (playerAbility == null) {
                playerAbility = AliPlayerFactory.createAliPlayerAbility(OttSystemConfig.getApplicationContext());
            }
        } catch (Exception e) {
            YLog.w("OttAbilityManager", "updateAliPlayerAbility: new AliPlayerAbilityImpl exception=", e);
            playerAbility = null;
            // Without a player object, the raw system list becomes the ability without any
            // intersection.
            mediaAbility = systemAbility;
            return;
        } catch (Throwable e) {
            YLog.w("OttAbilityManager", "updateAliPlayerAbility: new AliPlayerAbilityImpl exception=", e);
            Log.e("OttAbilityManager", "createAliPlayerAbility error", e);
            playerAbility = null;
            mediaAbility = systemAbility;
            return;
        }
        String server = SystemProUtils.getAliPlayerMediaParams();
        // An empty server string never counts as unchanged, so it always leads to a full run.
        if (!TextUtils.isEmpty(server) && server.equals(serverAbility) && !isNotChangeOrSetEmpty) {
            YLog.d("OttAbilityManager", "updateAliPlayerAbility: no change, serverAbility=" + server);
            return;
        }
        // Stored before any setAbility call, so a later call with false skips even if applying
        // this string fails below.
        serverAbility = server;

        // For the Android system player type, the system list is first rewritten into the player's
        // JSON key format and applied, and the server string is applied after it. Failures in
        // either step are ignored.
        if (AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android) {
            try {
                String newSystemAbility = buildNewFormatAbility(systemAbility);
                YLog.d("OttAbilityManager", "updateAliPlayerAbility system player newSystemAbility=" + newSystemAbility);
                if (!TextUtils.isEmpty(newSystemAbility)) {
                    playerAbility.setAbility(newSystemAbility);
                }
            } catch (AliPlayerException e) {
            } catch (Exception e) {
            }
            YLog.d("OttAbilityManager", "updateAliPlayerAbility system player getAbility=" + playerAbility.getAbility());
        }
        if (!TextUtils.isEmpty(server)) {
            try {
                playerAbility.setAbility(server);
            } catch (AliPlayerException e) {
            } catch (Exception e) {
            }
        }

        // Three outcomes: an empty system list clears the cache, an empty player ability falls
        // back to the system list, and otherwise the two are intersected.
        String currentAbility = playerAbility.getAbility();
        if (TextUtils.isEmpty(systemAbility)) {
            YLog.w("OttAbilityManager", "updateAliPlayerAbility() systemAbility is null.");
            mediaAbility = null;
        } else if (TextUtils.isEmpty(currentAbility)) {
            YLog.w("OttAbilityManager", "updateAliPlayerAbility() playerAbility is null.");
            mediaAbility = systemAbility;
        } else {
            try {
                JSONObject abilityJson = new JSONObject(currentAbility);
                String[] systemAbilities = parseAbilityList(systemAbility);
                String[] playerAbilities = convertAbilities(abilityJson);
                String[] intersectAbility = intersectAbilities(systemAbilities, playerAbilities);
                // An empty intersection, or a JSON error caught below, keeps the previous
                // mediaAbility.
                if (intersectAbility != null && intersectAbility.length > 0) {
                    boolean isAutoHLS = false;
                    boolean isDrmAbility = false;

                    // intersectAbilities only emits entries that match dts, dolby, h264/h265 or
                    // panorama, so these flags stay false and AUTO_HLS and drm can only come from
                    // the system list.
                    for (int i = 0; i < intersectAbility.length; i++) {
                        if ("AUTO_HLS".equals(intersectAbility[i])) {
                            isAutoHLS = true;
                        } else if ("drm".equals(intersectAbility[i])) {
                            isDrmAbility = true;
                        }
                    }

                    String joinedAbility = TextUtils.join(",", intersectAbility);
                    boolean isSystemAutoHls = false;
                    boolean isSystemDrm = false;
                    for (int i = 0; i < systemAbilities.length; i++) {
                        if (!isAutoHLS && "AUTO_HLS".equals(systemAbilities[i])) {
                            isSystemAutoHls = true;
                        }
                        if (!isDrmAbility && "drm".equals(systemAbilities[i])) {
                            isSystemDrm = true;
                        }
                    }

                    // Example: system "AUTO_HLS,h264_1080p" and player h264_720p. The player
                    // resolution is lower, so the intersection is "h264_720p", and appending gives
                    // "h264_720p,AUTO_HLS".
                    if (!isAutoHLS && isSystemAutoHls) {
                        joinedAbility = joinedAbility + "," + "AUTO_HLS";
                    }
                    // append drm only when the compliance callback asks for it
                    if (OTTPlayer.getTVComplianceCallback() != null) {
                        if (OTTPlayer.getTVComplianceCallback().isNeedDrmAbility()) {
                            // drm is added only if the system list has it. With no callback, or
                            // when the callback declines, drm never appears.
                            if (!isDrmAbility && isSystemDrm) {
                                joinedAbility = joinedAbility + "," + "drm";
                            }
                        }
                    }
                    mediaAbility = joinedAbility;
                }
            } catch (Exception e) {
                YLog.w("OttAbilityManager", "updateAliPlayerAbility: ", e);
            }
        }
    }

    /**
     * Splits on commas but joins a pan_cubic or pan_normal token with the token that follows, so a
     * panorama entry keeps its size token. Example: "dts,pan_cubic,pansize_4k,,h264_1080p" gives
     * [dts, "pan_cubic,pansize_4k", h264_1080p]. Empty tokens are dropped, and a pan token in last
     * place stays alone. Returns null for empty input or when no tokens remain.
     */
    private String[] parseAbilityList(String ablilityLists) {
        if (TextUtils.isEmpty(ablilityLists)) {
            return null;
        }
        String[] systemAbilities = ablilityLists.split(",");
        List<String> configAblityList = new ArrayList<String>();
        for (int i = 0; i < systemAbilities.length; i++) {
            String tstAbility = null;
            final String item = systemAbilities[i];
            if ("pan_cubic".equalsIgnoreCase(item) && (i + 1) < systemAbilities.length) {
                tstAbility = "pan_cubic," + systemAbilities[i + 1];
                i = i + 1;
                configAblityList.add(tstAbility);
            } else if ("pan_normal".equalsIgnoreCase(item) && (i + 1) < systemAbilities.length) {
                tstAbility = "pan_normal," + systemAbilities[i + 1];
                i = i + 1;
                configAblityList.add(tstAbility);
            } else {
                if (!TextUtils.isEmpty(systemAbilities[i])) {
                    configAblityList.add(systemAbilities[i]);
                }
            }
        }
        if (configAblityList != null && configAblityList.size() > 0) {
            // The toArray call reuses the systemAbilities variable to hold the new array of merged
            // entries.
            configAblityList.toArray(systemAbilities = new String[configAblityList.size()]);
        } else {
            systemAbilities = null;
        }
        return systemAbilities;
    }

    /**
     * Turns the system list into a JSON object keyed by the player's ability names, with values
     * like "enable:1,width:W,height:H". Returns null for empty or unparsable input. Otherwise it
     * returns the JSON text, which is "{}" when no token matches.
     */
    private String buildNewFormatAbility(String systemAbility) {
        if (TextUtils.isEmpty(systemAbility)) {
            YLog.w("OttAbilityManager", "getNewFormatSystemAbility systemAbility=null.");
            return null;
        }
        String[] systemAbilityArray = parseAbilityList(systemAbility);
        if (systemAbilityArray == null) {
            YLog.w("OttAbilityManager", "getNewFormatSystemAbility systemAbilityArray=null, systemAbility=" + systemAbility);
            return null;
        }

        String newFormatAbility = null;
        try {
            JSONObject newAbilityObject = new JSONObject();
            for (int j = 0; j < systemAbilityArray.length; j++) {
                final String modifyAbility = systemAbilityArray[j];
                if (TextUtils.isEmpty(modifyAbility)) {
                    continue;
                }
                if ("dts".equalsIgnoreCase(modifyAbility)) {
                    newAbilityObject.put("hw_audio_dec_dts", "enable:1");
                } else if ("dolby".equalsIgnoreCase(modifyAbility)) {
                    newAbilityObject.put("hw_audio_dec_eac3", "enable:1");
                } else if (modifyAbility.contains("h265") || modifyAbility.contains("s265")
                        || modifyAbility.contains("h264") || modifyAbility.contains("h264")) {
                    // Any resolution below 1080, including 0 when none can be parsed, maps to
                    // 1280x720. Example: "h265_2160p" gives 2160, so the value becomes width 3840
                    // and height 2160.
                    int systemResolution = parseDecodeResolution(modifyAbility);
                    String abilityValue = "enable:1,width:640,height:480";
                    if (systemResolution < 1080) {
                        abilityValue = "enable:1,width:1280,height:720";
                    } else if (systemResolution < 2160) {
                        abilityValue = "enable:1,width:1920,height:1080";
                    } else if (systemResolution >= 2160) {
                        abilityValue = "enable:1,width:3840,height:2160";
                    }

                    // h265 and s265 tokens both land on the h265 key. A later token of the same
                    // codec replaces the earlier value, because put overwrites.
                    if (modifyAbility.contains("265")) {
                        newAbilityObject.put("hw_video_dec_h265", abilityValue);
                    } else {
                        newAbilityObject.put("hw_video_dec_h264", abilityValue);
                    }
                } else if (modifyAbility.contains("pan_cubic") && modifyAbility.contains("pansize_2k")) {
                    newAbilityObject.put("vr_cublic", "enable:1,width:1920,height:1080");
                } else if (modifyAbility.contains("pan_cubic") && modifyAbility.contains("pansize_4k")) {
                    newAbilityObject.put("vr_cublic", "enable:1,width:3840,height:2160");
                } else if (modifyAbility.contains("pan_normal") && modifyAbility.contains("pansize_2k")) {
                    newAbilityObject.put("vr_normal", "enable:1,width:1920,height:1080");
                } else if (modifyAbility.contains("pan_normal") && modifyAbility.contains("pansize_4k")) {
                    newAbilityObject.put("vr_normal", "enable:1,width:3840,height:2160");
                }
            }
            newFormatAbility = newAbilityObject.toString();
        } catch (Exception e) {
            YLog.e("OttAbilityManager", "getNewFormatSystemAbility exception=", e);
        }
        return newFormatAbility;
    }

    /* package */ class AbilityItem {
        /* package */ String ability;
        /* package */ boolean forced;

        /* package */ AbilityItem(String a, boolean f) {
            ability = a;
            forced = f;
        }
    }

    /**
     * Returns null if either list is empty, otherwise an array that may be empty. Output follows
     * the order of the system list, so two system entries of one family can give two results.
     */
    private String[] intersectAbilities(String[] systemAbilities, String[] aliplayerAbilities) {
        String[] intersectAbility = null;
        if (YkAdUtils.isArrayEmpty(systemAbilities) || YkAdUtils.isArrayEmpty(aliplayerAbilities)) {
            YLog.d("OttAbilityManager", "intersectMediaAbility: systemAbility or aliplayerAbility is null.");
            return null;
        }
        ArrayList<String> intersectList = new ArrayList<String>();
        HashMap<String, AbilityItem> hashMap = new HashMap<String, AbilityItem>();
        for (int i = 0; i < aliplayerAbilities.length; i++) {
            String tstAbility = aliplayerAbilities[i];
            if (TextUtils.isEmpty(tstAbility)) {
                continue;
            }
            // Player entries are grouped by the first family name they contain, and a later entry
            // of the same family replaces the earlier one.
            if (tstAbility.contains("h265")) {
                hashMap.put("h265", new AbilityItem(tstAbility, false));
            } else if (tstAbility.contains("h264")) {
                hashMap.put("h264", new AbilityItem(tstAbility, false));
            } else if (tstAbility.contains("dts")) {
                hashMap.put("dts", new AbilityItem(tstAbility, false));
            } else if (tstAbility.contains("dolby")) {
                hashMap.put("dolby", new AbilityItem(tstAbility, false));
            } else if (tstAbility.contains("pan_cubic")) {
                hashMap.put("pan_cubic", new AbilityItem(tstAbility, false));
            } else if (tstAbility.contains("pan_normal")) {
                hashMap.put("pan_normal", new AbilityItem(tstAbility, false));
            }

        }

        for (int j = 0; j < systemAbilities.length; j++) {
            String systemItem = systemAbilities[j];
            if (TextUtils.isEmpty(systemItem)) {
                continue;
            }
            if (hashMap.containsKey("dts") && systemItem.contains("dts")) {
                if (hashMap.get("dts") != null) {
                    intersectList.add(((AbilityItem) hashMap.get("dts")).ability);
                }
            } else if (hashMap.containsKey("dolby") && systemItem.contains("dolby")) {
                if (hashMap.get("dolby") != null) {
                    intersectList.add(((AbilityItem) hashMap.get("dolby")).ability);
                }
            } else if (hashMap.containsKey("h265") && (systemItem.contains("h265") || systemItem.contains("s265"))) {
                if (hashMap.get("h265") != null) {
                    int systemHevcResolution = parseDecodeResolution(systemItem);
                    int playerHevcResolution = parseDecodeResolution(((AbilityItem) hashMap.get("h265")).ability);
                    // If either side has no parsable resolution (0), that codec is left out.
                    // Otherwise the entry with the lower resolution is kept: for system h265_2160p
                    // against player h265_60_1080p, 2160 > 1080, so the player entry is kept.
                    if (systemHevcResolution != 0 && playerHevcResolution != 0) {
                        if (systemHevcResolution <= playerHevcResolution) {
                            intersectList.add(systemItem);
                        } else {
                            intersectList.add(((AbilityItem) hashMap.get("h265")).ability);
                        }
                    }
                }
            } else if (hashMap.containsKey("h264") &&
                    (systemItem.contains("h264") || systemItem.contains("s264"))) {
                if (hashMap.get("h264") != null) {
                    int systemAvcResolution = parseDecodeResolution(systemItem);
                    int playerAvcResolution = parseDecodeResolution(((AbilityItem) hashMap.get("h264")).ability);
                    if (systemAvcResolution != 0 && playerAvcResolution != 0) {
                        if (systemAvcResolution <= playerAvcResolution) {
                            intersectList.add(systemItem);
                        } else {
                            intersectList.add(((AbilityItem) hashMap.get("h264")).ability);
                        }
                    }
                }
            } else if (hashMap.containsKey("pan_cubic") &&
                    (systemItem.contains("pan_cubic") || systemItem.contains("pan_cubic"))) {
                if (hashMap.get("pan_cubic") != null) {
                    String cubicAbility = ((AbilityItem) hashMap.get("pan_cubic")).ability;
                    if (!TextUtils.isEmpty(cubicAbility)) {
                        // A 2k player entry wins over any sized system entry, and a 4k player
                        // entry yields the system entry. A system entry with neither pansize token
                        // contributes nothing.
                        if (cubicAbility.contains("pansize_2k") &&
                                (systemItem.contains("pansize_2k") || systemItem.contains("pansize_4k"))) {
                            intersectList.add(((AbilityItem) hashMap.get("pan_cubic")).ability);
                        } else if (cubicAbility.contains("pansize_4k") &&
                                (systemItem.contains("pansize_2k") || systemItem.contains("pansize_4k"))) {
                            intersectList.add(systemItem);
                        }
                    }
                }
            } else if (hashMap.containsKey("pan_normal") &&
                    (systemItem.contains("pan_normal") || systemItem.contains("pan_normal"))) {
                if (hashMap.get("pan_normal") != null) {
                    String normalAbility = ((AbilityItem) hashMap.get("pan_normal")).ability;
                    if (!TextUtils.isEmpty(normalAbility)) {
                        if (normalAbility.contains("pansize_2k") &&
                                (systemItem.contains("pansize_2k") || systemItem.contains("pansize_4k"))) {
                            intersectList.add(((AbilityItem) hashMap.get("pan_normal")).ability);
                        } else if (normalAbility.contains("pansize_4k") &&
                                (systemItem.contains("pansize_2k") || systemItem.contains("pansize_4k"))) {
                            intersectList.add(systemItem);
                        }
                    }
                }
            }
        }
        if (hashMap != null) {
            hashMap.clear();
        }
        intersectAbility = intersectList.toArray(new String[0]);
        return intersectAbility;
    }

    /**
     * abilityJson是从播放器获取到的Ability，输出的是按能力映射表转换后的能力名称集合
     */
    private String[] convertAbilities(JSONObject abilityJson) {
        if (abilityJson == null) {
            YLog.w("OttAbilityManager", "getConvertedMediaAbility: abilityJson is null.");
            return null;
        }
        Map<String, String> hashMap = new HashMap<String, String>();
        // The map from MediaAbilityKeys links each player key to an ability name. The local map is
        // keyed by that name, so keys sharing a name build on or overwrite one another.
        for (Map.Entry<String, String> item : MediaAbilityKeys.getAbilityKeyMap().entrySet()) {
            String itemKey = item.getKey();
            String itemValue = item.getValue();
            if (!TextUtils.isEmpty(itemKey)) {
                String extString = abilityJson.optString(itemKey, "");
                com.yunos.tv.player.data.AbilityExtInfo extInfo = new com.yunos.tv.player.data.AbilityExtInfo(extString);
                // A key is used only when the AbilityExtInfo parsed from its JSON value reports a
                // non-zero status. A missing key is read as "".
                if (extInfo.getStatus() != 0) {
                    if ("hw_audio_dec_dts".equals(itemKey) || "sw_audio_dec_dts".equals(itemKey)) {
                        // Audio keys add their name with no suffix.
                        hashMap.put(itemValue, itemValue);
                    }
                    if ("hw_audio_dec_ac3".equals(itemKey) || "hw_audio_dec_eac3".equals(itemKey) ||
                            "sw_audio_dec_ac3".equals(itemKey) || "sw_audio_dec_eac3".equals(itemKey)) {
                        hashMap.put(itemValue, itemValue);
                    }
                    if ("hw_video_dec_h264".equals(itemKey) || "sw_video_dec_h264".equals(itemKey) ||
                            "hw_video_dec_h265".equals(itemKey) || "sw_video_dec_h265".equals(itemKey)) {
                        // The earlier value under the same name is read back so related keys
                        // combine. _60 is added when this key reports 60 fps or more, or when the
                        // earlier value ends with _60. The resolution suffix comes from the width
                        // band and never drops below an earlier parsed resolution within that
                        // band. Example with name N: width 1920 at 30 fps gives "N_1080p"; a later
                        // key with width 3840 at 60 fps then gives "N_60_4k2k".
                        String abilityV = null;
                        if (hashMap.containsKey(itemValue)) {
                            abilityV = hashMap.get(itemValue);
                        }
                        int decodeResoultion = parseDecodeResolution(abilityV);

                        String decodeFps = itemValue;
                        if ((extInfo.getFps() < 60) && (abilityV == null || !abilityV.endsWith("_60"))) {
                            decodeFps = itemValue;
                        } else {
                            decodeFps = itemValue + "_" + "60";
                        }

                        String abilityV2 = "_480p";
                        if (extInfo.getWidth() >= 640 && extInfo.getWidth() < 1280) {
                            if (decodeResoultion > 480) {
                                abilityV2 = "_" + decodeResoultion + "p";
                            } else {
                                abilityV2 = "_" + "480p";
                            }
                        } else if (extInfo.getWidth() >= 1280 && extInfo.getWidth() < 1920) {
                            if (decodeResoultion > 720) {
                                abilityV2 = "_" + decodeResoultion + "p";
                            } else {
                                abilityV2 = "_" + "720p";
                            }
                        } else if (extInfo.getWidth() >= 1920 && extInfo.getWidth() < 3840) {
                            if (decodeResoultion > 1080) {
                                abilityV2 = "_" + decodeResoultion + "p";
                            } else {
                                abilityV2 = "_" + "1080p";
                            }
                        } else if (extInfo.getWidth() >= 3840 && extInfo.getWidth() < 7680) {
                            abilityV2 = "_" + "4k2k";
                        }
                        // Once an earlier value holds _4k2k, it is kept whatever this key's width
                        // is.
                        if (abilityV != null && abilityV.contains("_4k2k")) {
                            abilityV2 = "_" + "4k2k";
                        }
                        hashMap.put(itemValue, decodeFps + abilityV2);
                    }

                    // Widths 1920–3839 give name_2k unless an earlier value already has _4k.
                    // Widths 3840–7679 give name_4k, and other widths leave the earlier value.
                    if ("vr_normal".equals(itemKey) || "vr_cublic".equals(itemKey)) {
                        String abilityV = null;
                        if (hashMap.containsKey(itemValue)) {
                            abilityV = hashMap.get(itemValue);
                        }
                        if (extInfo.getWidth() >= 1920 && extInfo.getWidth() < 3840) {
                            if (TextUtils.isEmpty(abilityV) || !abilityV.contains("_4k")) {
                                hashMap.put(itemValue, itemValue + "_2k");
                            } else {
                                hashMap.put(itemValue, abilityV);
                            }
                        } else if (extInfo.getWidth() >= 3840 && extInfo.getWidth() < 7680) {
                            hashMap.put(itemValue, itemValue + "_4k");
                        }
                    }
                }
            }
        }
        // HashMap iteration order is unspecified, so the order of names in the result can vary.
        return hashMap.values().toArray(new String[hashMap.size()]);
    }

    /**
     * Scans the parts between underscores and returns the first number that comes before a 'p'. A
     * part containing 2k or 4k gives 2160. Anything else gives 0, and the scan stops at the first
     * empty part. Examples: "h264_60_720p" gives 720, "h265_4k2k" gives 2160, "dolby" gives 0
     * because it has no underscore.
     */
    private int parseDecodeResolution(String abilityValue) {
        int decodeResoultion = 0;
        if (!TextUtils.isEmpty(abilityValue) && abilityValue.contains("_")) {
            try {
                String[] vals = abilityValue.split("_");
                for (int i = 0; i < vals.length; i++) {
                    final String val = vals[i];
                    if (TextUtils.isEmpty(val)) {
                        break;
                    }
                    if (val.contains("p")) {
                        String decode = val.substring(0, val.indexOf("p"));
                        if (!TextUtils.isEmpty(decode) && TextUtils.isDigitsOnly(decode)) {
                            decodeResoultion = Integer.parseInt(decode);
                            break;
                        }
                    } else if (val.contains("2k") || val.contains("4k")) {
                        decodeResoultion = 2160;
                        break;
                    }
                }
            } catch (Exception e) {
                YLog.w("OttAbilityManager", "getDecodeAbilityValue: ", e);
            }
        }
        return decodeResoultion;
    }

    /**
     * 获取能力适配
     */
    public static IAbilityAdapter getAbilityAdapter(final Context context) {
        // Built once. Only the context from the first call is captured, and later contexts are
        // ignored.
        if (abilityAdapter == null) {
            abilityAdapter = new IAbilityAdapter() {

                @Override
                public String getAbility() {
                    String ability = null;
                    try {
                        // Reads the singleton's cache, which may trigger updateAbility. Any
                        // exception from that turns into a null result.
                        ability = OttAbilityManager.getInstance().getMediaAbility();
                    } catch (Exception e) {
                        YLog.d("OttAbilityManager", "getAbilityAdapter-->getAbility exception" + e);
                    }
                    return ability;
                }

                @Override
                public void setAbility(String ability) {
                    // Builds the shared player object from the captured context if needed. If that
                    // fails, the ability is dropped without notice. This path never refreshes
                    // mediaAbility, and exceptions other than AliPlayerException reach the caller.
                    if (playerAbility == null) {
                        createAbilityPlayer(context);
                    }
                    if (playerAbility != null) {
                        try {
                            playerAbility.setAbility(ability);
                        } catch (AliPlayerException e) {
                            YLog.e("OttAbilityManager", "setAbility error!", e);
                        }
                    }
                }
            };
        }
        return abilityAdapter;
    }

    /**
     * Uses the caller's context, while the singleton paths use the application context. Any
     * failure leaves the player object null.
     */
    private static void createAbilityPlayer(Context context) {
        if (playerAbility == null) {
            try {
                playerAbility = AliPlayerFactory.createAliPlayerAbility(context);
            } catch (Exception e) {
                YLog.e("OttAbilityManager", "createAliPlayerAbility error!", e);
                playerAbility = null;
            } catch (Throwable e) {
                YLog.w("OttAbilityManager", "createAliPlayerAbility exception=", e);
                Log.e("OttAbilityManager", "createAliPlayerAbility error", e);
                playerAbility = null;
            }
        }
    }
}
