/*
 * Starts and stops a native media server handle and caches its web root. start is refused while
 * stop is in progress and opens a native server only when none is open. stop releases the handle
 * and clears the cache, and getMediaWebRoot asks the native side only while the cache is empty.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

public class UpnpLocalMediaServer {

	public UpnpLocalMediaServer() {
	}

	/**
	 * 
	 * @return true: server is running
	 */
	public boolean start(Object activity, String webRoot) {
		// Returns false while a stop is in progress.
		if (_isStoping) {
			return false;
		}
		
		// Drops the cached web root so it is read again from the current server.
		_mediaWebRoot = null;
		
		// A running server keeps its handle, and the new webRoot is then ignored.
		if( mNativeHandler == 0) {
			mNativeHandler = UpnpNativeHelper.StartMediaServer(activity, webRoot);
        }
        
        return mNativeHandler != 0;
    }
	
    public void stop() {
    	// The _isStoping flag is set around the native stop, so start and a nested stop back off
    	// until it finishes.
    	if (_isStoping) {
    		return;
    	}
    	
    	_isStoping = true;
    	
		if( mNativeHandler != 0) {
			UpnpNativeHelper.StopMediaServer(mNativeHandler);
			mNativeHandler = 0;
		}
		_mediaWebRoot = null;
		
		_isStoping = false;
	}
	
	public boolean isServerRunning() {
		return mNativeHandler != 0;
	}
	
	public String getResourceURL(String id) {
		return UpnpNativeHelper.RenderingResourceAbsURL(mNativeHandler, id);
	}

	public int getNativeHandler() {
		return mNativeHandler;
	}
	
	public int BrowseChildren(String in_szObjectID, int in_nStartingIndex, int in_nRequestedCount
			, int in_ReturnValuePointer) {
		return 0;
	}
	
	
	/**
	 * Returns null when no server is running; otherwise fills the cache from the native side when
	 * it is empty.
	 */
	public String getMediaWebRoot() {
		if (!isServerRunning()) {
			return null;
		}
		
		if (Utility.stringIsEmpty(_mediaWebRoot)) {
			_mediaWebRoot = UpnpNativeHelper.GetMediaWebRoot(mNativeHandler);
		}
		
		return _mediaWebRoot;
	}
	
	private int mNativeHandler = 0;
	private String _mediaWebRoot = null;
	private boolean _isStoping = false;
}
