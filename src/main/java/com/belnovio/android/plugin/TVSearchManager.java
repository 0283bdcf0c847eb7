/*
 * Runs keyword searches through a Lua-backed parser on a thread pool and keeps the filtered
 * results in a shared cache. Each public async method wraps a TVSearchRunnable subclass and
 * submits it to the pool; the runnable reports to the callback. For plain searches,
 * getCachedResult keeps one cache entry per keyword. It refetches at growing offsets and appends
 * items from allowed domains until enough items lie past the requested page. It also stops when a
 * retry limit is hit. The fields kPN and kKeyword carry the fetch offset between calls, so calls
 * on one instance depend on each other.
 */
package com.belnovio.android.plugin;

import android.util.Log;

import com.belnovio.android.util.ResultCache;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class TVSearchManager {
	/**
	 * Static and shared by every instance; filled once in the static block below and matched as
	 * substrings by canParse.
	 */
	static List<String> domainList = new ArrayList<String>();
	private static final String kLogTag = TVSearchManager.class
			.getSimpleName();

	public static final int KSearchStep = 20;
	public static final int kMaxCachedResult = 100;
	/**
	 * Once the recursion's retry count passes this, getCachedResult returns whatever is cached.
	 */
	public static final int kMaxCacheRetry = 20;
	/**
	 * Offset of the last extra fetch for kKeyword; it grows by KSearchStep per fetch and restarts
	 * from zero when the keyword changes.
	 */
	public int kPN = 0;
	public String kKeyword = "";

	public TVSearchManager(ThreadPoolExecutor workPool,
			ResultCache<String, ITVSearchResult> diskCache) {

		mWorkPool = workPool;
		mCache = diskCache;
	}

	/*
	 * domain list
	 */
	static {
		domainList.add("youku.com");
		domainList.add("tudou.com");
		domainList.add("sohu.com");
		domainList.add("letv.com");
		domainList.add("ixraren.com");
		domainList.add("qq.com");
		domainList.add("pps.tv");
		domainList.add("cntv.cn");
		domainList.add("sina.com");
		domainList.add("m1905.com");
		domainList.add("1905.com");
		domainList.add("wasu.cn");
		domainList.add("56.com");
		domainList.add("ku6.com");
		domainList.add("ifeng.com");
		domainList.add("yunpan.cn");
		domainList.add("yunpan.360.cn");
		domainList.add("pan.baidu.com");
		domainList.add("kankan.com");
		domainList.add("opss.tv");
		domainList.add("hunantv.com");
		domainList.add("jalronor.cn");
		domainList.add("moliv.cn");
		domainList.add("163.com");
		domainList.add("126.com");
		domainList.add("zjstv.com");
		domainList.add("mtime.com");
		domainList.add("yinyuetai.com");
		domainList.add("cztv.com");
	}

	/**
	 * Lower-cases only the item's domain and accepts it if any list entry occurs anywhere in it,
	 * so "M.Tudou.com" matches "tudou.com"; an empty domain is always rejected.
	 */
	protected final boolean canParse(ITVSearchResultItem item) {
		boolean ret = false;

		String domain = item.getDomain();
		if (Utility.stringIsEmpty(domain)) {
			ret = false;
		} else {
			for (String s : domainList) {
				if (domain.toLowerCase().indexOf(s) >= 0) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Compares by URL with equals; null entries in the list are skipped, and a null or empty list
	 * means no duplicate.
	 */
	protected final boolean isDuplicate(List<ITVSearchResultItem> items,
			ITVSearchResultItem item) {
		String url = item.getUrl();
		boolean ret = false;
		if (items != null && items.size() != 0) {
			for (ITVSearchResultItem i : items) {
				if (i != null && i.getUrl().equals(url) == true) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	public final void ClearAllCache() {
		mCache.clear();
	}

	public final void ClearCacheBySearchKey(String keyword, int searchType) {
		// Same key that getCachedResult builds, so this drops the whole accumulated list for the
		// keyword, not a single page.
		String key = "TVSearchResult_" + keyword;
		mCache.remove(key);
	}

	/**
	 * Works by recursion, with retry counting every pass; synchronized because the kPN/kKeyword
	 * state and the cached item list are changed in place by pool threads.
	 */
	final synchronized ITVSearchResult getCachedResult(ITVSearchSource source, int retry,
			int be_filtered) throws ParserException {
		Log.d(kLogTag, "begin call getCachedResult");
		String K_KEYWORD = source.getKeyword();
		int kTotal = source.getPageCount();
		int kPageNum = source.getPageNumber();

		// Seeds kKeyword from the first keyword ever seen, so the change check below has something
		// to compare against.
		if (Utility.stringIsEmpty(kKeyword))
			kKeyword = K_KEYWORD;

		if (Utility.stringIsEmpty(K_KEYWORD)) {
			throw new ParserException(6, "key empty");
		}

		// One entry per keyword, shared by all page numbers of that keyword.
		String searchKey = "TVSearchResult_" + K_KEYWORD;
		
		Log.d(kLogTag, "Key: " + searchKey + " index:" + kPageNum
				+ " count:" + kTotal);
		Log.d(kLogTag, "be filtered count: " + be_filtered);
		Log.d(kLogTag, "retry: " + retry);

		CachedTVSearchResult cache = (CachedTVSearchResult) mCache
				.get(searchKey);

		if (cache == null) {
			// With no cache and more than 10 failed passes this returns null, which the runnable
			// reports as a failure.
			if (retry > 10) {
				return cache;
			}

			ITVSearch mTVSearch = new LuaParser(PluginFactory.single()
					.getLuaPkgManager());
			ITVSearchResult r = null;
			try {
				r = mTVSearch.getResult(source);
			} catch (ParserException e) {
				e.printStackTrace();
			}
			// A failed or empty parse retries with the same source; nothing is cached.
			if (r == null || r.getItems() == null || r.getItems().size() == 0) {
				return getCachedResult(source, ++retry, be_filtered);
			}

			List<ITVSearchResultItem> items = new ArrayList<ITVSearchResultItem>();
			for (ITVSearchResultItem i : r.getItems()) {
				if (canParse(i)) {
					items.add(i);
				} else {
					be_filtered++;
				}
			}

			// Total comes from the parser unchanged, so it still counts items that the domain
			// filter dropped.
			cache = new CachedTVSearchResult(r.getTotal(), items);

			// The recursion re-enters with the entry present and falls through to the fill check
			// below.
			mCache.put(searchKey, cache);

			// continue add cache if needed.
			return getCachedResult(source, ++retry, be_filtered);
		}

		// continue retry to fill cache
		if (retry > kMaxCacheRetry) {
			return cache;
		}

		List<ITVSearchResultItem> items = cache.getItems();
		if (items == null)
			throw new ParserException(6,
					"cached search item null");

		// if the size of cached items is not enough
		// continue the search.
		int cache_count = items.size();
		Log.d(kLogTag, "cached size: " + cache_count);
		// Fetches more while fewer than kTotal items lie past kPageNum; e.g. 15 cached, page 1,
		// count 20 gives 14 < 20, so fetch again.
		if (cache_count - kPageNum < kTotal) {

			// Only on the first pass: asking for a page beyond the cached items, other than page
			// 1, ends the search.
			if (retry == 0 && kPageNum != 1 && (cache_count - kPageNum) < 0)
				throw new ParserException(6,
						"end search");

			// Reached only when exactly at the retry limit with no items past the requested page.
			if (retry == kMaxCacheRetry && (cache_count - kPageNum) <= 0)
				throw new ParserException(6,
						"retry count is max");
			// begin to get more entries.
			if (kKeyword.equals(K_KEYWORD) == false) {
				// A new keyword restarts the offset so the first extra fetch for it asks for 20.
				kPN = 0;
				kKeyword = K_KEYWORD;
			}
			kPN += KSearchStep;

			final String keyword = K_KEYWORD;
			final int index = kPN;
			final int count = kTotal;

			// Passes the running offset kPN as the page number, e.g. 20, then 40, while keeping
			// the caller's keyword and count.
			ITVSearchSource curSource = new ITVSearchSource() {

				@Override
				public String getKeyword() {
					return keyword;
				}

				@Override
				public int getPageNumber() {
					return index;
				}

				@Override
				public int getPageCount() {
					return count;
				}

			};

			ITVSearch mTVSearch = new LuaParser(PluginFactory.single()
					.getLuaPkgManager());
			ITVSearchResult r = null;
			try {
				r = mTVSearch.getResult(curSource);
			} catch (ParserException e) {
				e.printStackTrace();
			}
			if (r == null || r.getItems() == null || r.getItems().size() == 0) {
				return getCachedResult(source, ++retry, be_filtered);
			}

			if (index == 0) {
				items.clear();
			}
			for (ITVSearchResultItem i : r.getItems()) {
				if (canParse(i)) {
					// Items are appended straight into the cached list, so the cache grows in
					// place without another put.
					if (!isDuplicate(items, i)) {
						items.add(i);
					}
				} else {
					be_filtered++;
				}
			}

			Log.d(kLogTag, be_filtered + " is filterd by domain list");
			Log.d(kLogTag, "require more result");
			// Each pass re-checks the fill condition against the enlarged list.
			return getCachedResult(source, ++retry, be_filtered);
		} else {
			Log.d(kLogTag, "-- end call getCachedResult");
			return cache;
		}
	}

	private ThreadPoolExecutor mWorkPool;

	private ResultCache<String, ITVSearchResult> mCache;

	/**
	 * Holds the item list by reference, which lets getCachedResult extend a cached result without
	 * replacing it.
	 */
	public static class CachedTVSearchResult implements ITVSearchResult {
		private long mTotal;
		private List<ITVSearchResultItem> mItems;

		public CachedTVSearchResult(long total, List<ITVSearchResultItem> items) {
			mTotal = total;
			mItems = items;
		}

		@Override
		public long getTotal() {
			return mTotal;
		}

		@Override
		public List<ITVSearchResultItem> getItems() {
			return mItems;
		}

		/**
		 * Clears the old list before dropping it, so anyone still holding that list sees it
		 * emptied.
		 */
		public void setItems(List<ITVSearchResultItem> items) {
			if (mItems != null) {
				mItems.clear();
				mItems = null;
			}
			mItems = items;
		}

		public void setTotal(long total) {
			mTotal = total;
		}
	}

	abstract class CachingSearchRunnable extends TVSearchRunnable {

		@Override
		protected ResultCache<String, ITVSearchResult> getCache() {
			return TVSearchManager.this.mCache;
		}

		public CachingSearchRunnable(ITVSearchSource source,
				ITVSearchCallback callback) {
			super(source, callback);
		}

		@Override
		protected boolean enableCache() {
			// Runnable-level caching is on except in debug builds.
			return !Utility.DEBUG;
		}
	}

	/**
	 * Failed or empty parses are retried inside getCachedResult, which also fills the shared
	 * cache.
	 */
	public final void asyncGetTVSearchResult(ITVSearchSource source,
			ITVSearchCallback callback) {
		if (mWorkPool.isShutdown() && callback != null) {
			callback.parseFailed(source, new ParserException(
					6, "thread pool is down"));
		}
		mWorkPool.execute(new CachingSearchRunnable(source, callback) {

			@Override
			protected String getThreadName() {
				return "TVSearchResult";
			}

			@Override
			protected ITVSearchResult getResult(ITVSearchSource source)
					throws ParserException {
				return getCachedResult(source, 0, 0);
			}

			@Override
			protected boolean enableCache() {
				// Off so the runnable does not cache by page; getCachedResult already caches per
				// keyword in mCache.
				return false;
			}
	
			@Override
			protected String getCacheKey() {
				return "TVSearchResult_" + mSource.getKeyword() + "_"
						+ mSource.getPageNumber();
			}

		});
	}

	/**
	 * Fetches special content once per request; results are cached per keyword, ignoring the page
	 * number.
	 */
	public final void asyncGetTVSpecialSearchResult(final ITVSearchSource source,
			final ITVSearchCallback callback) {

		if (mWorkPool.isShutdown() && callback != null) {
			callback.parseFailed(source, new ParserException(
					6, "thread pool is down"));
		}

		mWorkPool.execute(new CachingSearchRunnable(source, callback) {

			@Override
			protected String getThreadName() {
				return "TVSepcialResult";
			}

			@Override
			protected ITVSearchResult getResult(ITVSearchSource source)
					throws ParserException {
				ITVSearch mTVSearch = new LuaParser(PluginFactory.single()
						.getLuaPkgManager());
				ITVSearchResult r = mTVSearch.getSepcialContent(mSource);

				return r;
			}

			@Override
			protected String getCacheKey() {
				return "TVSepcialResult_" + mSource.getKeyword();
			}

		});
	}

	/**
	 * Same pattern as the special search, but calls getRelatedResult and uses its own key prefix.
	 */
	public final void asyncGetTVRelatedResult(final ITVSearchSource source,
			final ITVSearchCallback callback) {

		if (mWorkPool.isShutdown() && callback != null) {
			callback.parseFailed(source, new ParserException(
					6, "thread pool is down"));
		}

		mWorkPool.execute(new CachingSearchRunnable(source, callback) {

			@Override
			protected String getThreadName() {
				return "TVRelatedResult";
			}

			@Override
			protected ITVSearchResult getResult(ITVSearchSource source)
					throws ParserException {
				ITVSearch mTVSearch = new LuaParser(PluginFactory.single()
						.getLuaPkgManager());
				ITVSearchResult r = mTVSearch.getRelatedResult(mSource);

				return r;
			}

			@Override
			protected String getCacheKey() {
				return "TVRelatedResult_" + mSource.getKeyword();
			}

		});
	}

}
