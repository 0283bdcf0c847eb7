/*
 * Connects Android intents to the plugin manager: the start intent supplies the plugin URL and the
 * logging endpoint and triggers init. A receiver registered for the package-specific action turns
 * "play", "pause", "stop" and "close" commands into calls on the manager, posted to the UI thread.
 * The first "onPrepared" or "onError" event after a play sends one quality report as a delayed
 * GET, built from the fields of the last play command. Once the plugin is loaded, the service's
 * class loader is swapped for one that can also see plugin classes.
 */
package com.jalronor.android.partner.yk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import dalvik.system.BaseDexClassLoader;

public class YKService extends Service {
	@Override
	public void onCreate() {
		Utility.LogD("YK", "YKService onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppSettings.getPackageName() + ".intent.action.YKPlugin");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 on, a runtime receiver must declare whether it is exported; not
			// exported means only this app's broadcasts reach it.
			registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(playReceiver, filter);
		}
		// onCreate runs before any onStartCommand, so the context is in place before init reads
		// it.
		PluginManager2.setContext(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Utility.LogD("YK", "YKService onDestroy");
		unregisterReceiver(playReceiver);
		super.onDestroy();
	}

	/**
	 * Logging state taken from the latest start intent and play command, and read when the quality
	 * report is built.
	 */
	private String logUrl = null;
	private String logUrlArg = null;
	private int logDelay = 0;
	private String logTag = null;
	private String vid = null;
	private String mid = null;
	private String ykid = null;
	/**
	 * Allows one report per playback; play, stop and close reset it.
	 */
	private boolean qosReported = false;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utility.LogD("YK", "YKService onStartCommand");
		try {
			// A null intent throws into the catch below, and init is skipped.
			logUrl = intent.getStringExtra("logUrl");
			logUrlArg = intent.getStringExtra("logUrlArg");
			String pluginUrl = intent.getStringExtra("pluginUrl");
			// Repeated start commands reach init, which ignores them while it is loading or after
			// it has loaded.
			PluginManager2.getInstance().init(pluginUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After the process is killed, the system does not recreate the service until a new start
		// request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				// A broadcast with no action throws, and the catch at the end absorbs it.
				if (intent.getAction().equals(AppSettings.getPackageName() + ".intent.action.YKPlugin")) {
					Utility.LogD("YK", "YKService BroadcastReceiver");
					String act = intent.getStringExtra("act");
					if ("play".equals(act)) {
						logDelay = intent.getIntExtra("logDelay", 0);
						logTag = intent.getStringExtra("logTag");
						vid = intent.getStringExtra("vid");
						mid = intent.getStringExtra("mid");
						ykid = intent.getStringExtra("ykid");
						qosReported = false;
						// Commands are posted to the UI thread, the same thread as the manager's
						// load step, so its fields are only touched there.
						Utility.postInUIThread(new Runnable() {
							@Override
							public void run() {
								// The ykid extra is what the manager receives as the play URL.
								PluginManager2.getInstance().play(ykid);
							}
						}, 0);
					} else if ("pause".equals(act)) {
						Utility.postInUIThread(new Runnable() {
							@Override
							public void run() {
								PluginManager2.getInstance().pause();
							}
						}, 0);
					} else if ("stop".equals(act)) {
						Utility.postInUIThread(new Runnable() {
							@Override
							public void run() {
								PluginManager2.getInstance().stop();
								qosReported = false;
							}
						}, 0);
					} else if ("close".equals(act)) {
						Utility.postInUIThread(new Runnable() {
							@Override
							public void run() {
								PluginManager2.getInstance().close();
								qosReported = false;
								// Ends the whole current process right after closing the plugin.
								Process.killProcess(Process.myPid());
							}
						}, 0);
					} else if ("qos".equals(act)) {
						String qosAct = intent.getStringExtra("action");
						if ("onPrepared".equals(qosAct)) {
							if (!qosReported) {
								qosReported = true;
								// Negative delays are clamped to zero; a logDelay of 3 posts the
								// send 3000 ms later.
								if (logDelay < 0) {
									logDelay = 0;
								}
								// Null fields become whatever checkNullString returns; the two
								// branches differ only in err being "ok" or "unknown".
								final String qosString = String.format(
									"st=vodsv&vid=%s&mid=%s&ykid=%s&logtag=%s&err=ok&errortype=&errormsg=",
									Utility.checkNullString(vid),
									Utility.checkNullString(mid),
									Utility.checkNullString(ykid),
									Utility.checkNullString(logTag)
								);
								
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										// logUrl and logUrlArg are read when the delayed task
										// runs, not when it is posted; the report query is
										// appended first and then logUrlArg, and an empty result
										// sends nothing.
										String finalUrl = Utility.appendUrlQuery(Utility.appendUrlQuery(logUrl, qosString), logUrlArg);
										if (!Utility.stringIsEmpty(finalUrl)) {
											HttpRequest.asyncGetWithHeader(finalUrl, null);
										}
									}
								}, logDelay * 1000L);
							}
						} else if ("onError".equals(qosAct)) {
							if (!qosReported) {
								qosReported = true;
								if (logDelay < 0) {
									logDelay = 0;
								}
								final String qosString = String.format(
									"st=vodsv&vid=%s&mid=%s&ykid=%s&logtag=%s&err=unknown&errortype=&errormsg=",
									Utility.checkNullString(vid),
									Utility.checkNullString(mid),
									Utility.checkNullString(ykid),
									Utility.checkNullString(logTag)
								);
								
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										String finalUrl = Utility.appendUrlQuery(Utility.appendUrlQuery(logUrl, qosString), logUrlArg);
										if (!Utility.stringIsEmpty(finalUrl)) {
											HttpRequest.asyncGetWithHeader(finalUrl, null);
										}
									}
								}, logDelay * 1000L);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Composite loader, created on the first request made after the plugin loader exists.
	 */
	private ClassLoader pluginClassLoader = null;
	@Override
	public ClassLoader getClassLoader() {
		ClassLoader loader;
		// Until the plugin is loaded, the default loader is returned and nothing is cached, so a
		// later call can pick up the plugin.
		if (PluginManager2.getPluginClassLoader() == null) {
			loader = super.getClassLoader();
		} else if (pluginClassLoader != null) {
			loader = pluginClassLoader;
		} else {
			// Built once and then reused, even if the manager later publishes a different loader.
			pluginClassLoader = new PluginClassLoader(super.getClassLoader(), PluginManager2.getPluginClassLoader());
			loader = pluginClassLoader;
		}
		return loader;
	}
	
	// Looks classes up in the app's own loader first, then falls back to the plugin's loader.
	@SuppressLint("NewApi")
	final class PluginClassLoader extends BaseDexClassLoader {
		private ClassLoader parentLoader = null;
		private ClassLoader pluginLoader = null;
        public PluginClassLoader(ClassLoader parentLoader, ClassLoader pluginLoader) {
        	// An empty dex path gives the base class no code of its own, so every lookup goes
        	// through the two wrapped loaders.
        	super("", null, "", parentLoader);
        	this.parentLoader = parentLoader;
        	this.pluginLoader = pluginLoader;
        }
        
        @Override
        protected final Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
            Class<?> clazz = null;
            try {
				clazz = parentLoader.loadClass(className);
			} catch (Exception e) {
			}
            if (clazz == null) {
        		clazz = pluginLoader.loadClass(className);
            }
            return clazz;
        }
        
        @Override
        protected final Class<?> findClass(String className) throws ClassNotFoundException {
            Class<?> clazz = null;
            try {
				clazz = parentLoader.loadClass(className);
			} catch (Exception e) {
			}
            if (clazz == null) {
        		clazz = pluginLoader.loadClass(className);
            }
            return clazz;
        }
        
        @Override
        public final Class<?> loadClass(String className) throws ClassNotFoundException {
            return loadClass(className, false);
        }
	}
}
