package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public class WasuParser extends VideoParserBase {
	public WasuParser() {
		getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("wasu.cn") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
        HashMap out = new HashMap();
        String uriStr = uri.toString();
        String[] _url = null;
        String _playOnline, _playUrl, _playKey, _playId, _pattern, pHtml;

        if(uriStr.contains("/wap/")) {
            pHtml = getHttpHelper().fetchUrl(uriStr);
            _pattern = "'url'[\\s]*:[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playUrl = _url[1];
            _pattern = "'key'[\\s]*:[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playKey = _url[1];
            _pattern = "'vid'[\\s]*:[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playId = _url[1];
            if (!_playUrl.startsWith("http://")) {
                if (Utility.stringIsEmpty(_playKey) || Utility.stringIsEmpty(_playId) || Utility.stringIsEmpty(_playUrl)) {
                    throw new ParserException(8, "can not find _playUrl");
                }
                _playOnline = "http://www.wasu.cn/wap/Api/getVideoUrl/id/" + _playId + "/key/" + _playKey + "/url/" + _playUrl + "/type/txt";
                _playUrl = getHttpHelper().fetchUrl(_playOnline);
            }
            if (!_playUrl.contains("?") && !_playUrl.contains("version"))
                _playUrl += "?version=P2PPlayer_V.4.0.2";
            out.put(VideoDefinition.VideoDefinition_SD, _playUrl);
            out.put(VideoDefinition.VideoDefinition_HD, _playUrl);
            return out;
        } else {
            pHtml = getHttpHelper().fetchUrl(uriStr);
            _pattern = "_playUrl[\\s]*=[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playUrl = _url[1];
            _pattern = "_playKey[\\s]*=[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playKey = _url[1];
            _pattern = "_playId[\\s]*=[\\s]*['\"]?([^\"']+)['\"]?";
            _url = RegexUtils.matchGroups(_pattern, pHtml);
            _playId = _url[1];
            if (!_playUrl.startsWith("http://")) {
                if (Utility.stringIsEmpty(_playKey) || Utility.stringIsEmpty(_playId) || Utility.stringIsEmpty(_playUrl)) {
                    throw new ParserException(8, "can not find _playUrl");
                }
                _playOnline = "http://www.wasu.cn/Api/getVideoUrl/id/" + _playId + "/key/" + _playKey + "/url/" + _playUrl + "/type/txt";
                _playUrl = getHttpHelper().fetchUrl(_playOnline);
            }
            if (!_playUrl.contains("?") && !_playUrl.contains("version"))
                _playUrl += "?version=P2PPlayer_V.4.0.2";
            out.put(VideoDefinition.VideoDefinition_SD, _playUrl);
            out.put(VideoDefinition.VideoDefinition_HD, _playUrl);
            return out;
        }
	}
}
