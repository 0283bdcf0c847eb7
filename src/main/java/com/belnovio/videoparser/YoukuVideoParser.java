package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YoukuVideoParser extends AcFunVideoParser
{
    protected final void fetchYoukuStreams(YoukuVideoInfo request, HashMap hashMap)
    {
        YoukuSidData sidData = new YoukuSidData(this);
        if(Utility.stringIsEmpty(request.videoId))
            throw new ParserException(9, "sourceId is null");
        if(Utility.stringIsEmpty(request.sign))
            throw new ParserException(9, "sign is null");
        String parameter = "http://play.youku.com/partner/get.json?cid=%s&vid=%s&ct=86&sign=%s";
        String ret = String.format(parameter, new Object[] {request.clientId, request.videoId, request.sign});
        String str = getHttpHelper().fetchUrl(ret);
        if(Utility.stringIsEmpty(str)){
        } else {
            try{
                JSONObject firstJS = new JSONObject(str);
                JSONObject dataJS = firstJS.optJSONObject("data");
                if(dataJS != null){
                    JSONObject jsonSecurity = dataJS.optJSONObject("security");
                    if(jsonSecurity != null){
                        ret = jsonSecurity.optString("");
                        if(!Utility.stringIsEmpty(ret))
                        {
                            sidData.securityValue = ret;
                        }
                        ret = jsonSecurity.optString("encrypt_string");
                        parameter = new String(Rc4Cipher.crypt(Base64.decode(ret, Base64.DEFAULT), ""));
                        sidData.encryptHead = parameter.split("")[0];
                        sidData.encryptTail = parameter.split("")[1];
                        request.sidData = sidData;
                    }
                    JSONArray jsonArray = dataJS.optJSONArray("stream");
                    if(jsonArray != null && jsonArray.length() > 0)
                    {
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsObject = jsonArray.optJSONObject(i);
                            if(jsObject == null)
                                continue;
                            ret = jsObject.optString("stream_type");
                            if(Utility.stringIsEmpty(ret))
                                continue;
                            if(ret.equals("") || ret.equals(""))
                                request.definitions.add(VideoDefinition.VideoDefinition_SD);
                            else
                            if(ret.equals(""))
                                request.definitions.add(VideoDefinition.VideoDefinition_HD);
                            else
                            if(ret.equals(""))
                                request.definitions.add(VideoDefinition.VideoDefinition_HD2);
                            else
                            if(ret.equals(""))
                                request.definitions.add(VideoDefinition.VideoDefinition_1080P);
                        }

                    }
                }
            }catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        if(request.definitions == null)
            throw new ParserException(6, "");
        if(Utility.stringIsEmpty(request.sidData.encryptHead) || Utility.stringIsEmpty(request.sidData.securityValue) || Utility.stringIsEmpty(request.sidData.encryptTail))
            throw new ParserException(6, "YoukuSidData is null");
        parameter = Base64.encodeToString(Rc4Cipher.crypt(((request.sidData.encryptHead + "") + request.videoId + "" + request.sidData.encryptTail).getBytes(), ""), Base64.DEFAULT);
        String ep = "";
        try {
            ep = URLEncoder.encode(parameter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(Utility.stringIsEmpty(ep))
            throw new ParserException(6, "ep is null");
        for(VideoDefinition definition : (List<VideoDefinition>) request.definitions)
        {
            if(definition == VideoDefinition.VideoDefinition_SD)
                hashMap.put(definition, String.format("", new Object[] {
request.videoId, "", ep, request.sidData.encryptHead, request.sidData.encryptTail, request.sidData.securityValue
}));
            else
            if(definition == VideoDefinition.VideoDefinition_HD)
                hashMap.put(definition, String.format("", new Object[] {
request.videoId, "", ep, request.sidData.encryptHead, request.sidData.encryptTail, request.sidData.securityValue
}));
            else
            if(definition == VideoDefinition.VideoDefinition_HD2)
                hashMap.put(definition, String.format("", new Object[] {
request.videoId, "", ep, request.sidData.encryptHead, request.sidData.encryptTail, request.sidData.securityValue
}));
            else
            if(definition == VideoDefinition.VideoDefinition_1080P)
                hashMap.put(definition, String.format("", new Object[] {
request.videoId, "", ep, request.sidData.encryptHead, request.sidData.encryptTail, request.sidData.securityValue
}));
        }

    }

    private static String rc4Decrypt(String key, String data) {
        byte[] res = new byte[data.length()];
        // 初始化状态数组
        int[] lookUp = new int[256];
        for (int i = 0; i < 256; i++) {
            lookUp[i] = i;
        }

        int i = 0;
        int j = 0;
        int temp = 0;

        // RC4初始化
        for (i = 0; i < 256; i++) {
            j = (j + lookUp[i]
                    + key.charAt(i % key.length())) % 256;

            temp = lookUp[i];
            lookUp[i] = lookUp[j];
            lookUp[j] = temp;
        }
        i = 0;
        j = 0;
        for (int x = 0; x < data.length(); x++) {
            i++;
            i %= 256;
            j += lookUp[i];
            j %= 256;

            // 生成密钥
            temp = lookUp[i];
            lookUp[i] = lookUp[j];
            lookUp[j] = temp;
            res[x] = (byte) (data.charAt(x) ^ (lookUp[(lookUp[i] + lookUp[j]) % 256]));
        }
        return new String(res);
    }

    public String urlFormat = "";
    public String rc4Key = "";
    public static final String infoUrlTemplate = "http://aauth-vod.cn-beijing.aliyuncs.com/acfun/web?vid=%s&ct=85&ev=2&sign=%s&time=" + System.currentTimeMillis();
    public static final HashMap streamTypes = new HashMap();
    public static final HashMap fallbackTypes = new HashMap();
    static{
        streamTypes.put("", VideoDefinition.VideoDefinition_SD);
        streamTypes.put("", VideoDefinition.VideoDefinition_HD);
        streamTypes.put("", VideoDefinition.VideoDefinition_HD2);
        streamTypes.put("", VideoDefinition.VideoDefinition_1080P);
        streamTypes.put("", VideoDefinition.VideoDefinition_SD);
        streamTypes.put("", VideoDefinition.VideoDefinition_HD);
        streamTypes.put("", VideoDefinition.VideoDefinition_HD2);
        streamTypes.put("", VideoDefinition.VideoDefinition_720P);
        streamTypes.put("", VideoDefinition.VideoDefinition_1080P);

        fallbackTypes.put("", VideoDefinition.VideoDefinition_SD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_SD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_HD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_HD2);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_1080P);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_SD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_SD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_HD);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_HD2);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_720P);
        fallbackTypes.put("", VideoDefinition.VideoDefinition_1080P);
    }

    public YoukuVideoParser(){

    }

    public YoukuVideoParser(String url, String rc4Key) {
        this.urlFormat = url;
        this.rc4Key = rc4Key;
    }

    public YoukuVideoParser(String url) {
        this.urlFormat = url;
    }

    public final void fetchStreams(YoukuVideoInfo request, HashMap resultMap) {
        if(Utility.stringIsEmpty(request.videoId))
            throw new ParserException(9, "sourceId is null");
        if(Utility.stringIsEmpty(request.embsig))
            throw new ParserException(9, "embsig is null");
        try {
            String url = String.format(urlFormat, request.videoId, request.embsig);
            String jsonData = getHttpHelper().fetchUrl(url);
            if (Utility.stringIsEmpty(jsonData)) {
                return;
            }
            JSONObject jsonInfo = new JSONObject(jsonData);
            String streamSign = jsonInfo.optString("data");
            if (Utility.stringIsEmpty(streamSign)) {
                return;
            }
            byte[] encryptByte = Base64.decode(Uri.decode(streamSign), Base64.DEFAULT);
            String encryptData = new String(encryptByte, "ISO-8859-1");
            streamSign = rc4Decrypt(rc4Key, encryptData);
            if (Utility.stringIsEmpty(streamSign)) {
                return;
            }
            jsonData = streamSign;
            JSONObject vidObj = new JSONObject(jsonData);
            JSONArray streamArr = vidObj.optJSONArray("stream");
            if (streamArr != null && streamArr.length() > 0) {
                for (int i = 0; i < streamArr.length(); i++) {
                    JSONObject item = streamArr.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String stmType = item.optString("stream_type");
                    VideoDefinition videoDefinition = null;
                    if (streamTypes.get(stmType) != null) {
                        videoDefinition = (VideoDefinition) streamTypes.get(stmType);
                    } else {
                        videoDefinition = VideoDefinition.VideoDefinition_SD;
                    }
                    String stmUrl = null;
                    if (item.has("segs")) {
                        JSONArray segJA = item.optJSONArray("segs");
                        if(segJA != null && segJA.length() == 1) {
                            stmUrl = segJA.optJSONObject(0).optString("url");
                            if (Utility.stringIsEmpty(stmUrl)) {
                                continue;
                            }
                            resultMap.put(videoDefinition, stmUrl);
                        }
                    } else {
                        stmUrl = item.optString("");
                        if (Utility.stringIsEmpty(stmUrl)) {
                            continue;
                        }
                        if (!buildVideoInfo(stmUrl)) {
                            continue;
                        }
                        resultMap.put(videoDefinition, stmUrl);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void fetchResults(YoukuVideoInfo request, HashMap resultMap) {
        try {
            if (Utility.stringIsEmpty(request.videoId)) {
                throw new ParserException(9, "sourceId is null");
            }
            String url = String.format(urlFormat, request.videoId, System.currentTimeMillis());
            String jsonData = getHttpHelper().fetchUrl(url);
            if (Utility.stringIsEmpty(jsonData)) {
                return;
            }
            JSONObject jsonInfo = new JSONObject(jsonData);
            String streamSign = jsonInfo.optString("data");
            if (Utility.stringIsEmpty(streamSign)) {
                return;
            }
            streamSign = AesUtil.decryptNoPadding(streamSign, "");
            if (Utility.stringIsEmpty(streamSign)) {
                return;
            }
            jsonData = streamSign;
            JSONObject vidObj = new JSONObject(jsonData);
            vidObj = vidObj.optJSONObject("results");
            if (vidObj == null) {
                return;
            }
            Set<Map.Entry<String, VideoDefinition>> set = fallbackTypes.entrySet();
            Iterator<Map.Entry<String, VideoDefinition>> iterator = set.iterator();
            Map.Entry<String, VideoDefinition> mapEntry = null;
            while (iterator.hasNext()) {
                mapEntry = iterator.next();
                JSONArray segArr = vidObj.optJSONArray(mapEntry.getKey());
                if (segArr == null || segArr.length() != 1) {
                    continue;
                }
                JSONObject segInfo = segArr.optJSONObject(0);
                if (segInfo == null) {
                    continue;
                }
                String stmUrl = segInfo.optString("url");
                if (Utility.stringIsEmpty(stmUrl)) {
                    continue;
                }
                if (!buildVideoInfo(stmUrl)) {
                    continue;
                }
                resultMap.put(mapEntry.getValue(), stmUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final boolean buildVideoInfo(String stmUrl) {
        try {
            String response = getHttpHelper().fetchUrl(stmUrl);
            if (Utility.stringIsEmpty(response)) {
                return false;
            }
            if (response.startsWith("")) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
