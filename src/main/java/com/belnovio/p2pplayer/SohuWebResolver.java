/*
 * Passes a Sohu gslb live URL through unchanged, except during a configured daily time window when
 * it publishes an expiry error instead. startParse resets playUrl and starts a worker thread.
 * publish keeps a value only when called from the thread held in worker, and endParse clears both.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SohuWebResolver
  extends BaseParser
{
  String playUrl = null;
  private Thread worker = null;
  
  final void recordStats()
  {
    if (stats != null)
    {
      stats.endTime = (System.currentTimeMillis() / 1000L);
      stats.resultUrl = playUrl;
      stats.sourceType = "_sohu_web";
      stats.parserName = SohuWebResolver.class.getSimpleName();
    }
  }
  
  final void resolve(String url)
  {
    // Server time is multiplied by 1000 because Date takes milliseconds.
    long serverMillis = HttpHelper.getServerTime() * 1000L;
    // Zero-padded 24-hour text in the device's default time zone, so plain string comparison
    // orders times correctly.
    String now = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(serverMillis));
    // configured "HH:mm-HH:mm" window during which the source is treated as expired
    String[] range = BaseSetting.getConfig("config_p2pparse_sohuexpiretime", "19:00-20:59").split("-");
    if ((range != null) && (range.length == 2))
    {
      // Both ends are inclusive: with the default, "19:30" publishes the error and "21:00" passes
      // through; a range whose start is later than its end matches no time.
      if ((now.compareTo(range[0]) >= 0) && (now.compareTo(range[1]) <= 0)) {
        publish("error://site=sohu&msg=expiretime");
      } else {
        publish(url);
      }
    }
    else
    {
      // A setting that does not split into exactly two parts disables the window.
      publish(url);
    }
  }
  
  @Override
  public final boolean canParse(String url)
  {
    return (!TextUtils.isEmpty(url)) && (url.contains("http://gslb.tv.sohu.com/live?cid="));
  }
  
  @Override
  public final String getParsedUrl(String url)
  {
    return playUrl;
  }
  
  @Override
  public final boolean hasResult(String url)
  {
    return playUrl != null;
  }
  
  @Override
  public final synchronized void startParse(String url)
  {
    super.startParse(url);
    playUrl = null;
    if (TextUtils.isEmpty(url))
    {
      // An empty url is answered synchronously, with no thread and no stats.
      playUrl = "error://url=null";
      return;
    }
    stats.startTime = System.currentTimeMillis() / 1000L;
    (worker = new Thread(new SohuWebTask(this, url))).start();
  }
  
  @Override
  public final synchronized void endParse(String url)
  {
    super.endParse(url);
    worker = null;
    playUrl = null;
  }

  /**
   * Stores a worker's result only while that worker's parse is the current one.
   */
  final synchronized void publish(String url)
  {
    if (worker == Thread.currentThread()) {
      playUrl = url;
    }
  }
}
