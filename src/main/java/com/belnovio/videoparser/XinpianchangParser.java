package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class XinpianchangParser extends VideoParserBase {
	public XinpianchangParser() {
		getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("xinpianchang.com") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
        HashMap out = new HashMap();
        String _uriStr = uri.toString();
        String _src = "", _html, _result = "";
        HashMap _headers = new HashMap();
        
        _headers.put("X-Via", "1.1 zhoushuangxian182:3 (Cdn Cache Server V2.0), 1.1 ddxxz50:3 (Cdn Cache Server V2.0)");
        _headers.put("Content-Encoding", "gzip");
        _html = getHttpHelper().fetchString(_uriStr, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", _headers, null, "utf-8", false);
        if (Utility.stringIsEmpty(_html)) 
                throw new ParserException(8, "html is null");

        // direct link inside the player element
        try {
            int _index1 = _html.indexOf("id=\"player\"");
            if (_index1 > 0) {
                _src = extractParam("href", _html.substring(_index1, _html.length()));
                if (!Utility.stringIsEmpty(_src) && _src.startsWith("http://"))
                    out.put(VideoDefinition.VideoDefinition_HD, _src);
            }
        } catch (Throwable eee) {
            eee.printStackTrace();
        }
        // embedded video from another site, parsed by its own parser
        if (out.size() == 0) {
            try {
                _src = "";
                if (Utility.stringIsEmpty(_src)) {
                    int _index1 = _html.indexOf("params");
                    if (_index1 > 0) {
                        _src = extractParam("videolink", _html.substring(_index1, _html.length()));
                    }
                }
                if (Utility.stringIsEmpty(_src)) {
                    int _index1 = _html.indexOf("class='video_iframe'");
                    if (_index1 > 0) {
                        _src = extractParam("src", _html.substring(_index1, _html.length()));
                    }
                }
                _src = resolveCanonicalUrl(_src);
                if (Utility.stringIsEmpty(_src) || !_src.startsWith("http://")) {
                    out = null;
                } else {
                    Uri _uri = Uri.parse(_src);
                    VideoParserBase _parser = new DefaultVideoParser().getParserByUrl(_uri);
                    if (_parser == null) throw new ParserException(7, "can not find parser for parsing " + _uri.toString());
                    out = _parser.parseVideoInfo(_uri);
                }
            } catch (Throwable eee) {
                eee.printStackTrace();
            }
        }
        // Youku player embed
        if (out == null || out.size() == 0) {
            try {
                int _index1 = _html.indexOf("YKU.Player");
                if (_index1 > 0) {
                    _result = extractParam("vid", _html.substring(_index1, _html.length()));
                    if (!Utility.stringIsEmpty(_result)) {
                        _src = "http://v.youku.com/v_show/id_" + _result + ".html";
                        Uri _uri = Uri.parse(_src);
                        VideoParserBase _parser = new DefaultVideoParser().getParserByUrl(_uri);
                        if (_parser == null) throw new ParserException(7, "can not find parser for parsing " + _uri.toString());
                        out = _parser.parseVideoInfo(_uri);
                    }
                }
            } catch (Throwable eee) {
                eee.printStackTrace();
            }
        }
        if (out == null || out.size() == 0) {
           throw new ParserException(6, "result is zero");
        }
        return out;
	}
	
	private String resolveCanonicalUrl(String url) {
		String _html, _linkStr = "";
        int _index = 0;
        try {
        	String _linkTag = "<link rel=\"canonical\"";
        	String endHeadTag = "</head>";
        	_html = getHttpHelper().fetchUrl(url);
        	_index = _html.indexOf(_linkTag);
        	int endHtmlIndex = _html.lastIndexOf(endHeadTag);
        	if (_index > 0 && endHtmlIndex > 0) {
        		_html = _html.substring(_index, endHtmlIndex);
        		_linkStr = extractParam("href", _html);
        		if (!Utility.stringIsEmpty(_linkStr)) url = _linkStr;
        	}
        } catch (Throwable eee) {
        	eee.printStackTrace();
        }
        return url;
    }
}
