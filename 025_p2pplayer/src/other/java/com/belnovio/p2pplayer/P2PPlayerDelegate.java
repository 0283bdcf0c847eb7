/*
 * Routes player calls for a URL to the first parser in a fixed list whose canParse accepts it. The
 * constructor fills the list once, and list order decides which parser wins when several accept
 * the same URL, because every lookup stops at the first match. init and destroy are the only calls
 * that reach all parsers, running prepare and stop on each. A caller typically runs startChannel,
 * polls isP2PUrlReady, reads getP2PUrl and ends with stopChannel; getLog reports the matched
 * parser's stats.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.plugin.IP2PPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public                     class P2PPlayerDelegate                                                               implements                     IP2PPlayer {
    /**
     * Returned by getVersion and added to every log object built by getLog.
     */
    private    static final int VERSION                                               = 201412180;
    /**
     * A raw list whose items are read back as VideoParser in every loop, so each object added must
     * be one.
     */
    private                 ArrayList                      mPlayerList                      = null;

    public P2PPlayerDelegate() {
        // Order here is lookup priority: an earlier parser that accepts a URL hides any later one.
        mPlayerList = new ArrayList();
        mPlayerList.add(new CntvPlayer());
        mPlayerList.add(new ZalneraSource());
        mPlayerList.add(new PptvSource());
        mPlayerList.add(new LetvParser());
        mPlayerList.add(new MgtvParser());
        mPlayerList.add(new VstLiveUrlResolver());
        mPlayerList.add(new IjntvParser());
        mPlayerList.add(new FjtvPlayer());
        mPlayerList.add(new BrtnPlayer());
        mPlayerList.add(new AhtvPlayer());
    }

    public void destroy() {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                player.stop();
            }
        }
    }

    /**
     * Gives the first matching parser's headers; null when no parser accepts the URL.
     */
    public Map getHttpHeader(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    return player.getHeaders();
                }
            }
        }
        return null;
    }

    public int getVersion() {
        return VERSION;
    }

    public void init() {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                player.prepare();
            }
        }
    }

    /**
     * True as soon as any parser accepts the URL; nothing is started.
     */
    public boolean isP2PUrl(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false both when no parser matches and when the match is still resolving, so callers
     * cannot tell these cases apart.
     */
    public boolean isP2PUrlReady(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    return player.isParsed();
                }
            }
        }
        return false;
    }

    public void startChannel(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    // Only the first match is started; a URL no parser accepts does nothing.
                    player.start2(str);
                    break;
                }
            }
        }

    }

    public void stopChannel(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    // Stops only the first parser that accepts the URL.
                    player.stopWithUrl(str);
                    break;
                }
            }
        }
    }

    public String getP2PUrl(String str) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(str)){
                    // Returns whatever the parser holds, which may be null while resolution is
                    // still running.
                    return player.getResult(str);
                }
            }
        }
        return null;
    }

    public JSONObject getLog(String url) {
        if(mPlayerList != null){
            Iterator<VideoParser> iterator = mPlayerList.iterator();
            JSONObject obj;
            while(iterator.hasNext()){
                VideoParser player = iterator.next();
                if(player.canParse(url)){
                    obj = player.getStats();
                    try {
                        if(obj != null){
                            // The parser's own stats object gets the source URL and version added.
                            // The result is "success" only when parsedURL is non-empty.
                            obj.put("sourceUrl", url);
                            obj.put("version", getVersion());
                            if(obj.getString("parsedURL").length() > 0){
                                obj.put("result", "success");
                            }else {
                                obj.put("result", "fail");
                            }
                            return obj;
                        }
                        // A matching parser with no stats still produces a log entry, marked
                        // "fail".
                        obj = new JSONObject();
                        obj.put("sourceUrl", url);
                        obj.put("version", getVersion());
                        obj.put("result", "fail");
                        return obj;
                    } catch (Exception ex) {
                        // A JSON error, such as a missing parsedURL key, moves on to the next
                        // parser that accepts the URL. If none succeeds, the method returns null.
                        continue;
                    }
                }
            }
        }
        return null;
    }
}
