/*
 * Base Runnable for search work that subclasses specialise with a thread name, a fetch method, a
 * cache key, a cache and a cache switch. run validates the source and renames the thread. It then
 * either serves or fills the cache, or fetches directly, and reports exactly one parseSuccess or
 * parseFailed to the callback when one is present. Any unexpected exception is turned into a
 * failure with code 13.
 */
package com.belnovio.android.plugin;

import com.belnovio.android.util.ResultCache;
import com.belnovio.android.util.Utility;

import java.util.List;

public abstract class TVSearchRunnable implements Runnable {
	protected Thread _workThread;
	protected ITVSearchSource mSource;
	protected ITVSearchCallback mCallback;

	public TVSearchRunnable(ITVSearchSource source, ITVSearchCallback callback) {
		mSource = source;
		mCallback = callback;
	}

	protected abstract String getThreadName();

	protected abstract ITVSearchResult getResult(ITVSearchSource source)
			throws ParserException;

	protected abstract String getCacheKey();
	
	protected abstract boolean enableCache();
	
	protected abstract ResultCache<String, ITVSearchResult> getCache();

	@Override
	public void run() {
		// A null source or empty keyword fails with code 5 before any fetch.
		if(mSource == null || Utility.stringIsEmpty(mSource.getKeyword())){
			if(mCallback != null){
				ParserException e = new ParserException(5, "parse source is empty");
				mCallback.parseFailed(mSource, e);
			}
			return;
		}
		
		Thread thread = Thread.currentThread();
		String orginalName = thread.getName();
		String name = getThreadName();
		// The renamed thread keeps its new name after run, so this prefix check stops a reused
		// pool thread from gaining the prefix twice.
		if (!orginalName.startsWith(name)) {
			Thread.currentThread().setName(name + " :" + orginalName);
		}
		try {
			ITVSearchResult data = null;
			String key = getCacheKey();
			ResultCache<String, ITVSearchResult> diskCache = getCache();
			// With caching on, a hit is returned as is and a miss is fetched and stored.
			if(enableCache()){
				Object cachedobj = diskCache != null ? diskCache.get(key) : null;
				if (cachedobj == null) {
					ParserException parserException = null; 
					try{
						data = getResult(mSource);
					}catch(ParserException e){
						parserException = e;
					}
					if (mCallback != null) {
						// Success needs a non-null result with at least one item; otherwise the
						// caught exception, or a code 13 one, goes to parseFailed.
						if (!(data == null || data.getItems().size() == 0)) {
							final long total = data.getTotal();
							final List<ITVSearchResultItem> items = data.getItems();
							// Rewraps total and item list in a fresh result so the stored and
							// reported object is not the subclass's own instance.
							data = new ITVSearchResult() {
		
								@Override
								public long getTotal() {
									return total;
								}
		
								@Override
								public List<ITVSearchResultItem> getItems() {
									return items;
								}
		
							};
		
							// Stored with a lifetime argument of 600000 (10*60*1000).
							if (diskCache != null)
								getCache().put(key, data, 10*60*1000);
		
							mCallback.parseSuccess(mSource, data, false);
						} else {
							if(parserException == null){
								parserException = new ParserException(
										13, "search result zero");
							}
							mCallback.parseFailed(mSource, parserException);
						}
					}
				} else {
					// A cache hit is reported with the last flag true, unlike the false used for
					// fresh results.
					data = (ITVSearchResult) cachedobj;
					if (mCallback != null)
						mCallback.parseSuccess(mSource, data, true);
				}
			}

			else{
				ParserException parserException = null; 
				try{
					data = getResult(mSource);
				}catch(ParserException e){
					parserException = e;
				}
				if (mCallback != null) {
					if (!(data == null || data.getItems().size() == 0)) {
						final long total = data.getTotal();
						final List<ITVSearchResultItem> items = data.getItems();
						data = new ITVSearchResult() {

							@Override
							public long getTotal() {
								return total;
							}

							@Override
							public List<ITVSearchResultItem> getItems() {
								return items;
							}

						};

						mCallback.parseSuccess(mSource, data, false);
					} else {
						if(parserException == null){
							parserException = new ParserException(
									13, "search result zero");
						}
						mCallback.parseFailed(mSource, parserException);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions other than those from getResult are reported as a code 13 failure.
			e.printStackTrace();
			if (mCallback != null) {
				mCallback.parseFailed(mSource, new ParserException(
						13, "search result zero"));
			}
		}

	}

	public final void canncel() {
	}
}
