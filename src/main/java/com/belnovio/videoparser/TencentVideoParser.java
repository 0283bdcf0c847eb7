package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tencentvideo fetch urls
 *
 */
public final class TencentVideoParser extends QQVideoParser {
    private static String[] fnameUrls = {
        "http://h5vv.video.qq.com/getinfo?otype=json&platform=11&vid=%s&sdtfrom=v1001&type=mp4",
        "http://vv.video.qq.com/getinfo?otype=json&platform=2&vid=%s&sdtfrom=v1001&type=mp4"
    };

    private static HashMap platformParams = new HashMap();

    static {
        HashMap<String, String> params = new TencentParamsV10801();
        platformParams.put("10801", params);
        params = new TencentParamsV11001();
        platformParams.put("11001", params);
    }

    private HashMap fillStreams(String platform, TencentVideoInfo playReq, HashMap streams) {
        if (!Utility.stringIsEmpty(platform)) {
                try {
                    if (platform.equals("11001")) {
                        String fname = fetchFileName(playReq);
                        if (Utility.stringIsEmpty(fname) || fname.equals(playReq.vid)) {
                            throw new ParserException(15, "h5 fname equals info.vid");
                        }
                        playReq.vid = fname;
                    }
                } catch (Exception e) {
                    throw new ParserException(6, e.getMessage());
                }
                JSONObject resultInfo = requestInfo(platform, playReq);

                if(resultInfo != null) {
                    String info = "";
                    if("10801".equals(platform)) {
                        info = extractPlayUrl(resultInfo);
                    } else if ("11001".equals(platform)) {
                        info = buildSegmentUrl(resultInfo);
                    }
                    if(!Utility.stringIsEmpty(info))
                        streams.put(definitionMap.get(playReq.defn), info);
                }
                JSONObject h5UrlO = resultInfo.optJSONObject("");
                if (h5UrlO != null) {
                    JSONArray defnArray = h5UrlO.optJSONArray("");
                    if (defnArray != null && defnArray.length() > 0) {
                        for (int i = 0; i < defnArray.length(); i++) {
                            JSONObject item = null;
                            try {
                                item = defnArray.optJSONObject(i);
                                if (item == null) {
                                    continue;
                                }
                                String defn = item.optString("name");
                                if (Utility.stringIsEmpty(defn)) {
                                    continue;
                                }
                                if (playReq.defn.equals(defn)) {
                                    continue;
                                }
                                TencentVideoInfo newVideo = new TencentVideoInfo(this);
                                newVideo.defn = defn;
                                newVideo.vid = playReq.vid;
                                JSONObject defResultInfo = requestInfo(platform, newVideo);
                                if(defResultInfo != null) {
                                    String url = defResultInfo.optString("");
                                    if (!Utility.stringIsEmpty(url)) {
                                        continue;
                                    }
                                    String defInfo = "";
                                    if("10801".equals(platform)) {
                                        defInfo = extractPlayUrl(defResultInfo);
                                    } else if ("11001".equals(platform)) {
                                        defInfo = buildSegmentUrl(defResultInfo);
                                    }
                                    if(!Utility.stringIsEmpty(defInfo)) {
                                        VideoDefinition definition = (VideoDefinition) definitionMap.get(defn);
                                        if (definition != null) {
                                            streams.put(definition, defInfo);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                    }
                }
        }
        return streams;
    }

    private JSONObject requestInfo(String platform, TencentVideoInfo playReq) {
        HashMap params = null;
        params = (HashMap) platformParams.get(platform);

        if(params != null) {
            String now = "" + (System.currentTimeMillis() / 1000);
            HashMap<String, String> enp = SignatureBuilder.sign(platform, playReq.vid, (String)params.get(""), now);
            if(enp != null && enp.size() > 0) {
            StringBuilder url = new StringBuilder();

            url.append("https://h5vv.video.qq.com/getinfo?");

            url.append("").append(enp.get(""));
            url.append("").append(enp.get(""));
            url.append("&defn=").append(playReq.defn);
            url.append("&platform=").append((String)params.get("platform"));
            url.append("&otype=json");
            url.append("").append((String)params.get(""));
            url.append("&_rnd=").append(now);
            url.append("").append((String)params.get(""));
            url.append("&dtype=").append((String)params.get("dtype"));
            url.append("").append(playReq.vid);
                            String ret = "";
                            try {
                                ret = getHttpHelper().fetchUrl(url.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!Utility.stringIsEmpty(ret)) {
                                return VideoParserBase.parseEmbeddedJson(ret);
                            }
            }
        }
        return null;
    }

    private String fetchFileName(TencentVideoInfo playReq) {
        String fname = "";
        for(int i = 0; i < fnameUrls.length; i++) {
            try {
                String url = String.format(fnameUrls[i], playReq.vid);
                String ret = getHttpHelper().fetchUrl(url);
                if(!Utility.stringIsEmpty(ret)){
                    JSONObject pc = parseEmbeddedJson(ret);
                    if(pc != null) {
                        JSONObject vi = pc.optJSONObject("");
                        if(vi != null) {
                            JSONArray ui = vi.optJSONArray("");
                            if(ui != null && ui.length() > 0) {
                                JSONObject uio = ui.optJSONObject(0);
                                if(uio != null) {
                                    String url1 = uio.optString("");
                                    if(!Utility.stringIsEmpty(url1)) {
                                        fname = RegexUtil.matchGroups("", url1)[1];
                                    } else {
                                        fname = uio.optString("");
                                    }
                                }
                            }
                        }
                    }
                }
                if(Utility.stringIsEmpty(fname)) {
                    if(i == fnameUrls.length - 1) {
                        throw new ParserException(8, "fname is null");
                    } else {
                        continue;
                    }
                }
                break;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParserException(8, e.getMessage());
            }
        }
        return fname;
    }

    private static String buildSegmentUrl(JSONObject pc) {
        if(pc != null) {
            JSONObject vi = pc.optJSONObject("");
            if(vi != null) {
                JSONArray ui = vi.optJSONArray("");
                if(ui != null && ui.length() > 0) {
                    JSONObject uio = ui.optJSONObject(0);
                        if(uio != null) {
                            String key = uio.optString("");
                            String fvkey = uio.optString("");

                            if(Utility.stringIsEmpty(key) || Utility.stringIsEmpty(fvkey))
                                return "";
                            JSONObject tipO = uio.optJSONObject("");
                            if(tipO != null) {
                                JSONArray tips = tipO.optJSONArray("");
                                if(tips != null && tips.length() > 0) {
                                    List<String> tipList = new ArrayList<String>();
                                    for(int t = 0; t < tips.length(); t++) {
                                        JSONObject tip = tips.optJSONObject(t);
                                        if(tip != null) {
                                            String segUrl = tip.optString("url");
                                            if(!Utility.stringIsEmpty(segUrl)) {
                                                tipList.add(segUrl + fvkey + "?vkey=" + key);
                                            }
                                        }
                                    }
                                    if(tipList.size() > 0) {
                                        String url = mergeUrls(tipList);
                                        if(!Utility.stringIsEmpty(url))
                                            return url;
                                    }
                                }
                            }
                        }
                }
            }

        }
        return "";
    }

    public final HashMap resolveVideo(TencentVideoInfo playReq) {
        if(Utility.stringIsEmpty(playReq.vid)) {
            throw new ParserException(8, "");
        }
        HashMap streams = new HashMap();
        ParserException parserException = null;
        if (streams.size() == 0) {
            if (Utility.stringIsEmpty(playReq.platform)) {
                playReq.platform = "10801";
            }
            try {
                fillStreams(playReq.platform, playReq, streams);
            } catch (Exception ex) {
                    parserException = new ParserException(6, ex.getMessage());
            }
        }

        if (streams.size() == 0) {
            if(parserException != null)
                throw parserException;

            throw new ParserException(6, "result is zero");
        }
        return streams;
    }
}
