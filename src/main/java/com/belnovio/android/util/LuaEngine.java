/*
 * Wraps a native Lua runtime reached through JNI and identified by an int handle. globalInitial
 * must succeed before any engine can open; getCurrent then creates and caches one open engine per
 * thread, and tryRemoveCurrent closes and forgets it. The eval, callFunction and exec methods load
 * or run code on the handle, then read getResult into an ExecResult. addPkg registers a zip file
 * with the native side once per package name.
 */
package com.belnovio.android.util;

import com.belnovio.android.plugin.LuaLibManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LuaEngine {
	
	/**
	 * Status codes returned by the native calls; 0 also marks a closed engine in mLuaHandler.
	 */
	public static final int LUA_OK 		 = 0;
	public static final int LUA_YIELD 	 = 1;
	public static final int LUA_ERRRUN 	 = 2;
	public static final int LUA_ERRSYNTAX = 3;
	public static final int LUA_ERRMEM 	 = 4;
	public static final int LUA_ERRERR 	 = 5;
	
	private static final List<String> kLoadedPkg = new ArrayList<String>();
	private static boolean _nativeLibLoaded = false;
	
	private static ThreadLocal<LuaEngine> _localThreadData = new ThreadLocal<LuaEngine>();
	
	/**
	 * Loads the native library only until one attempt succeeds; after a failure, including an
	 * UnsatisfiedLinkError, the flag stays false so a later call tries again.
	 */
	public static synchronized boolean globalInitial() {
		if(!_nativeLibLoaded) {
			try {
				_nativeLibLoaded = LuaLibManager.loadLib();
			} catch(UnsatisfiedLinkError lnk) {
				_nativeLibLoaded = false;
			}
			return _nativeLibLoaded;
		}
		return true;
	}
	
	private static native int openEngine();
	
	private static native void closeEngine(int handler);
	
	private static native int loadBuffer(int handler, byte[] buffer, int offset, int length);
	
	public static native int loadInputStream(int handler, Object stream, String streamName);
	
	private static native int pcall(int handler);
	
	private static native int pcallFunction(int handler, String functionName, String paramJson);
	
	private static native int doFile(int handler, String filePath);
	
	private static native String getResult(int handler);
	
	public static native boolean addZip(String filePath);
	
	public static native void removeZip(String filePath);
	
	public static native void initCrashReport(String sdCardPath);
	
	/**
	 * Native handle, or LUA_OK (0) while no engine is open; isOpened and close rely on 0 never
	 * being a live handle.
	 */
	private int mLuaHandler = LUA_OK;
	
	private static boolean preLoadCheck() {
		if(!_nativeLibLoaded)return false;
		
		return true;
	}
	
	/**
	 * Returns null and caches nothing when the engine cannot open, for example before
	 * globalInitial succeeded, so the next call on that thread tries again.
	 */
	public static synchronized LuaEngine getCurrent() {
		LuaEngine engine = _localThreadData.get();
	
		if(engine == null) {
			engine = new LuaEngine();
			if(engine.open()) {
				_localThreadData.set(engine);
			} else {
				engine = null;
			}
		}
		
		return engine;
	}
	
	public static synchronized void tryRemoveCurrent() {
		LuaEngine engine = _localThreadData.get();
		if(engine != null) {
			engine.close();
			engine = null;
			_localThreadData.remove();
		}
	}
	
	public LuaEngine() {
	}
	
	public boolean isOpened() {
		return mLuaHandler != LUA_OK;
	}
	
	public boolean open() {
		if(!preLoadCheck()) return false;
		
		mLuaHandler = openEngine();
		return isOpened();
	}
	
	/**
	 * Resetting the handle to 0 makes repeated close calls, including the one from finalize, do
	 * nothing.
	 */
	public void close() {
		if(mLuaHandler != LUA_OK) {
			closeEngine(mLuaHandler);
			mLuaHandler = LUA_OK;
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	/**
	 * Defaults to LUA_ERRERR with empty output, which is what a call returns when nothing ran, as
	 * with a null stream in execInputStream.
	 */
	public final class ExecResult {
		public int			status = LUA_ERRERR;
		public String		output = "";
		
		public final boolean isSuccess() {
			return status == LUA_OK;
		}
	}
	
	/**
	 * The script is encoded with the platform default charset and run only if loading returned
	 * LUA_OK; getResult is read whether or not the load succeeded.
	 */
	public ExecResult eval(String script) {
		if(!isOpened())throw new IllegalStateException("must open engine first.");
		
		ExecResult result = new ExecResult();
		final byte[] scriptData = script.getBytes();
		result.status = loadBuffer(mLuaHandler, scriptData, 0, scriptData.length);
		if(result.status == LUA_OK) {
			result.status = pcall(mLuaHandler);
		}
		
		result.output = getResult(mLuaHandler);
		
		return result;
	}
	
	public ExecResult callFunction(String functionName, String functionParam) {
		if(!isOpened())throw new IllegalStateException("must open engine first.");
		
		ExecResult result = new ExecResult();
		result.status = pcallFunction(mLuaHandler, functionName, functionParam);
		
		result.output = getResult(mLuaHandler);
		
		return result;
	}
	
	public int loadStream(InputStream stream, String streamName) {
		if(!isOpened())throw new IllegalStateException("must open engine first.");
		
		return loadInputStream(mLuaHandler, stream, streamName);
	}
	
	public ExecResult execInputStream(InputStream stream, String streamName) {
		if(!isOpened())throw new IllegalStateException("must open engine first.");
		
		ExecResult result = new ExecResult();
		if(stream != null) {
			result.status = loadInputStream(mLuaHandler, stream, streamName);
			if(result.status == LUA_OK) {
				result.status = pcall(mLuaHandler);
			}
			
			result.output = getResult(mLuaHandler);
		}
		
		return result;
	}
	
	public ExecResult execFile(File file) {
		if(!isOpened())throw new IllegalStateException("must open engine first.");
		
		ExecResult result = new ExecResult();
		result.status = doFile(mLuaHandler, file.getAbsolutePath());
		
		result.output = getResult(mLuaHandler);
		
		return result;
	}
	
	/**
	 * Packages are deduplicated by name, not path: the name is recorded before addZip runs, so any
	 * later call with that name returns true without calling addZip.
	 */
	public static synchronized boolean addPkg(String pkgName, String fullPath) {
		if(!preLoadCheck()) return false;
		
		if(!kLoadedPkg.contains(pkgName)) {
			kLoadedPkg.add(pkgName);
			return addZip(fullPath);
		}
		
		return true;
		
	}
}
