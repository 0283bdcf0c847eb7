/*
 * Background service that links the host app to a remote SDK service, or runs a local `SdkHelper`
 * when no remote service is present. In `onCreate` it builds the `Messenger` for replies and
 * watches activity changes, through lifecycle callbacks on API 14+ or a 1-second-delayed poller
 * before that. `onStartCommand` then either starts and binds the remote service through
 * `serviceConnection`, or initializes `SdkHelper` with a device name. The remote messenger lives
 * in the `SdkManager` singleton, and `registerToRemoteService` and `unregisterFromRemoteService`
 * send it register and unregister messages that include this process's uid.
 */
package com.torvizo.sdk.impl;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torvizo.sdk.util.SdkLogger;
import com.torvizo.sdk.util.SdkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKService
  extends Service
{
  /**
   * Static and overwritten each time an instance is constructed, so it always holds the latest
   * name from `SdkUtils`.
   */
  public static String remoteServiceClass;
  ExecutorService executor;
  Instrumentation instrumentation;
  Messenger messenger;
  /**
   * Set from the start intent's `supportflags` extra and sent as `arg1` when registering.
   */
  int supportFlags;
  private SdkHelper sdkHelper;
  private SdkActivityLifecycleCallbacks lifecycleCallbacks;
  /**
   * Passed to `bindService`; connection events are handled in `RemoteServiceConnection`.
   */
  private ServiceConnection serviceConnection = new RemoteServiceConnection(this);
  
  public SDKService()
  {
    remoteServiceClass = SdkUtils.getRemoteServiceClassName();
  }
  
  static void unregisterFromRemoteService()
  {
    // Does nothing when no remote messenger is bound; the manager is reset before the message is
    // sent.
    if (SdkManager.getInstance().remoteMessenger != null)
    {
      SdkManager.getInstance().reset();
      SdkLogger.log("unregistering self to remote service");
      try
      {
        // Message code 2116 carries this process's uid in `arg1`.
        Message msg = Message.obtain(null, 2116);
        msg.arg1 = android.os.Process.myUid();
        SdkManager.getInstance().remoteMessenger.send(msg);
      }
      catch (RemoteException e)
      {
        // Send failures are logged, not rethrown, so callers continue either way.
        SdkLogger.logError(e, "send message failed");
      }
    }
  }
  
  static void registerToRemoteService(SDKService sdkService)
  {
    if (SdkManager.getInstance().remoteMessenger != null)
    {
      SdkLogger.log("registering self to remote service");
      try
      {
        // Message code 2115 needs `messenger` from `onCreate` as the reply target, plus support
        // flags in `arg1` and the uid in `arg2`.
        Message msg = Message.obtain(null, 2115);
        msg.replyTo = sdkService.messenger;
        msg.arg1 = sdkService.supportFlags;
        msg.arg2 = android.os.Process.myUid();
        SdkManager.getInstance().remoteMessenger.send(msg);
      }
      catch (RemoteException e)
      {
        SdkLogger.logError(e, "send message failed");
      }
    }
  }
  
  public IBinder onBind(Intent intent)
  {
    throw new UnsupportedOperationException("Not yet implemented");
  }
  
  public void onCreate()
  {
    super.onCreate();
    Handler handler = new Handler();
    ActivityChangeTask activityChangeTask = new ActivityChangeTask(this);
    SdkManager.getInstance().hostInfo = SdkUtils.getHostInfo(this);
    // Activity lifecycle callbacks exist only from API 14, which this branch requires.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      this.lifecycleCallbacks = new SdkActivityLifecycleCallbacks(this, handler, activityChangeTask);
      getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }
    else
    {
      // Lifecycle callbacks are unavailable before API 14, so poll instead
      Handler pollHandler = new Handler();
      // On older systems, the first poll runs 1000 ms after creation.
      pollHandler.postDelayed(new LegacyActivityPoller(this, pollHandler), 1000L);
    }
    IncomingMessageCallback messageCallback = new IncomingMessageCallback(this, (byte)0);
    // The Handler belongs to the thread running `onCreate`, so replies reach
    // `IncomingMessageCallback` on that looper.
    this.messenger = new Messenger(new Handler(messageCallback));
  }
  
  public void onDestroy()
  {
    if (this.sdkHelper != null) {
      this.sdkHelper.release();
    }
    // The field is cleared after unregistering so a repeat call cannot unregister twice.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.lifecycleCallbacks != null)
    {
      getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
      this.lifecycleCallbacks = null;
    }
    super.onDestroy();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A null intent skips all setup, including creating the executor.
    if (intent != null)
    {
      int flagsExtra = intent.getIntExtra("supportflags", 0);
      // A missing or zero extra leaves the previous flags unchanged.
      if (flagsExtra != 0) {
        this.supportFlags = flagsExtra;
      }
      if (SdkUtils.hasRemoteService(this))
      {
        SdkLogger.log("service start");
        Intent serviceIntent = SdkUtils.createServiceIntent(this, remoteServiceClass);
        try
        {
          // Start failures are swallowed, so binding is still attempted.
          startService(serviceIntent);
        }
        catch (Exception e) {}
        // Binds only while no remote messenger is known; flag 1 is `BIND_AUTO_CREATE`.
        if (SdkManager.getInstance().remoteMessenger == null)
        {
          serviceIntent = SdkUtils.createServiceIntent(this, remoteServiceClass);
          SdkLogger.log("binding remote service");
          try
          {
            bindService(serviceIntent, this.serviceConnection, 1);
          }
          catch (Exception e)
          {
            SdkLogger.logError(e, "bind service failed");
          }
        }
      }
      else
      {
        this.sdkHelper = SdkHelper.getInstance();
        this.sdkHelper.init(this);
        String deviceNameExtra = intent.getStringExtra("devicename");
        // A missing or empty extra falls back to the built-in default device name.
        String deviceName = TextUtils.isEmpty(deviceNameExtra) ? "智能电视" : deviceNameExtra;
        this.sdkHelper.setDeviceName(deviceName);
      }
      // Created once and reused on later start commands; the pool runs two threads.
      if (this.executor == null) {
        this.executor = Executors.newFixedThreadPool(2);
      }
      if (this.instrumentation == null) {
        this.instrumentation = new Instrumentation();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
