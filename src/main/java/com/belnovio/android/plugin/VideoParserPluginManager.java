/*
 * Loads a video parser class from a plugin jar, runs parse requests on a worker pool with a result
 * cache, and keeps the plugin current. The constructor copies the bundled jar out of the assets
 * when no copy exists or its MD5 differs. init() then loads the parser class through a class
 * loader built from that copy, the downloaded jar and a native lib folder, and sets up the pool,
 * the caches, a temp-file sweep and the search manager. Each asyncParse2 call becomes a ParseTask
 * that tries the cache, then an optional Lua parser, then the plugin parser, and reports through
 * its callback. sync() downloads a newer jar and reloads it, and destroy() undoes init.
 */
package com.belnovio.android.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ResultCache;
import com.belnovio.android.util.LuaEngine;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class VideoParserPluginManager implements IParserContext, IPlugin, RejectedExecutionHandler {
	public static final String kLogTag = VideoParserPluginManager.class.getSimpleName();
	public static final String kDefaultPluginName = "DefaultVideoParser";
	public static final int kMaxWorkers = 10;
	public static final int kMaxPoolSize = 60;

	/**
	 * Cache lifetime for parse results: 10 * 60 * 1000 = 600000 ms, or ten minutes, passed to
	 * every put on _cachedResults2.
	 */
	public static final long kDefaultLifeTime = 10 * 60 * 1000;
	/**
	 * Capacity given to both ResultCache instances created in init.
	 */
	public static final int kMaxCachedResult = 100;

	private final Context _context;

	private IPluginLoger _loger;
	/**
	 * Built lazily by getClassLoader and reset by clearCachedClass, so the next load reads
	 * whatever jar files are on disk at that moment.
	 */
	private ClassLoader _classLoader = null;
	/**
	 * A non-null value is what isLoaded reports; getParser creates every instance from this class.
	 */
	private Class<IVideoParser> _parserClass = null;
	/**
	 * Private copy of the bundled asset jar, kept under files/plugin and rewritten by
	 * loadDefaultPlugin.
	 */
	private File _defaultPlugin = null;
	/**
	 * Jar written by sync from a download URL; load deletes it when no parser can be created with
	 * it.
	 */
	private File _downloadPlugin = null;
	/**
	 * Folder handed to the class loader as its library path; the constructor creates it before the
	 * first load.
	 */
	private File _customLibPath = null;

	private ThreadPoolExecutor _workerPool;

	/**
	 * Keyed by the source URL string and holding the result list from parse2.
	 */
	ResultCache<String, List<IParseResult>> _cachedResults2;
	/**
	 * Shared with TVSearchManager, which receives this same instance in init.
	 */
	ResultCache<String, ITVSearchResult> _cachedTVResults;
	
	/**
	 * Filled by the pool's beforeExecute and emptied by afterExecute; it is a synchronized list
	 * because worker threads change it while cancelAll reads it.
	 */
	private List<Runnable> running = Collections.synchronizedList(new ArrayList<Runnable>());
	/**
	 * When false, ParseTask neither reads from nor writes to _cachedResults2.
	 */
	private boolean _enableCache = true;
	/**
	 * Zero means unknown; getCurrentVersion fills it lazily and clearCachedClass resets it.
	 */
	private int _currentVersion = 0;

	private Timer _timer = null;
	private FileFilter _filter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.getName().endsWith("~.tmp");// 扫描有 ~.tmp 结尾的文件
		}
	};
	/**
	 * Used both as the count above which the hourly sweep acts and as the number of files it
	 * deletes.
	 */
	private static final int kMaxTmpFile = 100;

	private TimerTask _cleanTask = null;
	private TVSearchManager mSearchManager = null;

	/**
	 * Makes a call to sync return false straight away while another sync is still running.
	 */
	private boolean _isSyncing = false;

	/**
	 * Paths are set before loadDefaultPlugin, which writes _defaultPlugin, and the lib folder
	 * exists before init builds the class loader.
	 */
	public VideoParserPluginManager(Context context) {
		_context = context;

		String downloadPluginPath = BaseSetting.getAppDataPath() + "/" + kDefaultPluginName + ".jar";
		_downloadPlugin = new File(downloadPluginPath);

		String plugePath = context.getFilesDir().getPath() + "/plugin";
		String defaulPluginPath = plugePath + "/" + kDefaultPluginName + ".jar";
		_defaultPlugin = new File(defaulPluginPath);

		_customLibPath = new File(plugePath, "lib");
		if (!_customLibPath.exists()) {
			_customLibPath.mkdirs();
		}
		loadDefaultPlugin();
		init();
	}

	public void setLoger(IPluginLoger loger) {
		_loger = loger;
	}

	/**
	 * Copies the asset jar to _defaultPlugin unless a copy with the same MD5 is already there. If
	 * the asset can't be opened, nothing is written.
	 */
	private synchronized void loadDefaultPlugin() {
		InputStream bis = null;
		int size = 0;
		AssetManager am = _context.getAssets();
		try {
			bis = am.open(kDefaultPluginName + ".jar");
			// available() is only a size hint. For example, a 3000-byte asset gets an 8192-byte
			// buffer and a 20000-byte asset gets a 20000-byte one; the read loop copies the whole
			// stream either way.
			size = bis.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (bis != null) {
			boolean sameVersion = false;
			// sameVersion stays false when no copy exists, so the condition below is then met
			// through !sameVersion.
			if (bis != null && _defaultPlugin.exists()) {
				String md5 = MD5Util.getFileMD5Checksum(_defaultPlugin);
				String Md5Origin = MD5Util.getAssetsMD5Checksum(kDefaultPluginName + ".jar", _context);
				if (md5.equals(Md5Origin)) {
					sameVersion = true;
				}
			}
			try {
				if ((bis != null && !_defaultPlugin.exists()) || !sameVersion) {
					String pluginFolder = _defaultPlugin.getParent();
					File folder = new File(pluginFolder);
					if (!folder.exists()) {
						folder.mkdir();
					}
					// false truncates any older copy rather than appending to it.
					FileOutputStream fos = new FileOutputStream(_defaultPlugin, false);
					byte[] buffer = new byte[Math.max(size, 8192)];
					int len;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					bis.close();
					fos.close();
					// Returns after closing both streams, so the close at the end runs only when
					// the copy already matched.
					return;
				}
			} catch (IOException e) {
				if(bis != null)
					try {
						bis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				return;
			} catch (Throwable e) {
				if(bis != null)
					try {
						bis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				throw e;
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When no parser can be instantiated the field stays 0, so every later call tries again.
	 */
	public int getCurrentVersion() {
		if(_currentVersion == 0) {
			IVideoParser parser = getParser();
			if(parser != null) {
				_currentVersion = parser.getVersion();
			}
		}
		return _currentVersion;
	}
	
	public void setCacheEnable(boolean enable) {
		_enableCache = enable;
	}
	
	private String getPluginClassName() {

		return "com.belnovio.videoparser.DefaultVideoParser";
	}

	/**
	 * The overloads differ only in what the task later uses as parse context and parser; each
	 * enqueues at once and reports results through callback on a worker thread.
	 */
	public void asyncParse2(IParseSource source, IVideoParserCallback callback, boolean urlTestEnabled) {
		_workerPool.execute(new ParseTask(source, callback, urlTestEnabled));
	}
	
	public void asyncParse2(IParseSource source, IVideoParserCallback callback, boolean urlTestEnabled, IPluginLoger loger) {
		_workerPool.execute(new ParseTask(source, callback, urlTestEnabled, loger));
	}

	public void asyncParse2(IParseSource source, IVideoParserCallback callback, IParserContext context) {
		_workerPool.execute(new ParseTask(source, callback, context));
	}

	public void asyncParse2(IParseSource source, IVideoParserCallback callback, IParserContext context, IVideoParser parser) {
		_workerPool.execute(new ParseTask(source, callback, context, parser));
	}

	/**
	 * Resolves the class loader, loads and caches the parser class, and makes one instance to
	 * check it works. Each outcome is reported as a PluginLoad event together with the configured
	 * plugin_version_video_parser value.
	 */
	private synchronized IVideoParser innerGetParser() {
		IVideoParser parser = null;
		ClassLoader classLoader = getClassLoader();
		if (classLoader == null) {
			PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_ClassLoader, kDefaultPluginName, 0, BaseSetting.getConfigInt("plugin_version_video_parser", 0));
			return parser;
		}
		if (_parserClass == null) {
			_parserClass = PluginHelper.loadClass(classLoader, getPluginClassName());
			if (_parserClass == null || !(IVideoParser.class.isAssignableFrom(_parserClass))) {
				Utility.LogD(kDefaultPluginName, "can't load "+getPluginClassName());
				PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_LoadClass, kDefaultPluginName, 0, BaseSetting.getConfigInt("plugin_version_video_parser", 0));
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClass", kDefaultPluginName);
				return parser;
			}
		}
		parser = PluginHelper.getInstance(_parserClass, null);
		if(parser == null) {
			PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Failed_Instance, kDefaultPluginName, 0, BaseSetting.getConfigInt("plugin_version_video_parser", 0));
			AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", kDefaultPluginName);
		} else {
			PluginHelper.onPluginEvent(SessionEvent.PluginLoad, SessionEventType.PluginLoad_Success, kDefaultPluginName,  parser.getVersion(), BaseSetting.getConfigInt("plugin_version_video_parser", 0));
		}
		return parser;
	}

	/**
	 * Never loads anything: it returns null until load has set _parserClass, and otherwise a new
	 * instance on each call.
	 */
	public synchronized IVideoParser getParser() {
		IVideoParser parser = null;
		if (_parserClass == null) {
			return null;
		}
		parser = PluginHelper.getInstance(_parserClass, null);
		if(parser == null)
			AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginInstance", kDefaultPluginName);
		return parser;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		// Only ParseTask gets a failure callback; other rejected runnables are dropped.
		if (r instanceof ParseTask) {
			((ParseTask) r).onRejected(executor);
		}
	}

	/**
	 * Queued tasks are drained and discarded without any callback. Running tasks are only asked to
	 * stop: a ParseTask through a thread interrupt, whose effect depends on the parser.
	 */
	public final void cancelAll() {
		Utility.LogD(kDefaultPluginName, "canncel all parser thread");
		if (_workerPool != null) {
			//clear queued tasks
			BlockingQueue<Runnable> queue = _workerPool.getQueue();
			if (queue.size() > 0) {
				List<Runnable> lastTasks = new ArrayList<Runnable>();
				int lostTaskNum = queue.drainTo(lastTasks);

				lastTasks.clear();
				Utility.LogD(kDefaultPluginName, lostTaskNum + " of queued tasks has been cannceled");
			}
			
			//clear running tasks
			if(running.size() > 0) {
				int runTasksNum = running.size();
				for (int i=0; i<running.size(); i++) {
					Runnable task = running.get(i);
					if(task instanceof ParseTask) {
						((ParseTask)task).cancel();
					}else if(task instanceof TVSearchRunnable) {
						((TVSearchRunnable)task).canncel();
					}
				}
				Utility.LogD(kDefaultPluginName, runTasksNum + " of running tasks has been cannceled");
				// Clearing here leaves the later remove calls in afterExecute with nothing to
				// remove.
				running.clear();
			}
		}
	}

	/**
	 * Tries three times, each with a fresh class loader: with the current files, then without the
	 * downloaded jar, then with a fresh copy of the asset jar. It always returns true.
	 */
	public synchronized boolean load() {
		clearCachedClass();
		IVideoParser parser = innerGetParser();
		if(parser == null) {
			clearCachedClass();
			Utility.deleteFile(_downloadPlugin);
			parser = innerGetParser();
		}
		if(parser == null) {
			clearCachedClass();
			Utility.deleteFile(_defaultPlugin);
			loadDefaultPlugin();
			parser = innerGetParser();
		}
		if(parser == null) {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Null", kDefaultPluginName);
		}else if(parser.getVersion() >= BaseSetting.getConfigInt("plugin_version_video_parser", 0)) {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Latest", kDefaultPluginName);
		}else {
			AnalyticsHelper.onEvent(Utility.getContext(), "PluginLoadResult_Old", kDefaultPluginName);
		}
		
		return true;
	}

	public synchronized void unLoad() {
		clearCachedClass();
	}

	/**
	 * unLoad and load each lock on their own, so another thread can see the unloaded state between
	 * the two calls.
	 */
	public void reload() {
		unLoad();
		load();
	}

	private void clearCachedClass() {
		_parserClass = null;
		_classLoader = null;
		_currentVersion = 0;
	}

	@SuppressLint("NewApi")
	public void init() {
		load();
		if (_workerPool == null) {
			// Because the queue is unbounded, tasks beyond the ten core threads wait in the queue
			// instead of starting more threads; rejection then comes only from a shut-down pool.
			_workerPool = new ThreadPoolExecutor(kMaxWorkers, kMaxPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
				@Override
				protected void beforeExecute(Thread t, Runnable r) {
					super.beforeExecute(t, r);
					// Registers the task so cancelAll can reach it while it runs.
					running.add(r);
					Utility.LogD(kDefaultPluginName, "new task " + t.getName() + " " + r.hashCode());
				}
				
				@Override
				protected void afterExecute(Runnable r, Throwable t) {
					super.afterExecute(r, t);
					running.remove(r);
					Utility.LogD(kDefaultPluginName, "task done " + r.hashCode());
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Lets idle core threads end after the 60-second keep-alive.
				_workerPool.allowCoreThreadTimeOut(true);
			}
			_workerPool.setRejectedExecutionHandler(this);
			// In Dev and Beta builds each worker thread sets up Lua engine state before running
			// tasks and removes it afterwards, the same builds in which ParseTask may use the Lua
			// parser.
			if(BaseSetting.getBuildType() == BuildType.Dev || BaseSetting.getBuildType() == BuildType.Beta) {
				_workerPool.setThreadFactory(new ThreadFactory() {
							@Override
							public Thread newThread(final Runnable task) {
								Thread t = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											LuaEngine.globalInitial();
											task.run();
										} finally {
											LuaEngine.tryRemoveCurrent();
										}
									}

								});
								return t;
							}
						});
			}
		}

		if (_cachedTVResults == null) {
			_cachedTVResults = new ResultCache<String, ITVSearchResult>(kMaxCachedResult);
		}

		if (_cachedResults2 == null) {
			_cachedResults2 = new ResultCache<String, List<IParseResult>>(kMaxCachedResult);
		}

		// A startup sweep deletes every ~.tmp file in the app file folder; any failure is only
		// printed.
		try {
			File io = new File(BaseSetting.getAppFilePath());
			File[] files = io.listFiles();// 得到文件夹下文件
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith("~.tmp")) {
					Utility.deleteFile(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 1小时扫描一次临时文件
		if(_timer == null) {
			// A daemon timer, so it does not keep the process alive.
			_timer = new Timer(true);
			if(_cleanTask == null) {
				_cleanTask = new TimerTask() {
					@Override
					public void run() {
						try {
							File io = new File(BaseSetting.getAppFilePath());
							File[] files = io.listFiles(_filter);// 得到文件夹下有"~.tmp"结尾的文件

							List<File> fileList = Arrays.asList(files);
							// For example, with 130 temp files they are sorted oldest first and
							// the 100 oldest are deleted, leaving 30; with 100 or fewer, none are
							// deleted.
							if (fileList.size() > kMaxTmpFile) {// 临时文件超过100时
								Collections.sort(fileList, new Comparator<Object>() {// 排序（升序）
											@Override
											public int compare(Object object1, Object object2) {
												File file1 = (File) object1;
												File file2 = (File) object2;
												return file1.lastModified() > file2.lastModified() ? 1 : -1;
											}
										});
								for (int i = 0; i < kMaxTmpFile; i++) {// 删除最旧的100个文件
									Utility.deleteFile(fileList.get(i));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
			// The first run is 10 s after scheduling, then every 3600000 ms, one hour.
			_timer.schedule(_cleanTask, 10000, 1000 * 60 * 60);
		}
		// The search manager shares the pool and the TV cache, so its runnables are tracked in
		// running and cancelled by cancelAll. It is not created for one app type.
		if(mSearchManager == null && Utility.getAppType() != AppType.MoliTVCIBN) {
			mSearchManager = new TVSearchManager(_workerPool, _cachedTVResults);
		}
	}

	/**
	 * Tears down in order: search manager, timer, caches, then queued and running tasks before the
	 * pool shuts down, then the parser class. init must run again before asyncParse2 is used.
	 */
	public void destroy() {
		if(mSearchManager != null) {
			mSearchManager.ClearAllCache();
			mSearchManager = null;
		}
		if(_timer != null) {
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
		if(_cleanTask != null) {
			_cleanTask.cancel();
			_cleanTask = null;
		}
		if (_cachedTVResults != null) {
			_cachedTVResults.clear();
			_cachedTVResults = null;
		}
		if (_cachedResults2 != null) {
			_cachedResults2.clear();
			_cachedResults2 = null;
		}
		if (_workerPool != null) {
			cancelAll();
			_workerPool.shutdown();
			_workerPool = null;
		}
		unLoad();
	}
	
	public Context getContext() {
		return Utility.getContext();
	}
	/**
	 * A null result is not cached, so each call tries to build the loader again and logs an
	 * analytics event.
	 */
	public ClassLoader getClassLoader() {
		if (_classLoader == null) {
			_classLoader = PluginHelper.getClassLoader(_context, _defaultPlugin, _downloadPlugin, _customLibPath.getAbsolutePath());
			if(_classLoader == null) {
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginClassLoader", kDefaultPluginName);
			}
		}
		return _classLoader;
	}

	public IPluginLoger getLoger() {
		return this._loger;
	}

	/**
	 * Carries one request. context is null for the boolean overloads, and parser is null unless
	 * given, in which case getParser is used when the task runs.
	 */
	private final class ParseTask implements Runnable {
		protected IParseSource source;
		protected IVideoParserCallback callback;
		protected boolean urlTestEnabled;
		protected IPluginLoger loger = null;
		protected IParserContext context = null;
		protected IVideoParser parser = null;
		/**
		 * Set when run starts so cancel can interrupt the worker running this task.
		 */
		protected Thread thread;
		/**
		 * Reads enableUrlTest from context right away, so context must not be null here.
		 */
		public ParseTask(IParseSource s, IVideoParserCallback c, IParserContext context) {
			source = s;
			callback = c;
			this.context = context;
			this.urlTestEnabled = this.context.enableUrlTest();
		}

		public ParseTask(IParseSource s, IVideoParserCallback c, IParserContext context, IVideoParser parser) {
			source = s;
			callback = c;
			this.context = context;
			this.urlTestEnabled = this.context.enableUrlTest();
			this.parser = parser;
		}
		
		public ParseTask(IParseSource s, IVideoParserCallback c, boolean urlTestEnabled) {
			source = s;
			callback = c;
			this.urlTestEnabled = urlTestEnabled;
		}
		
		public ParseTask(IParseSource s, IVideoParserCallback c, boolean urlTestEnabled, IPluginLoger loger) {
			source = s;
			callback = c;
			this.urlTestEnabled = urlTestEnabled;
			this.loger = loger;
		}
		
		/**
		 * Goes through cache, Lua parser and plugin parser in turn, stopping at the first result,
		 * and calls parseSuccess2 or parseFailed at most once.
		 */
		public final void run() {
			thread = Thread.currentThread();
			// An empty source fails with code 5 before the cache or any parser is used.
			if(source == null || Utility.stringIsEmpty(source.getParseSource())) {
				if (callback != null) {
					ParserException error = new ParserException(5, "parse source is empty");
					callback.parseFailed(source, error);
				}
				return;
			}
			String name = Thread.currentThread().getName();
			// Pool threads are reused, so the check keeps the prefix from being added again on
			// each task.
			if (!name.startsWith("Parser")) {
				Thread.currentThread().setName("Parser :" + name);
			}
			// Process fetching
			List<IParseResult> result = null;
			String srcUrl = source.getParseSource();
			if(_enableCache) {

				// results from these hosts are never taken from the cache
				if(srcUrl.indexOf("pan.baidu.com") > 0 || srcUrl.indexOf("iqiyi.com") > 0 || srcUrl.indexOf("yunpan.360.cn") > 0)
				{
					Utility.LogD(kDefaultPluginName, "baidu iqiyi not use cache");
				}else
				{
					// Results for the listed hosts are still written by the put below; only this
					// read is skipped for them.
					result = _cachedResults2.get(srcUrl);
				}

				if (result != null) {
					if (callback != null) {
						// true marks the result as coming from the cache.
						callback.parseSuccess2(source, result, true);
					}
					return;
				}
			}
			// A Lua parse error is only logged; result stays null so the plugin parser still runs.
			if(BaseSetting.getConfigBoolean("config_enable_lua_parse", false) && (BaseSetting.getBuildType() == BuildType.Dev || BaseSetting.getBuildType() == BuildType.Beta)) {
				IVideoParser parser = new LuaParser(PluginFactory.single().getLuaPkgManager());

				parser.setTestZeroUrlEnable(urlTestEnabled);
				try {
					result = parser.parse2(source, VideoParserPluginManager.this);
				} catch (ParserException error) {
					Utility.LogD(kLogTag, "lua parser error " + error.getMessage());
				}
			}
			if(result == null){
				// A parser given to the constructor takes precedence; if neither exists, result
				// stays null and fails with code 65535 below.
				IVideoParser currentParser = parser != null ? parser : getParser();
				if (currentParser != null) {
					currentParser.setTestZeroUrlEnable(urlTestEnabled);
					try {
						// Context order: the given context, else this manager, else a wrapper that
						// supplies the task's loger.
						if(context != null) {
							result = currentParser.parse2(source, context);
						}else {
							result = loger == null ? currentParser.parse2(source, VideoParserPluginManager.this) : currentParser.parse2(source, new IParserContext() {

								@Override
								public Context getContext() {
									return _context;
								}

								@Override
								public ClassLoader getClassLoader() {
									// Returns the field as it is at call time, which is null after
									// clearCachedClass until getClassLoader runs again.
									return _classLoader;
								}

								@Override
								public IPluginLoger getLoger() {
									return loger;
								}

								@Override
								public Map<String, Object> getExtraInfo() {
									return new HashMap<String, Object>();
								}

								@Override
								public boolean enableUrlTest() {
									return true;
								}

								@Override
								public boolean isServerMod() {
									return false;
								}
							});
						}
					} catch (ParserException error) {
						if (callback != null) {
							error.setSourcePage(source.getParseSource());
							callback.parseFailed(source, error);
						}
						return;
					}
				}
			}
			try {
				// Caching happens only inside this branch, so a task without a callback neither
				// stores nor reports its result.
				if (callback != null) {
					if (result == null) {
						ParserException error = new ParserException(65535, source.getParseSource(), "return null");
						callback.parseFailed(source, error);
					} else {
						if (_enableCache) {
							_cachedResults2.put(srcUrl, result, kDefaultLifeTime);
						}
						callback.parseSuccess2(source, result, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Failure code 12; the message includes the executor's state as returned by its toString.
		 */
		public final void onRejected(ThreadPoolExecutor executor) {
			if (callback != null) {
				callback.parseFailed(source, new ParserException(12, source.getParseSource(),
						"max parser thread " + executor.toString()));
			}
		}

		/**
		 * Only interrupts the worker: no callback is sent, and the task may still finish and
		 * report.
		 */
		public final void cancel() {
			if(thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}
	}

	@Override
	public boolean sync(long version, String downloadUrl) {
		boolean success = true;
		if(_isSyncing)
			return false;
		_isSyncing = true;
		int currentVersion = getCurrentVersion();
		boolean shouldLoad = currentVersion < version;
		if (shouldLoad) {
			
			PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Will, kDefaultPluginName, currentVersion,  version);
			
			if(_downloadPlugin.exists()) {
				if(!_downloadPlugin.delete()) {
					Utility.LogE(kLogTag, "can not delete download plugin file for downloading new one.");
					success = false;
				}
			}
			// With an empty URL, success keeps the result of the delete step and the reload uses
			// whatever jars remain.
			if(downloadUrl != null && downloadUrl.length() > 0) {
				LibUrlResInfo resInfo = new LibUrlResInfo(downloadUrl);
				int downloadStatus = PluginFactory.single().getResManager().getDownloader().downloadSync(_downloadPlugin, resInfo);
				success = (downloadStatus==0);
			}

			if (success) {
				reload();
				int newVersion = getCurrentVersion();
				if(newVersion == version) {
					PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Success, kDefaultPluginName, currentVersion,  version);
				}else {
					PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Failed_Reload, kDefaultPluginName, currentVersion,  version);
				}
			} else {
				PluginHelper.onPluginEvent(SessionEvent.PluginSync, SessionEventType.PluginSync_Failed_Download, kDefaultPluginName, currentVersion,  version);
				AnalyticsHelper.onEvent(Utility.getCurrentContext(), "PluginUpgradeFailed", kDefaultPluginName);
			}
		}
		_isSyncing = false;
		return success;
	}
	public TVSearchManager getSearchManager() {
		return mSearchManager;
	}

	@Override
	public Map<String, Object> getExtraInfo() {
		return new HashMap<String, Object>();
	}
	@Override
	public boolean enableUrlTest() {
		return true;
	}
	@Override
	public boolean isServerMod() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		return _parserClass != null;
	}
}
