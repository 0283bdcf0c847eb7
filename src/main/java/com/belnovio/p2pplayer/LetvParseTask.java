package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

final class LetvParseTask implements Runnable {
    final LetvParser parser;
    final String url;
    
    LetvParseTask(LetvParser letvparser, String s) {
        parser = letvparser;
        url = s;
    }

    @Override
    public final void run() {
        
        try {
           parser.stats.startTime = System.currentTimeMillis() / 1000L;
            if(TextUtils.isEmpty(url)) {
                LetvParser.resultUrl = "error://url=null";
            } else {
                int idx = url.indexOf("stream_id=");
                if(idx < 0) {
                    idx = "letv://".length();
                } else {
                    idx += "stream_id=".length();
                }
                
                // The id ends at the next '&' after its start, or at the end of the string.
                int end = url.indexOf("&", idx);
                if(end < 0)
                    end = url.length();
                
               String strId = null;
              // idx is always at least 7 here; end is the first '&' after it.
              if(idx > 0 && end > 0) {
                    strId = url.substring(idx, end);
                }
                if(TextUtils.isEmpty(strId)) {
                    LetvParser.resultUrl = "error://_stream_id=null";
                } else {
                    List resultUrlList = null;
                    
                    // The same server timestamp goes into both the tm parameter and the MD5 key
                    // computed over "id,tm,signkey", so the two must come from one reading.
                    long timestamp = HttpHelper.getServerTime();
                   resultUrlList = LetvUrlResolver.resolveM3u8Urls(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s", new Object[] {
                                strId, Long.valueOf(timestamp), MD5Util.getMD5String(String.format("%s,%d,%s", new Object[] {
                                    strId, Long.valueOf(timestamp), "LETV_SIGN_KEY_PLACEHOLDER"
                                }))
                            }));
                    // retry once with a fresh timestamp when fewer than two candidates came back
                    if(resultUrlList == null || resultUrlList.size() <= 1) {
                        
                        timestamp = HttpHelper.getServerTime();
                        resultUrlList = LetvUrlResolver.resolveM3u8Urls(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s", new Object[] {
                                strId, Long.valueOf(timestamp), MD5Util.getMD5String(String.format("%s,%d,%s", new Object[] {
                                    strId, Long.valueOf(timestamp), "LETV_SIGN_KEY_PLACEHOLDER"
                                }))
                            }));
                    }
                    // When the setting is absent the timeout is 0, which turns probing off and
                    // makes the first candidate the answer unchecked.
                    int configInt = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
                    if(resultUrlList != null && resultUrlList.size() > 0) {
                        // Candidates are probed only when there are at least two of them and a
                        // positive timeout is configured.
                        if(resultUrlList.size() != 1 && configInt > 0) {
                            
                            long timeout = configInt;
                             Map headers = new HashMap(2);
                            headers.put("User-Agent", "SuperNode Downloader/1.0.5");
                            headers.put("Connection", "close");
                            // The timer is created under the parser's lock, the same lock
                            // LetvProbeTask and cancelTimer use. The deadline gets 500 ms on top
                            // of the probe timeout, so a 3000 ms timeout fires at 3500 ms, after
                            // probes using the full timeout have had their chance.
                            synchronized(parser) {
                             parser.timer = new Timer();
                                parser.timer.schedule(new LetvTimeoutTask(parser), timeout + 500L);                            
                            }
                        
                            for(Iterator iterator = resultUrlList.iterator(); iterator.hasNext();) {
                                 String oneUrl = (String)iterator.next();
                                if(!TextUtils.isEmpty(oneUrl)) {
                                    new Thread(new LetvProbeTask(parser, oneUrl, headers, timeout)).start();
                                }
                            }
                        } else {
                            LetvParser.resultUrl = (String)resultUrlList.get(0);
                        }
                    } else {
                        // A null or empty list from the resolver becomes this error.
                        LetvParser.resultUrl = "error://proxy=null";
                    }
                }
            }
        }
        catch (Throwable t) {
            LetvParser.resultUrl = "error://Throwable";
        }
       
        // When probes are still pending, parsedUrl is null here; the winning probe or the timer
        // overwrites these stats later.
        if(parser.stats != null) {
            parser.stats.parseType = "letv_proxy";
            parser.stats.endTime = System.currentTimeMillis() / 1000L;
            parser.stats.parsedUrl = LetvParser.resultUrl;
            parser.stats.parserName = LetvParser.class.getSimpleName();
        }
    }
}
