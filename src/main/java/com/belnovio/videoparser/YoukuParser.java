package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukuParser extends YoukuBaseParser {
	private static final Long timeOffset = 0L;
	private static final String macAddress;
	public static String userAgent2 = "Youku HD;4.6.5;Android;4.4.4;MI PAD";

    static {
		macAddress = VideoParserBase.generateRandomMac();
	}

    @Override
	protected final void loadStreamUrls(ParseContext parseContext, JSONObject jsonObject, HashMap out) {
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("http://a.play.api.3g.youku.com");

            String appKey = "";

            appKey = "YOUR_APP_SECRET";
            String t = String.valueOf(System.currentTimeMillis() / 1000 + timeOffset);
            // request signature: md5 of method, path, timestamp and app secret
            String s = VideoParserBase.md5Hex("GET:" + "/common/v3/play" + ":" + t + ":" + appKey);
            StringBuilder inner = new StringBuilder();
            inner.append("/common/v3/play").append("?");
            inner.append("_t_=").append(t);
            inner.append("&e=md5");
            inner.append("&_s_=").append(s);
            sb.append(inner.toString());
            sb.append("&point=1");
            if(!Utility.stringIsEmpty(parseContext.encodedVideoId))
                sb.append("&id=").append(parseContext.encodedVideoId);
            else
                sb.append("&id=").append(parseContext.showIdEn);
            sb.append("&local_time=").append(String.valueOf(System.currentTimeMillis() / 1000));
            sb.append("&local_vid=").append(parseContext.encodedVideoId);
            sb.append("&format=1,5,6,7,8");
            sb.append("&did=").append(parseContext.requestId);
            sb.append("&ctype=20&language=default&audiolang=1&local_point=0");
            sb.append("&pid=YOUR_PID");
            sb.append("&guid=").append(parseContext.sessionId);
            sb.append("&mac=").append(macAddress);
            sb.append("&imei=&ver=5.3.1&network=WIFI");

            String req = sb.toString();

            JSONObject _o2 = new JSONObject(this.getHttpHelper().fetchUrl(req));
            String _data = _o2.optString("data");

            String decryptKey = "YOUR_AES_KEY_16B";
            _data = AesUtil.decryptNoPadding(_data, decryptKey);
            JSONObject _jsonData = new JSONObject(_data);
            if(_jsonData.optString("trial_str").length() > 0)
                parseContext.payRequired = true;
            JSONObject _jsonTmp = _jsonData.optJSONObject("sid_data");
            if(_jsonTmp != null) {
                parseContext.security = new SidInfo(this);
                parseContext.security.token = _jsonTmp.optString("token");
                parseContext.security.oip = _jsonTmp.optString("oip");
                parseContext.security.sid = _jsonTmp.optString("sid");
            }
            JSONObject _jsonResults = _jsonData.optJSONObject("results");
            JSONArray _jsonArray = _jsonResults.optJSONArray("m3u8_flv");
            if(_jsonArray != null && _jsonArray.length() > 0) {
                String _jsonUrl = _jsonArray.getJSONObject(0).optString("url");
                if(!Utility.stringIsEmpty(_jsonUrl))
                    parseContext.extras.put("flv", _jsonUrl);
            }
            _jsonArray = _jsonResults.optJSONArray("m3u8_mp4");
            if(_jsonArray != null && _jsonArray.length() > 0) {
                String _jsonUrl = _jsonArray.getJSONObject(0).optString("url");
                if(!Utility.stringIsEmpty(_jsonUrl))
                    parseContext.extras.put("mp4", _jsonUrl);
            }
            _jsonArray = _jsonResults.optJSONArray("m3u8_hd");
            if(_jsonArray != null && _jsonArray.length() > 0) {
                String _jsonUrl = _jsonArray.getJSONObject(0).optString("url");
                if(!Utility.stringIsEmpty(_jsonUrl))
                    parseContext.extras.put("hd2", _jsonUrl);
            }

            if(parseContext != null && parseContext.definitions != null && parseContext.security != null) {
                for(VideoDefinition i : (List<VideoDefinition>) parseContext.definitions) {
                    String _url = "";
                    if (i == VideoDefinition.VideoDefinition_SD) {
                        _url = buildStreamUrl(parseContext, "flv", jsonObject);
                        if(!Utility.stringIsEmpty(_url))
                            out.put(i, _url);
                    } else if(i == VideoDefinition.VideoDefinition_HD) {
                        _url = buildStreamUrl(parseContext, "mp4", jsonObject);
                        if(!Utility.stringIsEmpty(_url))
                            out.put(i, _url);
                    } else if(i == VideoDefinition.VideoDefinition_HD2) {
                        _url = buildStreamUrl(parseContext, "hd2", jsonObject);
                        if(!Utility.stringIsEmpty(_url))
                            out.put(i, _url);
                    } else if(i == VideoDefinition.VideoDefinition_1080P) {
                        _url = buildStreamUrl(parseContext, "hd3", jsonObject);
                        if(!Utility.stringIsEmpty(_url))
                            out.put(i, _url);
                    }
                }
            }
        } catch(ParserException ee) { ee.printStackTrace(); }
        catch(JSONException ee) { ee.printStackTrace(); }
        catch(NullPointerException ee) { ee.printStackTrace(); }
        catch(Throwable ee) { ee.printStackTrace(); }

        if(out.size() == 0) {
            if (parseContext.locked)
                throw new ParserException(6, "need subscript");
            else if(parseContext.resolved)
                throw new ParserException(6, "copyright expired");
            else if(parseContext.payRequired)
                throw new ParserException(6, "vip play");
            throw new ParserException(6, "parseEncryptUrl result null");
        }
    }

    @Override
	protected final void parseVideoUrls(String src, ParseContext parseContext, HashMap out) {

        if(parseContext == null || parseContext.definitions == null) throw new ParserException(8, "can not find video id");
        JSONObject jsonObject = loadVideoJson(src);
        try {
            if (jsonObject != null) {
                jsonObject.put("src", src);

                try {
                    loadStreamUrls(parseContext, jsonObject, out);
                } catch (ParserException ee) {
                    super.loadStreamUrls(parseContext, jsonObject, out);
                }

                if (out.size() == 0) {
                    super.loadStreamUrls(parseContext, jsonObject, out);
                }
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

    public YoukuParser() {
        getHttpHelper().setUserAgent(userAgent2);
    }
}
