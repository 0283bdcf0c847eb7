/*
 * Holds one playable source: a definition level, a stream URL, a string map of extra attributes
 * and an in-memory context map. setData fills it from a parse result, and typed getters read
 * values back out of the extra map. toJson writes vd, url and the extras, and rewrites the
 * JSON-encoded httpHeader entry as header lines; originalUrl and contextInfo are never written.
 */
package com.belnovio.android.player;

import android.os.Build;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlaySource {
    /**
     * Stays null until setData or putExtraInfo first creates or adopts a map, so every reader
     * checks for null.
     */
    public Map<String, String> extraInfo;
    public int vd;
    public String url;

    public String originalUrl;

    public Map<String, Object> contextInfo; // 设置用于播放时使用的数据，只保存在内存中不做持久化

    public void setData(IParseResult parseResult) {
        this.vd = VideoDefinition.intValue(parseResult.getDefine());
        this.url = parseResult.getVideoUrl();
        // Keeps the URL as loaded, so later reassignments of url leave it unchanged.
        originalUrl = url;
        // On the first load the field keeps the parse result's map object itself, so later puts
        // write into that object; on later loads its entries are merged in and overwrite keys of
        // the same name.
        if (extraInfo == null) {
            extraInfo = parseResult.getExtraInfo();
        } else {
            extraInfo.putAll(parseResult.getExtraInfo());
        }
    }

    public String getExtraValue(String key) {
        if(this.extraInfo != null){
            return extraInfo.get(key);
        }
        return null;
    }

    public void putExtraInfo(String key, String value){
        if(extraInfo == null) extraInfo = new HashMap<String, String>();
        extraInfo.put(key, value);
    }

    public Map<String, String> getExInfo() {
        return extraInfo;
    }

    public Map<String, String> getHttpHeader() {
        // The header is stored as a JSON object string, such as {"Referer":"x"}, and is converted
        // back into a map here.
        if (extraInfo != null && extraInfo.containsKey("httpHeader")) {
            return JsonUtil.toMap(JsonUtil.getJsonObject(extraInfo.get("httpHeader")));
        }
        return null;
    }

    public Object getContextValue(String key) {
        return contextInfo != null ? contextInfo.get(key) : null;
    }

    public void putContextInfo(String key, Object value) {
        if (contextInfo == null) contextInfo = new HashMap<String, Object>();
        contextInfo.put(key, value);
    }

    public int getPlayerType(){
        return Utility.parseInt(getExtraValue("playerType"));
    }
    
    public int getStereoType(){
        return Utility.parseInt(getExtraValue("stereoType"));
    }

    public boolean isVR() {
        // True only on API level 14 or later and when the playerType extra parses to
        // TYPE_SYSTEM_PLAYER_VR (3).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getPlayerType() == PlayerConst.TYPE_SYSTEM_PLAYER_VR;
    }
    
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("vd", vd);
            result.put("url", url);
            if(extraInfo != null && !extraInfo.isEmpty()){
                JSONObject exinfo = new JSONObject();
                for(Map.Entry<String, String> entry : extraInfo.entrySet()){
                    // Entries with an empty key or value are dropped, so the written extraInfo
                    // object can be empty even when the map was not.
                    if(Utility.stringIsEmpty(entry.getKey()) || Utility.stringIsEmpty(entry.getValue())) continue;
                    if("httpHeader".equals(entry.getKey())){
                        Map<String, String> headers = JsonUtil.toMap(JsonUtil.getJsonObject(entry.getValue()));
                        String strheader = "";
                        if(headers != null && headers.size() > 0){
                            for(Map.Entry<String, String> head : headers.entrySet()){
                                // For example, {"Referer":"a","UA":"b"} becomes Referer:a CRLF
                                // UA:b CRLF, in the map's iteration order; an empty header map
                                // leaves the key out.
                                strheader = strheader +head.getKey() + ":" + head.getValue() + "\r\n";
                            }
                        }
                        if(!Utility.stringIsEmpty(strheader)){
                            exinfo.put("httpHeader", strheader);
                        }
                        continue;
                    }
                    exinfo.put(entry.getKey(), entry.getValue());
                }
                result.put("extraInfo", exinfo);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the object built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return result;
     }
    
}
