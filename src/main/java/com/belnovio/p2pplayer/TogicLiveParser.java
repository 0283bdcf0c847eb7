package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TogicLiveParser extends BaseParser {
	
	String resultUrl = null;
	Timer timer = null;
	
	@Override
	public final boolean canParse(String url) {
		return (!TextUtils.isEmpty(url) && url.startsWith("http://live.togic.com/live/"));
	}
	
	@Override
	public final String getParsedUrl(String url) {
		return resultUrl;
	}
	
	@Override
	public final boolean hasResult(String url) {
		return resultUrl != null;
	}
	
	@Override
	public final void startParse(String url) {
		super.startParse(url);
		resultUrl = null;
		synchronized (this) {  
			initStats();
		}
		new Thread(new M3u8ParseTask(this, url)).start();
	}
	
	@Override
	public final void endParse(String url) {
		super.endParse(url);
		resultUrl = null;
		synchronized (this) {  
			initStats();
		}
	}
	
	@Override
	public final Map getHeaders(String url) {
	    if (url.startsWith("http://live.togic.com/live/letv_ipad")) {
		Map headers = new HashMap(2);
		headers.put("User-Agent", "SuperNode Downloader/1.0.5");
		headers.put("Connection", "close");
		return headers;
	    }
	    return null;
	}
	
	// Tries every m3u8 candidate of the GSLB answer in parallel when more than one is returned
	final void resolveFromProxyList(String value) {
	    List<String> m3u8UrlList = LetvUrlResolver.resolveM3u8Urls(value);
	    int timeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
	    if (m3u8UrlList != null && m3u8UrlList.size() > 0) {
		if (m3u8UrlList.size() == 1 || timeout <= 0) {
		    resultUrl = m3u8UrlList.get(0);
		} else {
		    Map headers = new HashMap(2);
		    headers.put("User-Agent", "SuperNode Downloader/1.0.5");
		    headers.put("Connection", "close");
		    
		    synchronized (this) {
			timer = new Timer();
			timer.schedule(new M3u8TimeoutTask(this), timeout + 500);
		    }
		    
		    for (String url : m3u8UrlList) {
			if (TextUtils.isEmpty(url))
			    continue;
			new Thread(new M3u8FetchTask(this, url, headers, timeout)).start();
		    }
		}
	    } else {
		resultUrl = "error://proxy=null";
	    }
	}
	
	// Records the end of parsing in the statistics of the base parser
	void updateStats() {
		if (stats != null) {
			stats.endTime = System.currentTimeMillis() / 1000L;
			stats.playUrl = resultUrl;
			stats.sourceType = "_togic_m3u8";
			stats.parserName = TogicLiveParser.class.getSimpleName();
		}
	}
	
	final void initStats() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	void resolveUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
		} else {
			stats.startTime = System.currentTimeMillis() / 1000;
			if(url.contains("http://live.togic.com/live/letv_ipad/")) {
				int begIndex = url.indexOf("/letv_ipad/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 11 : -1;
				if (begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					resolveFromProxyList(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&"
							+ "sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", streamId));
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad4/")) {
				int begIndex = url.indexOf("/letv_ipad4/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
				if (begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					String inputString = String.valueOf(System.currentTimeMillis());
					String proxyUrl = String.format(
							"http://live.togic.com/proxy/cache/get?key=letv_ipad4_%s&access_token=%s", streamId, 
							MD5Util.getMD5String(inputString));
					String resultString = HttpHelper.getContent2(proxyUrl, null, true);
					if (TextUtils.isEmpty(resultString) || !resultString.contains(streamId)) {
						resultString = HttpHelper.getContent2(proxyUrl, null, true);
					}
					
					if (!TextUtils.isEmpty(resultString) && resultString.contains(streamId)) {
						if (resultString == null) {
							resultString = "error://Url=null";
						} else {
							String streamId2 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
							String streamId3;
							if (streamId2.equals("shenzhen")) {
								streamId3 = "shenzhenHD_1800";
							} else if (streamId2.equals("dongfangHD_1300") || streamId2.equals("dongfangHD_1800")) {
								streamId3 = "neimenggu";
							} else if (streamId2.equals("hunanHD_1300") || streamId2.equals("hunanHD_1800") || 
									streamId2.equals("zhejiangHD_1800") || streamId2.equals("zhejiangHD_1300")) {
								streamId3 = "guangxi";
							} else {
								if (streamId2.contains("cctv5_"))
									streamId3 = "shengdian_1300";
								else if (streamId2.contains("HD"))
									streamId3 = "lvyou";
								else
									streamId3 = "lvyou";
							}
							String gslbUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&"
									+ "sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", streamId3);
							String streamUrl = fetchGslbLocation(gslbUrl);
							String HostStr1 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
							String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
							if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
								resultString = resultString.replace(HostStr1, HostStr2);

								String oldPath = P2pUtils.extractGroup(resultString, "path=(.*?)&");
								String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
								if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
									resultString = resultString.replace(oldPath, newPath);
								}
							}
						}
						resultUrl = resultString;
					} else {
						resultUrl = "error://M3U8Error";
					}
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad6/")) {
				int begIndex = url.indexOf("/letv_ipad6/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
				if (begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					String inputString = String.valueOf(System.currentTimeMillis());
					String proxyUrl = String.format(
							"http://live.togic.com/proxy/cache/get?key=key_letv_ipad6&access_token=%s", 
							MD5Util.getMD5String(inputString));
					String key = HttpHelper.getContent2(proxyUrl, null, true);
					if (TextUtils.isEmpty(key))
						key = HttpHelper.getContent2(proxyUrl, null, true);
					if (TextUtils.isEmpty(key)) {
						resultUrl = "error://key=null";
					} else {
						Map headers = new HashMap(1);
						headers.put("User-Agent", 
								"AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");
						proxyUrl = String.format("http://parse.moretv.com.cn/channel2/%s?%s", streamId, key);
						String resultString = HttpHelper.getContent2(proxyUrl, headers, true);
						if (TextUtils.isEmpty(resultString) || !resultString.contains(streamId))
							resultString = HttpHelper.getContent2(
								String.format("http://parse.moretv.com.cn/channel3/%s?%s", streamId, key), 
								headers, true);
						if (!TextUtils.isEmpty(resultString) && resultString.contains(streamId)) {
							if (resultString == null) {
								resultString = "error://Url=null";
							} else {
								String streamId2 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
								String m3u8Url;
								if (streamId2.equals("shenzhen")) {
									m3u8Url = "shenzhenHD_1800";
								} else if (streamId2.equals("dongfangHD_1300") || streamId2.equals("dongfangHD_1800")) {
									m3u8Url = "neimenggu";
								} else if (streamId2.equals("hunanHD_1300") || streamId2.equals("hunanHD_1800") || 
										streamId2.equals("zhejiangHD_1800") || streamId2.equals("zhejiangHD_1300")) {
									m3u8Url = "guangxi";
								} else {
									if (streamId2.contains("cctv5_"))
										m3u8Url = "shengdian_1300";
									else if (streamId2.contains("HD"))
										m3u8Url = "guangdongHD_1800";
									else
										m3u8Url = "qinghai";
								}
								m3u8Url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&ext=m3u8"
										+ "&tag=live&sign=live_phone&platid=10&playid=1&termid=2&pay=0&" +
										"tm=&splatid=1004&ostype=macos&hwtype=iphone&format=1&" +
										"expect=3&key=&utp=667&m3v=1&mslice=3&utpid=YOUR_UTP_ID" +
										"&appid=4000", m3u8Url);
								String streamUrl = fetchGslbLocation(m3u8Url);
								String HostStr1 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
								String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
								if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
									resultString = resultString.replace(HostStr1, HostStr2);

									String oldPath = P2pUtils.extractGroup(resultString, "path=(.*?)&");
									String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
									if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
										resultString = resultString.replace(oldPath, newPath);
									}
								}
							}
							resultUrl = resultString;
						} else {
							resultUrl = "error://M3U8Error";
						}
					}
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad3/")) {
				int begIndex = url.indexOf("/letv_ipad3/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					String urlstr = String.format("http://g3com.cp21.ott.cibntv.net/r?format=2&stream_id=%s", streamId);
					String resultString = HttpHelper.getContent2(urlstr, null, true);
					if (TextUtils.isEmpty(resultString)) {
						resultString = HttpHelper.getContent2(urlstr, null, true);
					}
					String must = P2pUtils.extractGroup(resultString, "<recommend>(.*?),");
					urlstr = String.format("http://live.gslb.letv.com/gslb?stream_id=%s" +
							"&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1002&tm" +
							"=10&format=1&expect=3%s", streamId,
							!TextUtils.isEmpty(must) ? String.format("&must=%s", must) : "");
					resolveFromProxyList(urlstr);
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad11/")) {
				int begIndex = url.indexOf("/letv_ipad11/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
				if (begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					String inputString = String.valueOf(System.currentTimeMillis());
					String proxyUrl = String.format(
							"http://live.togic.com/proxy/cache/get?key=letv1011_%s&access_token=%s", streamId, 
							MD5Util.getMD5String(inputString));
					String resultString = HttpHelper.getContent2(proxyUrl, null, false);
					if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
						resultString = HttpHelper.getContent2(proxyUrl, null, false);
						if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
							resultUrl = "error://proxy=null";
							return;
						}
					}
					int pos_ = resultString.indexOf("&header=");
					if (pos_ > 0) {
						resultString = resultString.substring(0, pos_);
					}
					String streamUrl = null;
					if (TextUtils.isEmpty(resultString)) {
						streamUrl = "error://Url=null";
					} else {
						String streamId1 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
						String timeStr = Long.toString(HttpHelper.getServerTime());
						String letvGslbUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live" +
								"&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&" +
								"uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&" +
								"p3=-&tm=%s&key=%s", streamId1, timeStr, 
								MD5Util.getMD5String(String.format("%s,%s,YOUR_LETV_SIGN_KEY", streamId1, timeStr)));
						String jsonString = HttpHelper.getContent2(letvGslbUrl, null, true);
						if (TextUtils.isEmpty(jsonString) || !jsonString.contains("location")) {
							jsonString = HttpHelper.getContent2(letvGslbUrl, null, true);
							if (TextUtils.isEmpty(jsonString) || !jsonString.contains("location")) {
								streamUrl = "error://HttpJSON=null";
							}
						}
						if (TextUtils.isEmpty(streamUrl)) {
							jsonString = (jsonString.replace("\\", "").replace(" ", "")
									.replace(":443", "")).replace(":8080", "");
							String location = P2pUtils.extractGroup(jsonString, "\"location\":\"(.*?)\"");
							String HostStr1 = P2pUtils.extractGroup(location, "http://(.*?)/");
							String HostStr2 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
							streamUrl = resultString;
							if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
								streamUrl = resultString.replace(HostStr2, HostStr1);
							}
						}
					}
					resultUrl = streamUrl;
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad10/")) {
				int begIndex = url.indexOf("/letv_ipad10/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					long curtime = HttpHelper.getServerTime();
					resolveFromProxyList(String.format(
							"http://live.gslb.letv.com/gslb?appid=3000&cde=969&expect=3&ext=m3u8&format=1&hwtype=un&key=%s&lsbv=2bS&lsst=0&lstm=1YiwVn&m3v=1&mslice=5&ostype=andriod&p1=0&p2=00&p3=001&pay=0&platid=10&playid=1&sign=live_photerne&splatid=1003&s" +
							"tream_id=%s&tag=live&termid=2&tm=%d&tss=tvts", 
							MD5Util.getMD5String(String.format("%s,%d,YOUR_LETV_SIGN_KEY",streamId,curtime)), streamId, curtime));
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/letv_ipad12/")) {
				int begIndex = url.indexOf("/letv_ipad12/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					long curtime = HttpHelper.getServerTime();
					String auth_key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, curtime, "YOUR_LETV_SIGN_KEY"));
					resolveFromProxyList(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid=1001&playid" +
							"=1&p1=1&p2=10&p3=-&tm=%d&key=%s", streamId, curtime, auth_key));
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/dopool/")) {
				resolveDopool(url);
			} else if(url.startsWith("http://live.togic.com/live/hetv/")) {
				int begIndex = url.indexOf("/hetv/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					String nodeId = null;
					if (streamId.equals("cctv1HD")) {
						nodeId = "10531388";
					} else if (streamId.equals("cctv1")) {
						nodeId = "10451872";
					} else if (streamId.equals("cctv2")) {
						nodeId = "10242984";
					} else if (streamId.equals("cctv3")) {
						nodeId = "10242981";
					} else if (streamId.equals("cctv4")) {
						nodeId = "10242982";
					} else if(streamId.equals("cctv6")) {
						nodeId = "10242974";
					} else if(streamId.equals("cctv7")) {
						nodeId = "10302058";
					} else if(streamId.equals("cctv11")) {
						nodeId = "10302056";
					} else if(streamId.equals("cctv12")) {
						nodeId = "10302057";
					} else if(streamId.equals("cctv13")) {
						nodeId = "10242734";
					} else if(streamId.equals("cctvse")) {
						nodeId = "10302060";
					} else if(streamId.equals("cctvyy")) {
						nodeId = "10302061";
					} else if(streamId.equals("cctv4m")) {
						nodeId = "10496012";
					} else if(streamId.equals("cctv4o")) {
						nodeId = "10496011";
					} else if(streamId.equals("cctv9doc")) {
						nodeId = "10496013";
					} else if(streamId.equals("cctvfy")) {
						nodeId = "10496015";
					} else if(streamId.equals("cctvey")) {
						nodeId = "10496014";
					} else if(streamId.equals("cctvalby")) {
						nodeId = "10496017";
					} else if(streamId.equals("cctvxbyy")) {
						nodeId = "10496016";
					} else if(streamId.equals("cctvnews")) {
						nodeId = "10302059";
					} else if(streamId.equals("zggjjy")) {
						nodeId = "10353242";
					} else if (streamId.equals("hnwsHD")) {
						nodeId = "10392624";
					} else if (streamId.equals("hnws")) {
						nodeId = "10311687";
					} else if (streamId.equals("dfwsHD")) {
						nodeId = "10446848";
					} else if (streamId.equals("dfws")) {
						nodeId = "10242746";
					} else if (streamId.equals("tjwsHD")) {
						nodeId = "10446341";
					} else if (streamId.equals("tjws")) {
						nodeId = "10271937";
					} else if (streamId.equals("hbws")) {
						nodeId = "10271947";
					} else if (streamId.equals("ahws")) {
						nodeId = "10271938";
					} else if (streamId.equals("sdws")) {
						nodeId = "10271939";
					} else if (streamId.equals("xgws")) {
						nodeId = "10349766";
					} else if (streamId.equals("dnws")) {
						nodeId = "10271896";
					} else if (streamId.equals("bjws")) {
						nodeId = "10301639";
					} else if (streamId.equals("lyws")) {
						nodeId = "10301642";
					} else if (streamId.equals("btws")) {
						nodeId = "10349746";
					} else if (streamId.equals("cqws")) {
						nodeId = "10539335";
					} else if (streamId.equals("hljws")) {
						nodeId = "10301645";
					} else if (streamId.equals("sxws")) {
						nodeId = "10539320";
					} else if (streamId.equals("henws")) {
						nodeId = "10271946";
					} else if (streamId.equals("gdws")) {
						nodeId = "10536754";
					} else if (streamId.equals("lnws")) {
						nodeId = "10539319";
					} else if (streamId.equals("jlws")) {
						nodeId = "10539336";
					} else if (streamId.equals("sanxws")) {
						nodeId = "10302067";
					} else if (streamId.equals("ynws")) {
						nodeId = "10302062";
					} else if (streamId.equals("gzws")) {
						nodeId = "10271948";
					} else if (streamId.equals("hebws")) {
						nodeId = "10539317";
					} else if (streamId.equals("xmws")) {
						nodeId = "10349749";
					} else if (streamId.equals("gxws")) {
						nodeId = "10301641";
					} else if (streamId.equals("qhws")) {
						nodeId = "10302068";
					} else if (streamId.equals("nxws")) {
						nodeId = "10302064";
					} else if (streamId.equals("nmgws")) {
						nodeId = "10302063";
					} else if (streamId.equals("gsws")) {
						nodeId = "10302065";
					} else if (streamId.equals("xjws")) {
						nodeId = "10271942";
					} else if (streamId.equals("xzws")) {
						nodeId = "10545322";
					} else if (streamId.equals("szws")) {
						nodeId = "10546243";
					} else if (streamId.equals("ybws")) {
						nodeId = "10349754";
					} else if (streamId.equals("kbws")) {
						nodeId = "10349753";
					} else if (streamId.equals("xyl")) {
						nodeId = "10242744";
					} else if (streamId.equals("xwzh")) {
						nodeId = "10242748";
					} else if (streamId.equals("dycj")) {
						nodeId = "10242783";
					} else if (streamId.equals("gplz")) {
						nodeId = "10533142";
					} else if (streamId.equals("fztd")) {
						nodeId = "10361384";
					} else if (streamId.equals("cnczwt")) {
						nodeId = "10351693";
					} else if (streamId.equals("btvys")) {
						nodeId = "10349734";
					} else if (streamId.equals("btvxw")) {
						nodeId = "10349736";
					} else if (streamId.equals("btvwy")) {
						nodeId = "10349735";
					} else if (streamId.equals("btvty")) {
						nodeId = "10349733";
					} else if (streamId.equals("btvsh")) {
						nodeId = "10349737";
					} else if (streamId.equals("btvqs")) {
						nodeId = "10349740";
					} else if (streamId.equals("btvkj")) {
						nodeId = "10349738";
					} else if (streamId.equals("btvcj")) {
						nodeId = "10349739";
					} else if (streamId.equals("xmyt")) {
						nodeId = "10349747";
					} else if (streamId.equals("xmet")) {
						nodeId = "10349748";
					} else if (streamId.equals("tjbhzy")) {
						nodeId = "10349751";
					} else if (streamId.equals("tjbhxwzh")) {
						nodeId = "10349750";
					} else if (streamId.equals("sdjy")) {
						nodeId = "10349752";
					} else if (streamId.equals("jzxw")) {
						nodeId = "10349762";
					} else if (streamId.equals("hskyxwzh")) {
						nodeId = "10349742";
					} else if (streamId.equals("hbls")) {
						nodeId = "10349759";
					} else if (streamId.equals("cdxw")) {
						nodeId = "10349756";
					} else if (streamId.equals("cdgg")) {
						nodeId = "10349755";
					} else if (streamId.equals("mypd")) {
						nodeId = "10349763";
					} else if (streamId.equals("zypd")) {
						nodeId = "10349764";
					} else if (streamId.equals("xmpd01")) {
						nodeId = "10349760";
					} else if (streamId.equals("xmpd02")) {
						nodeId = "10351974";
					} else if (streamId.equals("xmpd03")) {
						nodeId = "10351975";
					} else if (streamId.equals("xmpd04")) {
						nodeId = "10351976";
					} else if (streamId.equals("xmpd05")) {
						nodeId = "10351977";
					} else if (streamId.equals("xmpd06")) {
						nodeId = "10349761";
					} else if (streamId.equals("xmpd07")) {
						nodeId = "10496020";
					} else if (streamId.equals("xmpd08")) {
						nodeId = "10496021";
					} else if (streamId.equals("xmpd09")) {
						nodeId = "10496022";
					} else if (streamId.equals("xmpd10")) {
						nodeId = "10496018";
					} else if (streamId.equals("mlshljz")) {
						nodeId = "10568676";
					} else if (streamId.equals("mlgzxjmz")) {
						nodeId = "10575981";
					} else if (streamId.equals("mlgzcspb")) {
						nodeId = "10568710";
					} else if (streamId.equals("mlgzzygq")) {
						nodeId = "10568514";
					} else if (streamId.equals("mlhnlqw")) {
						nodeId = "10575712";
					} else if (streamId.equals("mlsxdyt")) {
						nodeId = "10569289";
					} else if (streamId.equals("mlsxhkpb")) {
						nodeId = "10576070";
					} else if (streamId.equals("mlgxgllj")) {
						nodeId = "10580610";
					} else if (streamId.equals("mlgxyzgxq")) {
						nodeId = "10605461";
					} else if (streamId.equals("mlgxglsh")) {
						nodeId = "10580361";
					} else if (streamId.equals("mlgxbmbmd")) {
						nodeId = "10605459";
					} else if (streamId.equals("mlahhcnh")) {
						nodeId = "10579724";
					} else if (streamId.equals("mlahxdpl")) {
						nodeId = "10576106";
					} else if (streamId.equals("mlscjzgch")) {
						nodeId = "10582637";
					} else if (streamId.equals("mlscjzgkqh")) {
						nodeId = "10592044";
					} else if (streamId.equals("mlscjzgxmh")) {
						nodeId = "10592046";
					} else if (streamId.equals("mlfjytgly")) {
						nodeId = "10588246";
					} else if (streamId.equals("mltjhh")) {
						nodeId = "10588429";
					} else if (streamId.equals("mlsxhcxf")) {
						nodeId = "10590902";
					} else if (streamId.equals("mljxnctwg")) {
						nodeId = "10614854";
					} else if (streamId.equals("mljxxyhl")) {
						nodeId = "10614329";
					} else if (streamId.equals("mljxsqs")) {
						nodeId = "10614337";
					} else if (streamId.equals("mljxlhs")) {
						nodeId = "10614345";
					} else if (streamId.equals("mljxjgshqpp")) {
						nodeId = "10610465";
					} else if (streamId.equals("mlnxsptcl")) {
						nodeId = "10637098";
					} else if (streamId.equals("mlnxsptbq")) {
						nodeId = "10637189";
					} else if (streamId.equals("mlgzzygz")) {
						nodeId = "10568516";
					}
					
					if (TextUtils.isEmpty(nodeId)) {
						resultUrl = "error://nodeId=null";
					} else {
						String apiUrl = String.format(
								"http://c22.cmvideo.cn/clt30//publish/clt/resource/mobilevideo34/player/pla" +
								"yerData.jsp?contentId=null&nodeId=%s&objType=live&nt=4&live=tr" +
								"ue&isSupContSet=1&sdkVersion=04.00.06.06&playerType=4&res=HDPI&clientId=" +
								"YOUR_CLIENT_ID", nodeId);
						String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"playUrl\":\"(.*?)\",");
						if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
							playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"playUrl\":\"(.*?)\",");
							if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
								resultUrl = "error://playUrl=null";
								return;
							}
						}
						playUrl = playUrl.replace("amp;", "");
						resultUrl = playUrl;
					}
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/huya/")) {
				int begIndex = url.indexOf("/huya/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					resultUrl = String.format("http://hls.yy.com/live/%s.m3u8?id=utvgo&uid=YOUR_UID&user=YOUR_USER&uuid=YOUR_UUID", streamId);
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/jxntv/")) {
				int begIndex = url.indexOf("/jxntv/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					
					String newsId = null;
					if(streamId.equals("jxws")) {
						newsId = "12530";
					} else if(streamId.equals("dspd")) {
						newsId = "12529";
					} else if(streamId.equals("jjshpd")) {
						newsId = "12528";
					} else if(streamId.equals("yspd")) {
						newsId = "12527";
					} else if(streamId.equals("ggpd")) {
						newsId = "5787";
					} else if(streamId.equals("sejtpd")) {
						newsId = "5786";
					} else if(streamId.equals("hsjdpd")) {
						newsId = "5784";
					} else if(streamId.equals("ydds")) {
						newsId = "28058";
					} else if(streamId.equals("fsgw")) {
						newsId = "576";
					}
					
					if (TextUtils.isEmpty(newsId)) {
						resultUrl = "error://newsId=null";
					} else {
						String apiUrl = String.format(
							"http://114.80.128.12:8380/newsport_jxjs/port.do?c=2007&version=1.2.0&platform=android&soft_type=1&channel=&serial_id=&newsId=%s&encryptCode=", newsId);
						String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "<video_url>(.*?)</video_url>");
						if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
							playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "<video_url>(.*?)</video_url>");
							if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
								resultUrl = "error://playUrl=null";
								return;
							}
						}
						resultUrl = playUrl;
					}
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/wuxi/")) {
				int begIndex = url.indexOf("/wuxi/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					
					String channelId = null;
					if(streamId.equals("xwzhpd")) {
						channelId = "1";
					} else if(streamId.equals("dszxpd")) {
						channelId = "3";
					} else if(streamId.equals("jjpd")) {
						channelId = "5";
					} else if(streamId.equals("ylpd")) {
						channelId = "2";
					} else if(streamId.equals("shpd")) {
						channelId = "4";
					} else if(streamId.equals("ydds")) {
						channelId = "6";
					}
					
					if (TextUtils.isEmpty(channelId)) {
						resultUrl = "error://channelId=null";
					} else {
						String apiUrl = String.format(
							"http://fapi.wifiwx.com/mobile/api/wifiwx2.0/channel_detail.php?channel_id=%s&appkey=YOUR_APP_KEY&appid=21", channelId);
						String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
						if (TextUtils.isEmpty(playUrl)) {
							playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
							if (TextUtils.isEmpty(playUrl)) {
								resultUrl = "error://playUrl=null";
								return;
							}
						}
						playUrl = playUrl.replace("\\/", "/");
						resultUrl = playUrl;
					}
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/ynbit/")) {
				int begIndex = url.indexOf("/ynbit/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					
					String programId = null, programId2 = null;
					if(streamId.equals("MLYN")) {
						programId = "live";
						programId2 = "livestream";
					} else if(streamId.equals("JPHC")) {
						programId = "live2";
						programId2 = "livestream";
					} else if(streamId.equals("CCTV-1")) {
						programId = "live03";
						programId2 = "live03";
					} else if(streamId.equals("CCTV-2")) {
						programId = "live04";
						programId2 = "live04";
					} else if(streamId.equals("CCTV-3")) {
						programId = "live05";
						programId2 = "live05";
					} else if(streamId.equals("CCTV-4")) {
						programId = "live06";
						programId2 = "live06";
					} else if(streamId.equals("CCTV-5")) {
						programId = "live07";
						programId2 = "live07";
					} else if(streamId.equals("CCTV-6")) {
						programId = "live08";
						programId2 = "live08";
					} else if(streamId.equals("CCTV-7")) {
						programId = "live09";
						programId2 = "live09";
					} else if(streamId.equals("CCTV-8")) {
						programId = "live10";
						programId2 = "live10";
					} else if(streamId.equals("CCTV-9")) {
						programId = "live11";
						programId2 = "live11";
					} else if(streamId.equals("CCTV-10")) {
						programId = "live12";
						programId2 = "live12";
					} else if(streamId.equals("CCTV-11")) {
						programId = "live13";
						programId2 = "live13";
					} else if(streamId.equals("CCTV-12")) {
						programId = "live14";
						programId2 = "live14";
					} else if(streamId.equals("CCTV-13")) {
						programId = "live15";
						programId2 = "live15";
					} else if(streamId.equals("CCTV-14")) {
						programId = "live16";
						programId2 = "live16";
					} else if(streamId.equals("CCTV-15")) {
						programId = "live17";
						programId2 = "live17";
					} else if(streamId.equals("HuNWS")) {
						programId = "live18";
						programId2 = "live18";
					} else if(streamId.equals("BJWS")) {
						programId = "live19";
						programId2 = "live19";
					} else if(streamId.equals("JLWS")) {
						programId = "live20";
						programId2 = "live20";
					} else if(streamId.equals("SCWS")) {
						programId = "live21";
						programId2 = "live21";
					} else if(streamId.equals("TJWS")) {
						programId = "live22";
						programId2 = "live22";
					} else if(streamId.equals("AHWS")) {
						programId = "live23";
						programId2 = "live23";
					} else if(streamId.equals("JSWS")) {
						programId = "live27";
						programId2 = "live27";
					} else if(streamId.equals("HeNWS")) {
						programId = "live29";
						programId2 = "live29";
					} else if(streamId.equals("ZJWS")) {
						programId = "live30";
						programId2 = "live30";
					} else if(streamId.equals("DFWS")) {
						programId = "live34";
						programId2 = "live34";
					} else if(streamId.equals("YNWS")) {
						programId = "live36";
						programId2 = "live36";
					} else if(streamId.equals("YNET")) {
						programId = "live37";
						programId2 = "live37";
					} else if(streamId.equals("YNST")) {
						programId = "live38";
						programId2 = "live38";
					} else if(streamId.equals("YNLT")) {
						programId = "live39";
						programId2 = "live39";
					} else if(streamId.equals("KMYT")) {
						programId = "live42";
						programId2 = "live42";
					} else if(streamId.equals("KMET")) {
						programId = "live43";
						programId2 = "live43";
					} else if(streamId.equals("KMST")) {
						programId = "live44";
						programId2 = "live44";
					} else if(streamId.equals("KMLT")) {
						programId = "live45";
						programId2 = "live45";
					}
					String streamUrl = null;
					Map headers = new HashMap();
					headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KVT49L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36");
					headers.put("Referer", "http://www.ynbit.cn/ynbitmobile.jspx?para=home");
					String page = HttpHelper.getContent2("http://www.ynbit.cn/examples/param.jsp", headers, false);
					if (TextUtils.isEmpty(page))
						page = HttpHelper.getContent2("http://www.ynbit.cn/examples/param.jsp", headers, false);
					String[] fields = page.split(" ");
					String idStr = fields[1];
					String idString = idStr.substring(2, idStr.length() - 2);
					streamUrl = idString;
					resultUrl = String.format("http://www.ynbit.cn:1935/%s/%s/playlist.m3u8?id=%s",
							programId, programId2, streamUrl);
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/jlntv/")) {
				int begIndex = url.indexOf("/jlntv/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
				if(begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					
					String inputString = "http://v.jlntv.cn/m2o/player/drm.php?refererurl=http%3A%2F%2Fv%2Ejlntv%2Ecn%2Ffolder430%2Ffolder481%2F&cid=null&url=http%3A%2F%2Fnlive%2Ejlntv%2Ecn%2F" + streamId + "%2Fsd%2Flive%2Em3u8";
					String resultString = HttpHelper.getContent2(inputString, null, true);
					if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
						resultString = HttpHelper.getContent2(inputString, null, true);
						if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
							resultUrl = "error://htmlStr=null";
							return;
						}
					}
					resultUrl = resultString;
				} else {
					resultUrl = "error://streamId=null";
				}
			} else if(url.startsWith("http://live.togic.com/live/pptv_ipad2/")) {
				int begIndex = url.indexOf("/pptv_ipad2/");
				begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
				if (begIndex > 0) {
					String streamId = url.substring(begIndex);
					int pos = streamId.lastIndexOf('/');
					streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
					boolean newStyle = streamId.length() >= 16;
					String proto_streamId = newStyle ? "300168" : streamId;
					Map headers = new HashMap(1);
					headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
					String resultString = HttpHelper.getContent2("http://m.ixraren.com/show/iaFrBP6cNfbsenAQ.html", headers, true);
					String kk = P2pUtils.extractGroup(resultString, "\"kk\":\"(.*?)\"");
					if(TextUtils.isEmpty(kk)) {
						resultString = HttpHelper.getContent2("http://m.ixraren.com/show/iaFrBP6cNfbsenAQ.html", headers, true);
						kk = P2pUtils.extractGroup(resultString, "\"kk\":\"(.*?)\"");
						if(TextUtils.isEmpty(kk)) {
							resultUrl = "error://kk=null";
							return;
						}
					}
					String m3u8Url = "http://web-play.ixraren.com/web-m3u8-" + proto_streamId + ".m3u8?type=mpptv&playback=0&kk=" + kk + "&o=m.ixraren.com";
					headers = new HashMap(1);
					headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
					resultString = HttpHelper.getContent2(m3u8Url, headers, true);
					if(TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
						resultString = HttpHelper.getContent2(m3u8Url, headers, true);
						if(TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
							resultString = null;
						}
					}
					if(resultString != null) {
						resultString = P2pUtils.extractGroup(resultString, "http://(.*?)\n");
						resultString = "http://" + resultString;
					}
					if(TextUtils.isEmpty(resultString)) {
						resultUrl = "error://proxy=null";
					} else {
						if (newStyle)
							resultUrl = resultString.replace("d682c6b5487b471aa253d00b62f7db4b", streamId);
						else
							resultUrl = resultString;
					}
					
				} else {
					resultUrl = "error://streamId=null";
				}
			} else {
				resultUrl = url;
			}
		}
	}
	
	private void resolvePptvIpad2(String url) {
	    int begIndex = url.indexOf("/pptv_ipad2/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
	    if (begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		boolean newStyle = streamId.length() >= 16;
		String proto_streamId = newStyle ? "300168" : streamId;
		Map headers = new HashMap(1);
		headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
		String kk = P2pUtils.extractGroup(HttpHelper.getContent2("http://m.ixraren.com/show/iaFrBP6cNfbsenAQ.html", headers, true), "\"kk\":\"(.*?)\"");
		if (TextUtils.isEmpty(kk)) {
		    kk = P2pUtils.extractGroup(HttpHelper.getContent2("http://m.ixraren.com/show/iaFrBP6cNfbsenAQ.html", headers, true), "\"kk\":\"(.*?)\"");
		    if (TextUtils.isEmpty(kk)) {
			resultUrl = "error://kk=null";
			return;
		    }
		}
		String m3u8Url = "http://web-play.ixraren.com/web-m3u8-" + proto_streamId + ".m3u8?type=mpptv&playback=0&kk=" + kk + "&o=m.ixraren.com";
		Map m3u8Headers = new HashMap(1);
		m3u8Headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
		String resultString = HttpHelper.getContent2(m3u8Url, m3u8Headers, true);
		String playUrl;
		if (TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
		    resultString = HttpHelper.getContent2(m3u8Url, m3u8Headers, true);
		}
		if (TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
		    playUrl = null;
		} else {
		    playUrl = "http://" + P2pUtils.extractGroup(resultString, "http://(.*?)\n");
		}
		if (TextUtils.isEmpty(playUrl)) {
		    resultUrl = "error://proxy=null";
		} else if (newStyle) {
		    resultUrl = playUrl.replace("d682c6b5487b471aa253d00b62f7db4b", streamId);
		} else {
		    resultUrl = playUrl;
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	// Returns the first media url of a pptv m3u8 playlist, or null
	private static String fetchPptvUrl(String url) {
		Map headers = new HashMap(1);
		headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU OS 7_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3");
		String resultString = HttpHelper.getContent2(url, headers, true);
		if (TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
			resultString = HttpHelper.getContent2(url, headers, true);
			if (TextUtils.isEmpty(resultString) || !resultString.contains("http://")) {
				return null;
			}
		}
		return "http://" + P2pUtils.extractGroup(resultString, "http://(.*?)\n");
	}
	
	// Asks the letv GSLB service for the m3u8 location of the stream in the given url
	static String fetchGslbLocation(String url) {
	    String ret = null;
	    
	    if (TextUtils.isEmpty(url)) {
		return "error://Url=null";
	    }
            
	    String streamId = P2pUtils.extractGroup(url, "stream_id=(.*?)&");
	    if (TextUtils.isEmpty(streamId)) {
		return "error://stream_id=null";
	    }
            
	    Map headers = new HashMap(2);
	    headers.put("User-Agent", "SuperNode Downloader/1.0.5");
	    headers.put("Connection", "close");
	    String httpStr = HttpHelper.getContent2(url, headers, true);
	    if (TextUtils.isEmpty(httpStr)) {
		return "erorr://httpStr=null";
	    }
            
	    httpStr = (httpStr.replace("\\", "").replace(" ", ""));
	    
	    if(httpStr.contains("\"location\":\"http:") && httpStr.contains("/m3u8/" + streamId + "/desc.m3u8")) {
		ret = P2pUtils.extractGroup(httpStr, "\"location\":\"(.*?)\"").replace(":443", "").replace(":8080", "");
		if (!TextUtils.isEmpty(ret)) {
		    return ret;
		}
	    }
	    return "error://M3U8UrlError";
	}

	private static String resolveLetvStream(String url) {
		if (url == null) {
			return "error://Url=null";
		} else {
			String streamId = P2pUtils.extractGroup(url, "stream_id=(.*?)&");
			String m3u8Url;
			 if (streamId.equals("shenzhen")) {
			     m3u8Url = "shenzhenHD_1800";
			 } else if (streamId.equals("dongfangHD_1300") || streamId.equals("dongfangHD_1800")) {
			     m3u8Url = "neimenggu";
			 } else if (streamId.equals("hunanHD_1300") || streamId.equals("hunanHD_1800") || 
				     streamId.equals("zhejiangHD_1800") || streamId.equals("zhejiangHD_1300")) {
			     m3u8Url = "guangxi";
			 } else {
			     if (streamId.contains("cctv5_"))
				     m3u8Url = "shengdian_1300";
			     else if (streamId.contains("HD"))
				     m3u8Url = "lvyou";
			     else
				     m3u8Url = "lvyou";
			 }
			 m3u8Url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&"
				     + "sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", m3u8Url);
			String streamUrl = fetchGslbLocation(m3u8Url);
			String HostStr1 = P2pUtils.extractGroup(url, "http://(.*?)/");
			String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
				url = url.replace(HostStr1, HostStr2);

				String oldPath = P2pUtils.extractGroup(url, "path=(.*?)&");
				String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
				if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
					url = url.replace(oldPath, newPath);
				}
				
				return url;
			} else {
				return url;
			}
		}
	}
	
	private static String resolveLetvPhoneStream(String url) {
		if (url == null) {
			return "error://Url=null";
		} else {
			String streamId = P2pUtils.extractGroup(url, "stream_id=(.*?)&");
			String m3u8Url;
			 if (streamId.equals("shenzhen")) {
			     m3u8Url = "shenzhenHD_1800";
			 } else if (streamId.equals("dongfangHD_1300") || streamId.equals("dongfangHD_1800")) {
			     m3u8Url = "neimenggu";
			 } else if (streamId.equals("hunanHD_1300") || streamId.equals("hunanHD_1800") || 
				     streamId.equals("zhejiangHD_1800") || streamId.equals("zhejiangHD_1300")) {
			     m3u8Url = "guangxi";
			 } else {
			     if (streamId.contains("cctv5_"))
				     m3u8Url = "shengdian_1300";
			     else if (streamId.contains("HD"))
				     m3u8Url = "guangdongHD_1800";
			     else
				     m3u8Url = "qinghai";
			 }
			 m3u8Url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&ext=m3u8"
				     + "&tag=live&sign=live_phone&platid=10&playid=1&termid=2&pay=0&" +
				     "tm=&splatid=1004&ostype=macos&hwtype=iphone&format=1&" +
				     "expect=3&key=&utp=667&m3v=1&mslice=3&utpid=YOUR_UTP_ID" +
				     "&appid=4000", m3u8Url);
			String streamUrl = fetchGslbLocation(m3u8Url);
			String HostStr1 = P2pUtils.extractGroup(url, "http://(.*?)/");
			String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
				url = url.replace(HostStr1, HostStr2);

				String oldPath = P2pUtils.extractGroup(url, "path=(.*?)&");
				String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
				if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
					url = url.replace(oldPath, newPath);
				}
			}
			return url;
		}
	}
	
	private void resolveLetvIpad(String url) {
	    	int begIndex = url.indexOf("/letv_ipad/");
		begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 11 : -1;
		if(begIndex > 0) {
		    String streamId = url.substring(begIndex);
		    int pos = streamId.lastIndexOf('/');

            String m3u8Url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&"
				+ "sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", (
		    pos > 0 ? streamId.substring(0, pos) : streamId));
		    resolveFromProxyList(m3u8Url);
		} else {
		    resultUrl = "error://streamId=null";
		}
	}
	
	private void resolveIpad6(String url) {
	    int begIndex;
	    begIndex = url.indexOf("/letv_ipad6/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
	    if (begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		String inputString = String.valueOf(System.currentTimeMillis());
		String proxyUrl = String.format(
			"http://live.togic.com/proxy/cache/get?key=key_letv_ipad6&access_token=%s", 
			MD5Util.getMD5String(inputString));
		String key = HttpHelper.getContent2(proxyUrl, null, true);
		if (TextUtils.isEmpty(key))
		    key = HttpHelper.getContent2(proxyUrl, null, true);
		if (TextUtils.isEmpty(key)) {
		    resultUrl = "error://key=null";
		} else {
		    Map headers = new HashMap(1);
		    headers.put("User-Agent", 
			    "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)");
		    proxyUrl = String.format("http://parse.moretv.com.cn/channel2/%s?%s", streamId, key);
		    String resultString = HttpHelper.getContent2(proxyUrl, headers, true);
		    if (TextUtils.isEmpty(resultString) || !resultString.contains(streamId))
			resultString = HttpHelper.getContent2(
				String.format("http://parse.moretv.com.cn/channel3/%s?%s", streamId, key), 
				headers, true);
		    if (!TextUtils.isEmpty(resultString) && resultString.contains(streamId)) {
			if (resultString == null) {
			    resultString = "error://Url=null";
			} else {
			    String streamId2 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
			    String m3u8Url;
			    if (streamId2.equals("shenzhen")) {
				m3u8Url = "shenzhenHD_1800";
			    } else if (streamId2.equals("dongfangHD_1300") || streamId2.equals("dongfangHD_1800")) {
				m3u8Url = "neimenggu";
			    } else if (streamId2.equals("hunanHD_1300") || streamId2.equals("hunanHD_1800") || 
				    streamId2.equals("zhejiangHD_1800") || streamId2.equals("zhejiangHD_1300")) {
				m3u8Url = "guangxi";
			    } else {
				if (streamId2.contains("cctv5_"))
				    m3u8Url = "shengdian_1300";
				else if (streamId2.contains("HD"))
				    m3u8Url = "guangdongHD_1800";
				else
				    m3u8Url = "qinghai";
			    }
			    
			    m3u8Url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&ext=m3u8"
					+ "&tag=live&sign=live_phone&platid=10&playid=1&termid=2&pay=0&" +
					"tm=&splatid=1004&ostype=macos&hwtype=iphone&format=1&" +
					"expect=3&key=&utp=667&m3v=1&mslice=3&utpid=YOUR_UTP_ID" +
					"&appid=4000", m3u8Url);
			    
			    String streamUrl = fetchGslbLocation(m3u8Url);
			    String HostStr1 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
			    String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
			    if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
				resultString = resultString.replace(HostStr1, HostStr2);

				String oldPath = P2pUtils.extractGroup(resultString, "path=(.*?)&");
				String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
				if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
				    resultString = resultString.replace(oldPath, newPath);
				}
			    }
			}
			resultUrl = resultString;
		    } else {
			resultUrl = "error://M3U8Error";
		    }
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveIpad4(String url) {
	    int begIndex;
	    begIndex = url.indexOf("/letv_ipad4/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
	    if (begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		String inputString = String.valueOf(System.currentTimeMillis());
		String proxyUrl = String.format(
			"http://live.togic.com/proxy/cache/get?key=letv_ipad4_%s&access_token=%s", streamId, 
			MD5Util.getMD5String(inputString));
		String resultString = HttpHelper.getContent2(proxyUrl, null, true);
		if (TextUtils.isEmpty(resultString) || !resultString.contains(streamId)) {
		    resultString = HttpHelper.getContent2(proxyUrl, null, true);
		}
		
		if (!TextUtils.isEmpty(resultString) && resultString.contains(streamId)) {
		    if (resultString == null) {
			resultString = "error://Url=null";
		    } else {
			String streamId2 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
			String streamId3;
			if (streamId2.equals("shenzhen")) {
			    streamId3 = "shenzhenHD_1800";
			} else if (streamId2.equals("dongfangHD_1300") || streamId2.equals("dongfangHD_1800")) {
			    streamId3 = "neimenggu";
			} else if (streamId2.equals("hunanHD_1300") || streamId2.equals("hunanHD_1800") || 
				streamId2.equals("zhejiangHD_1800") || streamId2.equals("zhejiangHD_1300")) {
			    streamId3 = "guangxi";
			} else {
			    if (streamId2.contains("cctv5_"))
				streamId3 = "shengdian_1300";
			    else if (streamId2.contains("HD"))
				streamId3 = "lvyou";
			    else
				streamId3 = "lvyou";
			}
			String gslbUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&"
				+ "sign=live_tv&platid=10&splatid=1004&tm=10&format=1&expect=3", streamId3);
			String streamUrl = fetchGslbLocation(gslbUrl);
			String HostStr1 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
			String HostStr2 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
			    resultString = resultString.replace(HostStr1, HostStr2);

			    String oldPath = P2pUtils.extractGroup(resultString, "path=(.*?)&");
			    String newPath = P2pUtils.extractGroup(streamUrl, "path=(.*?)&");
			    if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
				resultString = resultString.replace(oldPath, newPath);
			    }
			}
		    }
		    resultUrl = resultString;
		} else {
		    resultUrl = "error://M3U8Error";
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveJlntv(String url) {
	    int begIndex = url.indexOf("/jlntv/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		
		String inputString = "http://v.jlntv.cn/m2o/player/drm.php?refererurl=http%3A%2F%2Fv%2Ejlntv%2Ecn%2Ffolder430%2Ffolder481%2F&cid=null&url=http%3A%2F%2Fnlive%2Ejlntv%2Ecn%2F" + streamId + "%2Fsd%2Flive%2Em3u8";
		String resultString = HttpHelper.getContent2(inputString, null, true);
		if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
		    resultString = HttpHelper.getContent2(inputString, null, true);
		    if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
			resultUrl = "error://htmlStr=null";
			return;
		    }
		}
		resultUrl = resultString;
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveYnbit(String url) {
	    int begIndex = url.indexOf("/ynbit/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		
		String programId = null, programId2 = null;
		if(streamId.equals("MLYN")) {
		    programId = "live";
		    programId2 = "livestream";
		} else if(streamId.equals("JPHC")) {
		    programId = "live2";
		    programId2 = "livestream";
		} else if(streamId.equals("CCTV-1")) {
		    programId = "live03";
		    programId2 = "live03";
		} else if(streamId.equals("CCTV-2")) {
		    programId = "live04";
		    programId2 = "live04";
		} else if(streamId.equals("CCTV-3")) {
		    programId = "live05";
		    programId2 = "live05";
		} else if(streamId.equals("CCTV-4")) {
		    programId = "live06";
		    programId2 = "live06";
		} else if(streamId.equals("CCTV-5")) {
		    programId = "live07";
		    programId2 = "live07";
		} else if(streamId.equals("CCTV-6")) {
		    programId = "live08";
		    programId2 = "live08";
		} else if(streamId.equals("CCTV-7")) {
		    programId = "live09";
		    programId2 = "live09";
		} else if(streamId.equals("CCTV-8")) {
		    programId = "live10";
		    programId2 = "live10";
		} else if(streamId.equals("CCTV-9")) {
		    programId = "live11";
		    programId2 = "live11";
		} else if(streamId.equals("CCTV-10")) {
		    programId = "live12";
		    programId2 = "live12";
		} else if(streamId.equals("CCTV-11")) {
		    programId = "live13";
		    programId2 = "live13";
		} else if(streamId.equals("CCTV-12")) {
		    programId = "live14";
		    programId2 = "live14";
		} else if(streamId.equals("CCTV-13")) {
		    programId = "live15";
		    programId2 = "live15";
		} else if(streamId.equals("CCTV-14")) {
		    programId = "live16";
		    programId2 = "live16";
		} else if(streamId.equals("CCTV-15")) {
		    programId = "live17";
		    programId2 = "live17";
		} else if(streamId.equals("HuNWS")) {
		    programId = "live18";
		    programId2 = "live18";
		} else if(streamId.equals("BJWS")) {
		    programId = "live19";
		    programId2 = "live19";
		} else if(streamId.equals("JLWS")) {
		    programId = "live20";
		    programId2 = "live20";
		} else if(streamId.equals("SCWS")) {
		    programId = "live21";
		    programId2 = "live21";
		} else if(streamId.equals("TJWS")) {
		    programId = "live22";
		    programId2 = "live22";
		} else if(streamId.equals("AHWS")) {
		    programId = "live23";
		    programId2 = "live23";
		} else if(streamId.equals("JSWS")) {
		    programId = "live27";
		    programId2 = "live27";
		} else if(streamId.equals("HeNWS")) {
		    programId = "live29";
		    programId2 = "live29";
		} else if(streamId.equals("ZJWS")) {
		    programId = "live30";
		    programId2 = "live30";
		} else if(streamId.equals("DFWS")) {
		    programId = "live34";
		    programId2 = "live34";
		} else if(streamId.equals("YNWS")) {
		    programId = "live36";
		    programId2 = "live36";
		} else if(streamId.equals("YNET")) {
		    programId = "live37";
		    programId2 = "live37";
		} else if(streamId.equals("YNST")) {
		    programId = "live38";
		    programId2 = "live38";
		} else if(streamId.equals("YNLT")) {
		    programId = "live39";
		    programId2 = "live39";
		} else if(streamId.equals("KMYT")) {
		    programId = "live42";
		    programId2 = "live42";
		} else if(streamId.equals("KMET")) {
		    programId = "live43";
		    programId2 = "live43";
		} else if(streamId.equals("KMST")) {
		    programId = "live44";
		    programId2 = "live44";
		} else if(streamId.equals("KMLT")) {
		    programId = "live45";
		    programId2 = "live45";
		}
		String streamUrl = null;
		Map headers = new HashMap();
		headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KVT49L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36");
		headers.put("Referer", "http://www.ynbit.cn/ynbitmobile.jspx?para=home");
		String page = HttpHelper.getContent2("http://www.ynbit.cn/examples/param.jsp", headers, false);
		if (TextUtils.isEmpty(page))
		    page = HttpHelper.getContent2("http://www.ynbit.cn/examples/param.jsp", headers, false);
		String[] fields = page.split(" ");
		String idStr = fields[1];
		String idString = idStr.substring(2, idStr.length() - 2);
		streamUrl = idString;
		resultUrl = String.format("http://www.ynbit.cn:1935/%s/%s/playlist.m3u8?id=%s",
			programId, programId2, streamUrl);
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	// Maps a ynbit channel name to its application and stream path parts
	private static String[] getYnbitPaths(String streamId) {
	    String[] paths = new String[2];
	    if(streamId.equals("MLYN")) {
		paths[0] = "live";
		paths[1] = "livestream";
	    } else if(streamId.equals("JPHC")) {
		paths[0] = "live2";
		paths[1] = "livestream";
	    } else if(streamId.equals("CCTV-1")) {
		paths[0] = "live03";
		paths[1] = "live03";
	    } else if(streamId.equals("CCTV-2")) {
		paths[0] = "live04";
		paths[1] = "live04";
	    } else if(streamId.equals("CCTV-3")) {
		paths[0] = "live05";
		paths[1] = "live05";
	    } else if(streamId.equals("CCTV-4")) {
		paths[0] = "live06";
		paths[1] = "live06";
	    } else if(streamId.equals("CCTV-5")) {
		paths[0] = "live07";
		paths[1] = "live07";
	    } else if(streamId.equals("CCTV-6")) {
		paths[0] = "live08";
		paths[1] = "live08";
	    } else if(streamId.equals("CCTV-7")) {
		paths[0] = "live09";
		paths[1] = "live09";
	    } else if(streamId.equals("CCTV-8")) {
		paths[0] = "live10";
		paths[1] = "live10";
	    } else if(streamId.equals("CCTV-9")) {
		paths[0] = "live11";
		paths[1] = "live11";
	    } else if(streamId.equals("CCTV-10")) {
		paths[0] = "live12";
		paths[1] = "live12";
	    } else if(streamId.equals("CCTV-11")) {
		paths[0] = "live13";
		paths[1] = "live13";
	    } else if(streamId.equals("CCTV-12")) {
		paths[0] = "live14";
		paths[1] = "live14";
	    } else if(streamId.equals("CCTV-13")) {
		paths[0] = "live15";
		paths[1] = "live15";
	    } else if(streamId.equals("CCTV-14")) {
		paths[0] = "live16";
		paths[1] = "live16";
	    } else if(streamId.equals("CCTV-15")) {
		paths[0] = "live17";
		paths[1] = "live17";
	    } else if(streamId.equals("HuNWS")) {
		paths[0] = "live18";
		paths[1] = "live18";
	    } else if(streamId.equals("BJWS")) {
		paths[0] = "live19";
		paths[1] = "live19";
	    } else if(streamId.equals("JLWS")) {
		paths[0] = "live20";
		paths[1] = "live20";
	    } else if(streamId.equals("SCWS")) {
		paths[0] = "live21";
		paths[1] = "live21";
	    } else if(streamId.equals("TJWS")) {
		paths[0] = "live22";
		paths[1] = "live22";
	    } else if(streamId.equals("AHWS")) {
		paths[0] = "live23";
		paths[1] = "live23";
	    } else if(streamId.equals("JSWS")) {
		paths[0] = "live27";
		paths[1] = "live27";
	    } else if(streamId.equals("HeNWS")) {
		paths[0] = "live29";
		paths[1] = "live29";
	    } else if(streamId.equals("ZJWS")) {
		paths[0] = "live30";
		paths[1] = "live30";
	    } else if(streamId.equals("DFWS")) {
		paths[0] = "live34";
		paths[1] = "live34";
	    } else if(streamId.equals("YNWS")) {
		paths[0] = "live36";
		paths[1] = "live36";
	    } else if(streamId.equals("YNET")) {
		paths[0] = "live37";
		paths[1] = "live37";
	    } else if(streamId.equals("YNST")) {
		paths[0] = "live38";
		paths[1] = "live38";
	    } else if(streamId.equals("YNLT")) {
		paths[0] = "live39";
		paths[1] = "live39";
	    } else if(streamId.equals("KMYT")) {
		paths[0] = "live42";
		paths[1] = "live42";
	    } else if(streamId.equals("KMET")) {
		paths[0] = "live43";
		paths[1] = "live43";
	    } else if(streamId.equals("KMST")) {
		paths[0] = "live44";
		paths[1] = "live44";
	    } else if(streamId.equals("KMLT")) {
		paths[0] = "live45";
		paths[1] = "live45";
	    }
	    return paths;
	}
	
	private void resolveWuxi(String url) {
	    int begIndex = url.indexOf("/wuxi/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		
		String channelId = null;
		if(streamId.equals("xwzhpd")) {
		    channelId = "1";
		} else if(streamId.equals("dszxpd")) {
		    channelId = "3";
		} else if(streamId.equals("jjpd")) {
		    channelId = "5";
		} else if(streamId.equals("ylpd")) {
		    channelId = "2";
		} else if(streamId.equals("shpd")) {
		    channelId = "4";
		} else if(streamId.equals("ydds")) {
		    channelId = "6";
		}
		
		if (TextUtils.isEmpty(channelId)) {
		    resultUrl = "error://channelId=null";
		} else {
		    String apiUrl = String.format(
			    "http://fapi.wifiwx.com/mobile/api/wifiwx2.0/channel_detail.php?channel_id=%s&appkey=YOUR_APP_KEY&appid=21", channelId);
		    String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
		    if (TextUtils.isEmpty(playUrl)) {
			playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"live_m3u8\":\"(.*?)\"");
			if (TextUtils.isEmpty(playUrl)) {
			    resultUrl = "error://playUrl=null";
			    return;
			}
		    }
		    playUrl = playUrl.replace("\\/", "/");
		    resultUrl = playUrl;
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private static String getWuxiChannelId(String streamId) {
	    if (streamId.equals("xwzhpd")) return "1";
	    if (streamId.equals("dszxpd")) return "3";
	    if (streamId.equals("jjpd")) return "5";
	    if (streamId.equals("ylpd")) return "2";
	    if (streamId.equals("shpd")) return "4";
	    if (streamId.equals("ydds")) return "6";
	    return null;
	}
	
	private void resolveJxntv(String url) {
	    int begIndex = url.indexOf("/jxntv/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 7 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		
		String newsId = null;
		if(streamId.equals("jxws")) {
		    newsId = "12530";
		} else if(streamId.equals("dspd")) {
		    newsId = "12529";
		} else if(streamId.equals("jjshpd")) {
		    newsId = "12528";
		} else if(streamId.equals("yspd")) {
		    newsId = "12527";
		} else if(streamId.equals("ggpd")) {
		    newsId = "5787";
		} else if(streamId.equals("sejtpd")) {
		    newsId = "5786";
		} else if(streamId.equals("hsjdpd")) {
		    newsId = "5784";
		} else if(streamId.equals("ydds")) {
		    newsId = "28058";
		} else if(streamId.equals("fsgw")) {
		    newsId = "576";
		}
		
		if (TextUtils.isEmpty(newsId)) {
		    resultUrl = "error://newsId=null";
		} else {
		    String apiUrl = String.format(
			    "http://114.80.128.12:8380/newsport_jxjs/port.do?c=2007&version=1.2.0&platform=android&soft_type=1&channel=&serial_id=&newsId=%s&encryptCode=", newsId);
		    String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "<video_url>(.*?)</video_url>");
		    if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
			playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "<video_url>(.*?)</video_url>");
			if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
			    resultUrl = "error://playUrl=null";
			    return;
			}
		    }
		    resultUrl = playUrl;
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private static String getJxntvNewsId(String streamId) {
	    if (streamId.equals("jxws")) return "12530";
	    if (streamId.equals("dspd")) return "12529";
	    if (streamId.equals("jjshpd")) return "12528";
	    if (streamId.equals("yspd")) return "12527";
	    if (streamId.equals("ggpd")) return "5787";
	    if (streamId.equals("sejtpd")) return "5786";
	    if (streamId.equals("hsjdpd")) return "5784";
	    if (streamId.equals("ydds")) return "28058";
	    if (streamId.equals("fsgw")) return "576";
	    return null;
	}
	
	private void resolveHuya(String url) {
	    int begIndex = url.indexOf("/huya/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		resultUrl = String.format("http://hls.yy.com/live/%s.m3u8?id=utvgo&uid=YOUR_UID&user=YOUR_USER&uuid=YOUR_UUID", streamId);
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveHetv(String url) {
	    int begIndex = url.indexOf("/hetv/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 6 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		String nodeId = null;
		if (streamId.equals("cctv1HD")) {
		    nodeId = "10531388";
		} else if (streamId.equals("cctv1")) {
		    nodeId = "10451872";
		} else if (streamId.equals("cctv2")) {
		    nodeId = "10242984";
		} else if (streamId.equals("cctv3")) {
		    nodeId = "10242981";
		} else if (streamId.equals("cctv4")) {
		    nodeId = "10242982";
		} else if(streamId.equals("cctv6")) {
		    nodeId = "10242974";
		} else if(streamId.equals("cctv7")) {
		    nodeId = "10302058";
		} else if(streamId.equals("cctv11")) {
		    nodeId = "10302056";
		} else if(streamId.equals("cctv12")) {
		    nodeId = "10302057";
		} else if(streamId.equals("cctv13")) {
		    nodeId = "10242734";
		} else if(streamId.equals("cctvse")) {
		    nodeId = "10302060";
		} else if(streamId.equals("cctvyy")) {
		    nodeId = "10302061";
		} else if(streamId.equals("cctv4m")) {
		    nodeId = "10496012";
		} else if(streamId.equals("cctv4o")) {
		    nodeId = "10496011";
		} else if(streamId.equals("cctv9doc")) {
		    nodeId = "10496013";
		} else if(streamId.equals("cctvfy")) {
		    nodeId = "10496015";
		} else if(streamId.equals("cctvey")) {
		    nodeId = "10496014";
		} else if(streamId.equals("cctvalby")) {
		    nodeId = "10496017";
		} else if(streamId.equals("cctvxbyy")) {
		    nodeId = "10496016";
		} else if(streamId.equals("cctvnews")) {
		    nodeId = "10302059";
		} else if(streamId.equals("zggjjy")) {
		    nodeId = "10353242";
		} else if (streamId.equals("hnwsHD")) {
		    nodeId = "10392624";
		} else if (streamId.equals("hnws")) {
		    nodeId = "10311687";
		} else if (streamId.equals("dfwsHD")) {
		    nodeId = "10446848";
		} else if (streamId.equals("dfws")) {
		    nodeId = "10242746";
		} else if (streamId.equals("tjwsHD")) {
		    nodeId = "10446341";
		} else if (streamId.equals("tjws")) {
		    nodeId = "10271937";
		} else if (streamId.equals("hbws")) {
		    nodeId = "10271947";
		} else if (streamId.equals("ahws")) {
		    nodeId = "10271938";
		} else if (streamId.equals("sdws")) {
		    nodeId = "10271939";
		} else if (streamId.equals("xgws")) {
		    nodeId = "10349766";
		} else if (streamId.equals("dnws")) {
		    nodeId = "10271896";
		} else if (streamId.equals("bjws")) {
		    nodeId = "10301639";
		} else if (streamId.equals("lyws")) {
		    nodeId = "10301642";
		} else if (streamId.equals("btws")) {
		    nodeId = "10349746";
		} else if (streamId.equals("cqws")) {
		    nodeId = "10539335";
		} else if (streamId.equals("hljws")) {
		    nodeId = "10301645";
		} else if (streamId.equals("sxws")) {
		    nodeId = "10539320";
		} else if (streamId.equals("henws")) {
		    nodeId = "10271946";
		} else if (streamId.equals("gdws")) {
		    nodeId = "10536754";
		} else if (streamId.equals("lnws")) {
		    nodeId = "10539319";
		} else if (streamId.equals("jlws")) {
		    nodeId = "10539336";
		} else if (streamId.equals("sanxws")) {
		    nodeId = "10302067";
		} else if (streamId.equals("ynws")) {
		    nodeId = "10302062";
		} else if (streamId.equals("gzws")) {
		    nodeId = "10271948";
		} else if (streamId.equals("hebws")) {
		    nodeId = "10539317";
		} else if (streamId.equals("xmws")) {
		    nodeId = "10349749";
		} else if (streamId.equals("gxws")) {
		    nodeId = "10301641";
		} else if (streamId.equals("qhws")) {
		    nodeId = "10302068";
		} else if (streamId.equals("nxws")) {
		    nodeId = "10302064";
		} else if (streamId.equals("nmgws")) {
		    nodeId = "10302063";
		} else if (streamId.equals("gsws")) {
		    nodeId = "10302065";
		} else if (streamId.equals("xjws")) {
		    nodeId = "10271942";
		} else if (streamId.equals("xzws")) {
		    nodeId = "10545322";
		} else if (streamId.equals("szws")) {
		    nodeId = "10546243";
		} else if (streamId.equals("ybws")) {
		    nodeId = "10349754";
		} else if (streamId.equals("kbws")) {
		    nodeId = "10349753";
		} else if (streamId.equals("xyl")) {
		    nodeId = "10242744";
		} else if (streamId.equals("xwzh")) {
		    nodeId = "10242748";
		} else if (streamId.equals("dycj")) {
		    nodeId = "10242783";
		} else if (streamId.equals("gplz")) {
		    nodeId = "10533142";
		} else if (streamId.equals("fztd")) {
		    nodeId = "10361384";
		} else if (streamId.equals("cnczwt")) {
		    nodeId = "10351693";
		} else if (streamId.equals("btvys")) {
		    nodeId = "10349734";
		} else if (streamId.equals("btvxw")) {
		    nodeId = "10349736";
		} else if (streamId.equals("btvwy")) {
		    nodeId = "10349735";
		} else if (streamId.equals("btvty")) {
		    nodeId = "10349733";
		} else if (streamId.equals("btvsh")) {
		    nodeId = "10349737";
		} else if (streamId.equals("btvqs")) {
		    nodeId = "10349740";
		} else if (streamId.equals("btvkj")) {
		    nodeId = "10349738";
		} else if (streamId.equals("btvcj")) {
		    nodeId = "10349739";
		} else if (streamId.equals("xmyt")) {
		    nodeId = "10349747";
		} else if (streamId.equals("xmet")) {
		    nodeId = "10349748";
		} else if (streamId.equals("tjbhzy")) {
		    nodeId = "10349751";
		} else if (streamId.equals("tjbhxwzh")) {
		    nodeId = "10349750";
		} else if (streamId.equals("sdjy")) {
		    nodeId = "10349752";
		} else if (streamId.equals("jzxw")) {
		    nodeId = "10349762";
		} else if (streamId.equals("hskyxwzh")) {
		    nodeId = "10349742";
		} else if (streamId.equals("hbls")) {
		    nodeId = "10349759";
		} else if (streamId.equals("cdxw")) {
		    nodeId = "10349756";
		} else if (streamId.equals("cdgg")) {
		    nodeId = "10349755";
		} else if (streamId.equals("mypd")) {
		    nodeId = "10349763";
		} else if (streamId.equals("zypd")) {
		    nodeId = "10349764";
		} else if (streamId.equals("xmpd01")) {
		    nodeId = "10349760";
		} else if (streamId.equals("xmpd02")) {
		    nodeId = "10351974";
		} else if (streamId.equals("xmpd03")) {
		    nodeId = "10351975";
		} else if (streamId.equals("xmpd04")) {
		    nodeId = "10351976";
		} else if (streamId.equals("xmpd05")) {
		    nodeId = "10351977";
		} else if (streamId.equals("xmpd06")) {
		    nodeId = "10349761";
		} else if (streamId.equals("xmpd07")) {
		    nodeId = "10496020";
		} else if (streamId.equals("xmpd08")) {
		    nodeId = "10496021";
		} else if (streamId.equals("xmpd09")) {
		    nodeId = "10496022";
		} else if (streamId.equals("xmpd10")) {
		    nodeId = "10496018";
		} else if (streamId.equals("mlshljz")) {
		    nodeId = "10568676";
		} else if (streamId.equals("mlgzxjmz")) {
		    nodeId = "10575981";
		} else if (streamId.equals("mlgzcspb")) {
		    nodeId = "10568710";
		} else if (streamId.equals("mlgzzygq")) {
		    nodeId = "10568514";
		} else if (streamId.equals("mlhnlqw")) {
		    nodeId = "10575712";
		} else if (streamId.equals("mlsxdyt")) {
		    nodeId = "10569289";
		} else if (streamId.equals("mlsxhkpb")) {
		    nodeId = "10576070";
		} else if (streamId.equals("mlgxgllj")) {
		    nodeId = "10580610";
		} else if (streamId.equals("mlgxyzgxq")) {
		    nodeId = "10605461";
		} else if (streamId.equals("mlgxglsh")) {
		    nodeId = "10580361";
		} else if (streamId.equals("mlgxbmbmd")) {
		    nodeId = "10605459";
		} else if (streamId.equals("mlahhcnh")) {
		    nodeId = "10579724";
		} else if (streamId.equals("mlahxdpl")) {
		    nodeId = "10576106";
		} else if (streamId.equals("mlscjzgch")) {
		    nodeId = "10582637";
		} else if (streamId.equals("mlscjzgkqh")) {
		    nodeId = "10592044";
		} else if (streamId.equals("mlscjzgxmh")) {
		    nodeId = "10592046";
		} else if (streamId.equals("mlfjytgly")) {
		    nodeId = "10588246";
		} else if (streamId.equals("mltjhh")) {
		    nodeId = "10588429";
		} else if (streamId.equals("mlsxhcxf")) {
		    nodeId = "10590902";
		} else if (streamId.equals("mljxnctwg")) {
		    nodeId = "10614854";
		} else if (streamId.equals("mljxxyhl")) {
		    nodeId = "10614329";
		} else if (streamId.equals("mljxsqs")) {
		    nodeId = "10614337";
		} else if (streamId.equals("mljxlhs")) {
		    nodeId = "10614345";
		} else if (streamId.equals("mljxjgshqpp")) {
		    nodeId = "10610465";
		} else if (streamId.equals("mlnxsptcl")) {
		    nodeId = "10637098";
		} else if (streamId.equals("mlnxsptbq")) {
		    nodeId = "10637189";
		} else if (streamId.equals("mlgzzygz")) {
		    nodeId = "10568516";
		}
		
		if (TextUtils.isEmpty(nodeId)) {
		    resultUrl = "error://nodeId=null";
		} else {
		    String apiUrl = String.format(
			    "http://c22.cmvideo.cn/clt30//publish/clt/resource/mobilevideo34/player/pla" +
			    "yerData.jsp?contentId=null&nodeId=%s&objType=live&nt=4&live=tr" +
			    "ue&isSupContSet=1&sdkVersion=04.00.06.06&playerType=4&res=HDPI&clientId=" +
			    "YOUR_CLIENT_ID", nodeId);
		    String playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"playUrl\":\"(.*?)\",");
		    if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
			playUrl = P2pUtils.extractGroup(HttpHelper.getContent2(apiUrl, null, true), "\"playUrl\":\"(.*?)\",");
			if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://")) {
			    resultUrl = "error://playUrl=null";
			    return;
			}
		    }
		    playUrl = playUrl.replace("amp;", "");
		    resultUrl = playUrl;
		}
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private static String getHetvNodeId(String streamId) {
	    if (streamId.equals("cctv1HD")) return "10531388";
	    if (streamId.equals("cctv1")) return "10451872";
	    if (streamId.equals("cctv2")) return "10242984";
	    if (streamId.equals("cctv3")) return "10242981";
	    if (streamId.equals("cctv4")) return "10242982";
	    if (streamId.equals("cctv6")) return "10242974";
	    if (streamId.equals("cctv7")) return "10302058";
	    if (streamId.equals("cctv11")) return "10302056";
	    if (streamId.equals("cctv12")) return "10302057";
	    if (streamId.equals("cctv13")) return "10242734";
	    if (streamId.equals("cctvse")) return "10302060";
	    if (streamId.equals("cctvyy")) return "10302061";
	    if (streamId.equals("cctv4m")) return "10496012";
	    if (streamId.equals("cctv4o")) return "10496011";
	    if (streamId.equals("cctv9doc")) return "10496013";
	    if (streamId.equals("cctvfy")) return "10496015";
	    if (streamId.equals("cctvey")) return "10496014";
	    if (streamId.equals("cctvalby")) return "10496017";
	    if (streamId.equals("cctvxbyy")) return "10496016";
	    if (streamId.equals("cctvnews")) return "10302059";
	    if (streamId.equals("zggjjy")) return "10353242";
	    if (streamId.equals("hnwsHD")) return "10392624";
	    if (streamId.equals("hnws")) return "10311687";
	    if (streamId.equals("dfwsHD")) return "10446848";
	    if (streamId.equals("dfws")) return "10242746";
	    if (streamId.equals("tjwsHD")) return "10446341";
	    if (streamId.equals("tjws")) return "10271937";
	    if (streamId.equals("hbws")) return "10271947";
	    if (streamId.equals("ahws")) return "10271938";
	    if (streamId.equals("sdws")) return "10271939";
	    if (streamId.equals("xgws")) return "10349766";
	    if (streamId.equals("dnws")) return "10271896";
	    if (streamId.equals("bjws")) return "10301639";
	    if (streamId.equals("lyws")) return "10301642";
	    if (streamId.equals("btws")) return "10349746";
	    if (streamId.equals("cqws")) return "10539335";
	    if (streamId.equals("hljws")) return "10301645";
	    if (streamId.equals("sxws")) return "10539320";
	    if (streamId.equals("henws")) return "10271946";
	    if (streamId.equals("gdws")) return "10536754";
	    if (streamId.equals("lnws")) return "10539319";
	    if (streamId.equals("jlws")) return "10539336";
	    if (streamId.equals("sanxws")) return "10302067";
	    if (streamId.equals("ynws")) return "10302062";
	    if (streamId.equals("gzws")) return "10271948";
	    if (streamId.equals("hebws")) return "10539317";
	    if (streamId.equals("xmws")) return "10349749";
	    if (streamId.equals("gxws")) return "10301641";
	    if (streamId.equals("qhws")) return "10302068";
	    if (streamId.equals("nxws")) return "10302064";
	    if (streamId.equals("nmgws")) return "10302063";
	    if (streamId.equals("gsws")) return "10302065";
	    if (streamId.equals("xjws")) return "10271942";
	    if (streamId.equals("xzws")) return "10545322";
	    if (streamId.equals("szws")) return "10546243";
	    if (streamId.equals("ybws")) return "10349754";
	    if (streamId.equals("kbws")) return "10349753";
	    if (streamId.equals("xyl")) return "10242744";
	    if (streamId.equals("xwzh")) return "10242748";
	    if (streamId.equals("dycj")) return "10242783";
	    if (streamId.equals("gplz")) return "10533142";
	    if (streamId.equals("fztd")) return "10361384";
	    if (streamId.equals("cnczwt")) return "10351693";
	    if (streamId.equals("btvys")) return "10349734";
	    if (streamId.equals("btvxw")) return "10349736";
	    if (streamId.equals("btvwy")) return "10349735";
	    if (streamId.equals("btvty")) return "10349733";
	    if (streamId.equals("btvsh")) return "10349737";
	    if (streamId.equals("btvqs")) return "10349740";
	    if (streamId.equals("btvkj")) return "10349738";
	    if (streamId.equals("btvcj")) return "10349739";
	    if (streamId.equals("xmyt")) return "10349747";
	    if (streamId.equals("xmet")) return "10349748";
	    if (streamId.equals("tjbhzy")) return "10349751";
	    if (streamId.equals("tjbhxwzh")) return "10349750";
	    if (streamId.equals("sdjy")) return "10349752";
	    if (streamId.equals("jzxw")) return "10349762";
	    if (streamId.equals("hskyxwzh")) return "10349742";
	    if (streamId.equals("hbls")) return "10349759";
	    if (streamId.equals("cdxw")) return "10349756";
	    if (streamId.equals("cdgg")) return "10349755";
	    if (streamId.equals("mypd")) return "10349763";
	    if (streamId.equals("zypd")) return "10349764";
	    if (streamId.equals("xmpd01")) return "10349760";
	    if (streamId.equals("xmpd02")) return "10351974";
	    if (streamId.equals("xmpd03")) return "10351975";
	    if (streamId.equals("xmpd04")) return "10351976";
	    if (streamId.equals("xmpd05")) return "10351977";
	    if (streamId.equals("xmpd06")) return "10349761";
	    if (streamId.equals("xmpd07")) return "10496020";
	    if (streamId.equals("xmpd08")) return "10496021";
	    if (streamId.equals("xmpd09")) return "10496022";
	    if (streamId.equals("xmpd10")) return "10496018";
	    if (streamId.equals("mlshljz")) return "10568676";
	    if (streamId.equals("mlgzxjmz")) return "10575981";
	    if (streamId.equals("mlgzcspb")) return "10568710";
	    if (streamId.equals("mlgzzygq")) return "10568514";
	    if (streamId.equals("mlhnlqw")) return "10575712";
	    if (streamId.equals("mlsxdyt")) return "10569289";
	    if (streamId.equals("mlsxhkpb")) return "10576070";
	    if (streamId.equals("mlgxgllj")) return "10580610";
	    if (streamId.equals("mlgxyzgxq")) return "10605461";
	    if (streamId.equals("mlgxglsh")) return "10580361";
	    if (streamId.equals("mlgxbmbmd")) return "10605459";
	    if (streamId.equals("mlahhcnh")) return "10579724";
	    if (streamId.equals("mlahxdpl")) return "10576106";
	    if (streamId.equals("mlscjzgch")) return "10582637";
	    if (streamId.equals("mlscjzgkqh")) return "10592044";
	    if (streamId.equals("mlscjzgxmh")) return "10592046";
	    if (streamId.equals("mlfjytgly")) return "10588246";
	    if (streamId.equals("mltjhh")) return "10588429";
	    if (streamId.equals("mlsxhcxf")) return "10590902";
	    if (streamId.equals("mljxnctwg")) return "10614854";
	    if (streamId.equals("mljxxyhl")) return "10614329";
	    if (streamId.equals("mljxsqs")) return "10614337";
	    if (streamId.equals("mljxlhs")) return "10614345";
	    if (streamId.equals("mljxjgshqpp")) return "10610465";
	    if (streamId.equals("mlnxsptcl")) return "10637098";
	    if (streamId.equals("mlnxsptbq")) return "10637189";
	    if (streamId.equals("mlgzzygz")) return "10568516";
	    return null;
	}
	
	private void resolveIpad10(String url) {
	    int begIndex = url.indexOf("/letv_ipad10/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		long curtime = HttpHelper.getServerTime();
		resolveFromProxyList(String.format(
			"http://live.gslb.letv.com/gslb?appid=3000&cde=969&expect=3&ext=m3u8&format=1&" +
			"hwtype=un&key=%s&lsbv=2bS&lsst=0&lstm=1YiwVn&m3v=1&mslice=5&" +
			"ostype=andriod&p1=0&p2=00&p3=001&pay=0&platid=10&playid=1&" +
			"sign=live_photerne&splatid=1003&s" +
			"tream_id=%s&tag=live&termid=2&tm=%d&tss=tvts", 
			MD5Util.getMD5String(String.format("%s,%d,YOUR_LETV_SIGN_KEY",streamId,curtime)), 
			streamId, curtime));
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveIpad12(String url) {
	    int begIndex = url.indexOf("/letv_ipad12/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		long curtime = HttpHelper.getServerTime();
		String auth_key = MD5Util.getMD5String(String.format("%s,%d,%s", streamId, 
				curtime, "YOUR_LETV_SIGN_KEY"));
		resolveFromProxyList(String.format("http://live.gslb.letv.com/gslb?" +
				"stream_id=%s&tag=live&ext=m3u8&sign=live_web&format=1&expect" +
				"=2&termid=1&pay=0&uid=-&hwtype=un&platid=10&splatid" +
				"=1001&playid=1&p1=1&p2=10&p3=-&tm=%d&key=%s", 
				streamId, curtime, auth_key));
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	private void resolveIpad11(String url) {
	    int begIndex = url.indexOf("/letv_ipad11/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 13 : -1;
	    if (begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		String inputString = String.valueOf(System.currentTimeMillis());
		String proxyUrl = String.format(
			"http://live.togic.com/proxy/cache/get?key=letv1011_%s&access_token=%s",
			streamId, MD5Util.getMD5String(inputString));
		String resultString = HttpHelper.getContent2(proxyUrl, null, false);
		if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
		    resultString = HttpHelper.getContent2(proxyUrl, null, false);
		    if (TextUtils.isEmpty(resultString) || !resultString.startsWith("http://")) {
			resultUrl = "error://proxy=null";
			return;
		    }
		}
		pos = resultString.indexOf("&header=");
		if (pos > 0) {
		    resultString.substring(0, pos);
		}
		String streamUrl = null;
		if (TextUtils.isEmpty(resultString)) {
		    streamUrl = "error://Url=null";
		} else {
		    String streamId1 = P2pUtils.extractGroup(resultString, "stream_id=(.*?)&");
		    String timeStr = Long.toString(HttpHelper.getServerTime());
		    String letvGslbUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live" +
			    "&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&" +
			    "uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&" +
			    "p3=-&tm=%s&key=%s", streamId1, timeStr, 
			    MD5Util.getMD5String(String.format("%s,%s,YOUR_LETV_SIGN_KEY", streamId1, timeStr)));
		    String jsonString = HttpHelper.getContent2(letvGslbUrl, null, true);
		    if (TextUtils.isEmpty(jsonString) || !jsonString.contains("location")) {
			jsonString = HttpHelper.getContent2(letvGslbUrl, null, true);
			if (TextUtils.isEmpty(jsonString) || !jsonString.contains("location")) {
			    streamUrl = "error://HttpJSON=null";
			}
		    }
		    if (TextUtils.isEmpty(streamUrl)) {
			jsonString = (jsonString.replace("\\", "").replace(" ", "")
				.replace(":443", "")).replace(":8080", "");
			String location = P2pUtils.extractGroup(jsonString, "\"location\":\"(.*?)\"");
			String HostStr1 = P2pUtils.extractGroup(location, "http://(.*?)/");
			String HostStr2 = P2pUtils.extractGroup(resultString, "http://(.*?)/");
			streamUrl = resultString;
			if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
			    streamUrl = resultString.replace(HostStr2, HostStr1);
			}
		    }
		}
		resultUrl = streamUrl;
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
	
	// Replaces the host of the given stream url with the one the letv GSLB service points to
	private static String rewriteGslbLocation(String streamUrl) {
	    String errorMsg = null;
		if (TextUtils.isEmpty(streamUrl)) {
		    errorMsg = "error://Url=null";
		} else {
		    String streamId = P2pUtils.extractGroup(streamUrl, "stream_id=(.*?)&");
		    String timeStr = Long.toString(HttpHelper.getServerTime());
		    String gslbUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live" +
			    "&ext=m3u8&sign=live_web&format=1&expect=2&termid=1&pay=0&" +
			    "uid=-&hwtype=un&platid=10&splatid=1001&playid=1&p1=1&p2=10&" +
			    "p3=-&tm=%s&key=%s", streamId, timeStr, 
			    MD5Util.getMD5String(String.format("%s,%s,YOUR_LETV_SIGN_KEY", streamId, timeStr)));
		    String resp = HttpHelper.getContent2(gslbUrl, null, true);
		    if (TextUtils.isEmpty(resp) || !resp.contains("location")) {
			resp = HttpHelper.getContent2(gslbUrl, null, true);
			if (TextUtils.isEmpty(resp) || !resp.contains("location")) {
			    errorMsg = "error://HttpJSON=null";
			}
		    }
		    if (TextUtils.isEmpty(errorMsg)) {
			resp = (resp.replace("\\", "").replace(" ", "")
				.replace(":443", "")).replace(":8080", "");
			gslbUrl = P2pUtils.extractGroup(resp, "\"location\":\"(.*?)\"");
			String HostStr1 = P2pUtils.extractGroup(streamUrl, "http://(.*?)/");
			String HostStr2 = P2pUtils.extractGroup(gslbUrl, "http://(.*?)/");
			if (!TextUtils.isEmpty(HostStr1) && !TextUtils.isEmpty(HostStr2)) {
			    streamUrl = streamUrl.replace(HostStr1, HostStr2);
			}
			errorMsg = streamUrl;
		    }
		}
		return errorMsg;
	}
	
	private void resolveDopool(String url) {
	    if (TextUtils.isEmpty(url)) {
		resultUrl = "error://url=null";
	    } else {
		String streamId = url.substring(url.lastIndexOf('/') + 1);
		if (TextUtils.isEmpty(streamId))
		    resultUrl = "error://streamId=null";
		else {
		    String apiUrl = String.format(
			    "http://live.togic.com/proxy/cache/get?key=%s&access_token=%s",
			    streamId, MD5Util.getMD5String(String.valueOf(System.currentTimeMillis())));
		    String proxyUrl = HttpHelper.getContent2(apiUrl, null, false);
		    if (TextUtils.isEmpty(proxyUrl) || !proxyUrl.startsWith("http://")) {
			proxyUrl = HttpHelper.getContent2(apiUrl, null, false);
			if (TextUtils.isEmpty(proxyUrl) || !proxyUrl.startsWith("http://")) {
			    resultUrl = "error://proxy=null";
			    return;
			}
		    }
		    resultUrl = proxyUrl.trim();
		}
	    }
	}
	
	private void resolveIpad3(String url) {
	    int begIndex = url.indexOf("/letv_ipad3/");
	    begIndex = (begIndex > 0 && begIndex < url.length()) ? begIndex + 12 : -1;
	    if(begIndex > 0) {
		String streamId = url.substring(begIndex);
		int pos = streamId.lastIndexOf('/');
		streamId = pos > 0 ? streamId.substring(0, pos) : streamId;
		String apiUrl = String.format("http://g3com.cp21.ott.cibntv.net/r?format=2&stream_id=%s", streamId);
		String cibnStr = HttpHelper.getContent2(apiUrl, null, true);
		
		if (TextUtils.isEmpty(cibnStr))
			cibnStr = HttpHelper.getContent2(apiUrl, null, true);
		String must = P2pUtils.extractGroup(cibnStr, "<recommend>(.*?),");
		apiUrl = String.format("http://live.gslb.letv.com/gslb?stream_id=%s" +
				"&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1002&tm" +
				"=10&format=1&expect=3%s", streamId,
				!TextUtils.isEmpty(must) ? String.format("&must=%s", must) : "");
		resolveFromProxyList(apiUrl);
	    } else {
		resultUrl = "error://streamId=null";
	    }
	}
}
