/*
 * Lazily creates one shared tracker and forwards each track call to the data plugin's
 * "sessionTracker" method when both exist. getInstance locks on the class and track on the
 * instance, so track calls run one at a time.
 */
package com.belnovio.android.tracking;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.Session;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

public final class SessionTracker
{
  private static final HashMap<String, Session> sessions = new HashMap();
  private static SessionTracker instance = null;
  private static Lock2 lock = new Lock2();

  public static final synchronized SessionTracker getInstance()
  {
    if (instance == null)
      instance = new SessionTracker();
    return instance;
  }

  public final synchronized void track(int dataType, String sessionId, TrackEvent event, Map<String, String> fields, Map<String, String> values, String timeRange)
  {
    // event must be non-null whenever debug logging is on or the plugin call below runs.
    if (Utility.DEBUG)
      Utility.LogD("session", String.format("sessionId=%s,evt=%s", new Object[] { sessionId, event.name() }));
    Lock2 localLock = lock;
    IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
    // With no plugin or no such method the call does nothing; the plugin receives seven arguments
    // in this order, with the event's numeric code third and null fourth.
    if ((dataPlugin != null) && (dataPlugin.hasMethod("sessionTracker")))
      dataPlugin.callMethod("sessionTracker", new Object[] { Integer.valueOf(dataType), sessionId, Integer.valueOf(event.getCode()), null, fields, values, timeRange });
  }
}
