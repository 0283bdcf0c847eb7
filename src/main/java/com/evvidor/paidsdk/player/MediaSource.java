/*
 * Describes one playable item: its URI, HTTP headers, start offset and an optional play-time
 * limit. It also has public fields for program and video details, such as the program code the
 * monitor reports with errors.
 */
package com.evvidor.paidsdk.player;

import java.util.HashMap;

public class MediaSource {

    private String _uri = null;
    private HashMap<String, String> _headers = new HashMap<String, String>();
    private int _off = 0;
    private boolean _bTimelimit = false;
    private long _lTimeLength = 0;
    public String programCode="";
    public String videoId="";
    public String videoName="";
    public String videoSource="";
    public boolean videoType=false;
    public String currentDefinition="";
    public String videoDuration="";
    public String videoUploadingTm="";
    public int videoInfoStatus=0;

    public MediaSource(String uri, HashMap<String, String> headers, int off){
        _uri = uri;
        // The caller's map is kept, not copied, so addHeader changes it. If null is passed,
        // addHeader does nothing and getHeader returns null.
        _headers = headers;
        _off = off;
    }

    public String Url(){
        return _uri;
    }

    public HashMap<String, String> HttpHeaders(){
        return _headers;
    }

    public void addHeader(String name, String value){
        if (null != _headers)
            _headers.put(name, value);
    }

    public String getHeader(String name){
        return (null == _headers ? null : _headers.get(name));
    }

    public int Offset(){
        return _off;
    }

    public void setOffset(int position){_off = position;}

    public boolean IsTimeLimit(){
        return _bTimelimit;
    }

    public long GetTimeLimitLength(){
        return _lTimeLength;
    }

    public void SetTimeLimitLength(boolean isTimelimit, long mins){
        _bTimelimit = isTimelimit;
        // Converts minutes to milliseconds, so 5 gives 300000.
        _lTimeLength = ((long)60) * mins * 1000;
    }
}
