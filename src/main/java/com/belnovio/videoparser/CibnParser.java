package com.belnovio.videoparser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CibnParser extends ParserHelper {

    public String deviceId;
    public String ouid;
    public String brand;
    public String mac;
    public String networkType;

    public CibnParser() {
        this.deviceId = "6d632956849224eb5a407162f135a0ca";
        this.ouid = "test_udid_for_player_demo";
        this.brand = "MI";
        this.mac = "";
        this.networkType = "";
        this.deviceId = UUID.randomUUID().toString().trim().replaceAll("-", "");
        try {
            this.brand = URLEncoder.encode(Build.BRAND, "utf-8");
            this.mac = URLEncoder.encode(VideoParserBase.generateRandomMac(), "utf-8");
            ConnectivityManager _cm = (ConnectivityManager)Utility.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            this.networkType = _cm.getActiveNetworkInfo().getTypeName();
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
    }

    protected final HashMap fetchPlayUrls(ParseContext parseContext, String src) {
        HashMap out = new HashMap();
        JSONObject jsonObject = null, jsonNode = null;
        JSONArray jsonArray = null;
        String sidParams = "";
        try {
            jsonObject = fetchPlayInfo(parseContext);
        } catch (ParserException ee) {
            ee.printStackTrace();
        }
        if (jsonObject != null) {
            sidParams = buildSidParams(src, parseContext, jsonObject);
            if (Utility.stringIsEmpty(sidParams)) throw new ParserException(6, "sid params is null");
            JSONObject _jsonResults = jsonObject.optJSONObject("results");
            if(_jsonResults == null) return out;
            jsonArray = _jsonResults.optJSONArray("m3u8");
            String _url = "";
            if(jsonArray != null) {
                jsonNode = jsonArray.optJSONObject(0);
                if(jsonNode != null) {
                    _url = jsonNode.optString("url");
                    if(!Utility.stringIsEmpty(_url)) {
                        _url += sidParams;
                        if (VideoParserBase.isUrlReachable(_url))
                            out.put(VideoDefinition.VideoDefinition_SD, _url);
                    }
                }
            }
            jsonArray = _jsonResults.optJSONArray("m3u8_mp4");
            _url = "";
            if(jsonArray != null) {
                jsonNode = jsonArray.optJSONObject(0);
                if(jsonNode != null) {
                    _url = jsonNode.optString("url");
                    if(!Utility.stringIsEmpty(_url)) {
                        _url += sidParams;
                        if(VideoParserBase.isUrlReachable(_url))
                            out.put(VideoDefinition.VideoDefinition_HD, _url);
                    }
                }
            }
            jsonArray = _jsonResults.optJSONArray("m3u8_hd");
            _url = "";
            if(jsonArray != null) {
                jsonNode = jsonArray.optJSONObject(0);
                if(jsonNode != null) {
                    _url = jsonNode.optString("url");
                    if(!Utility.stringIsEmpty(_url)) {
                        _url += sidParams;
                        if(VideoParserBase.isUrlReachable(_url))
                            out.put(VideoDefinition.VideoDefinition_HD2, _url);
                    }
                }

            }
        }
        return out;
    }

    private String buildSidParams(String src, ParseContext parseContext, JSONObject jsonObject) {
        StringBuilder _urlBuilder = null;
        SidInfo _sidInfo = new SidInfo(this);
        JSONObject _obj = jsonObject.optJSONObject("sid_data");
        if(_obj != null) {
            _sidInfo.sid = _obj.optString("sid");
            _sidInfo.token = _obj.optString("token");
            _sidInfo.oip = _obj.optString("oip");
        }
        String ykss = "";
        if(!Utility.stringIsEmpty(_sidInfo.sid) && !Utility.stringIsEmpty(_sidInfo.token) && !Utility.stringIsEmpty(_sidInfo.oip)) {
            String _ep = "";
            String deviceKey = "YOUR_EP_KEY_16CH";
            if(!Utility.stringIsEmpty(deviceKey)) {
                _ep = aesEncrypt(_sidInfo.sid + "_" + parseContext.encodedVideoId + "_" + _sidInfo.token, deviceKey);
                try {
                    _ep = URLEncoder.encode(_ep, "utf-8");
                } catch(UnsupportedEncodingException ee) { ee.printStackTrace(); }
                catch(Exception ee) { ee.printStackTrace(); }
            }
            if(Utility.stringIsEmpty(_ep)) {
                throw new ParserException(6, "ep is null");
            }
            _urlBuilder = new StringBuilder();
            _urlBuilder.append("&ctype=30");
            _urlBuilder.append("&sid=").append(URLEncoder.encode(_sidInfo.sid));
            _urlBuilder.append("&token=").append(URLEncoder.encode(_sidInfo.token));
            _urlBuilder.append("&ev=1");
            _urlBuilder.append("&oip=").append(URLEncoder.encode(_sidInfo.oip));
            _urlBuilder.append("&did=").append(this.deviceId);
            _urlBuilder.append("&ep=").append(_ep);
            ykss = _urlBuilder.toString();

            String extra = getYkssParam(parseContext, src);
            if(!Utility.stringIsEmpty(extra))
                ykss += "&ykss=" + extra;
        }

        return ykss;
    }

    private JSONObject fetchPlayInfo(ParseContext parseContext) {
        StringBuilder _urlBuilder = null;
        String _apiUrl = "", _html = "";
        JSONObject jsonObject = null;

        if(Utility.stringIsEmpty(parseContext.encodedVideoId)) throw new ParserException(8, "info.videoid2 is null");
        _urlBuilder = new StringBuilder();
        _urlBuilder.append("http://cibn.api.3g.cp31.ott.cibntv.net/v3/common/h265/play?");
        _urlBuilder.append("id=").append(parseContext.encodedVideoId);
        _urlBuilder.append("&format=1,5,6,7,8,9");
        _urlBuilder.append("&point=1");
        _urlBuilder.append("&language=default");
        _urlBuilder.append("&cl=0");
        _urlBuilder.append("&site=1");
        _urlBuilder.append("&position=7");
        _urlBuilder.append("&is_fullscreen=1");
        _urlBuilder.append("&player_type=tvdevice");
        _urlBuilder.append("&device_type=tv");
        _urlBuilder.append("&device_brand=").append(this.brand);
        _urlBuilder.append("&aw=a");
        _urlBuilder.append("&rst=m3u8");
        _urlBuilder.append("&version=1.0");
        _urlBuilder.append("&ctype=30");
        _urlBuilder.append("&hd3_limit=1");
        _urlBuilder.append("&streamcoding=h265");
        _urlBuilder.append("&dq=hd2");
        _urlBuilder.append("&network=").append(this.networkType);
        _urlBuilder.append("&ver=4.1.5.A");
        _urlBuilder.append("&mac=").append(this.mac);
        _urlBuilder.append("&guid=").append(this.deviceId);
        _urlBuilder.append("&did=").append(this.deviceId);
        _urlBuilder.append("&ngdid=").append(UUID.randomUUID().toString().trim().replaceAll("-", ""));
        _urlBuilder.append("&ouid=").append(this.ouid);
        // session id: digest of the compact timestamp, video id and device id
        String _s = "";
        _s = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
        _s = _s.replace("-","").replace("-","").replace(":","").replace(":","").replace(" ","");
        _s = _s.substring(2) + "000";
        _s = digestShort(_s + parseContext.encodedVideoId + this.deviceId);
        _urlBuilder.append("&sessionid=").append(_s);

        _urlBuilder.append("&pid=YOUR_CIBN_PID");
        _urlBuilder.append("&ppid=YOUR_CIBN_PPID");

        _apiUrl = _urlBuilder.toString();
        if (Utility.stringIsEmpty(_apiUrl)) throw new ParserException(9, "can not get api url");

        _html = this.getHttpHelper().fetchUrl(_apiUrl);
        try {
            jsonObject = new JSONObject(_html);
        } catch(JSONException ee) { ee.printStackTrace(); }
        return jsonObject;
    }
}
