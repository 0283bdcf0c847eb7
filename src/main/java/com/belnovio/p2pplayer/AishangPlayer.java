package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AishangPlayer
  extends BaseChannelPlayer
{
  @Override
  public final boolean hasResult()
  {
    return true;
  }
  
  @Override
  public final boolean canHandle(String url)
  {
    return (!TextUtils.isEmpty(url)) && ((url.startsWith("http://live.aishang.ctlcdn.com")) || (url.startsWith("hoolo://http://")));
  }
  
  @Override
  public final String getPlayUrl(String url)
  {
    if (TextUtils.isEmpty(url)) {
      url = "error://url=null";
    }
    while (!url.startsWith("hoolo://http://")) {
      return url;
    }
    return url.substring(8);
  }
  
  @Override
  public final Map getHeaders(String url)
  {
    HashMap headers = null;
    if (!TextUtils.isEmpty(url)) {
      if (url.startsWith("http://live.aishang.ctlcdn.com"))
      {
        headers = new HashMap(1);
        headers.put("Range", "bytes=0-");
      }
      else if (url.startsWith("hoolo://http://"))
      {
        headers = new HashMap(2);
        headers.put("User-Agent", "AppleCoreMedia/1.0.0.13A452 (iPhone; U; CPU OS 9_0_2 like Mac OS X; zh_cn)");
        headers.put("X-Playback-Session-Id", "01B241E3-0ED6-481B-961A-09D23AC9B637");
      }
    }
    return headers;
  }
}
