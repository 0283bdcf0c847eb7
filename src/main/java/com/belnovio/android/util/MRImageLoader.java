/*
 * Queues image load requests and resolves each one from a local file or, failing that, by
 * downloading to that file and reading it again, then hands the bitmap to a listener on the main
 * thread. Callers enqueue through loadImage or setImage. A delayed post on a background
 * HandlerThread adds a LoadInfo to a bounded queue, and a self-rescheduling loadJob on the same
 * thread dispatches the head to a small thread pool. Index windows, global or per limit key, are
 * checked when the head is dispatched, when a worker starts, before a download and again just
 * before delivery, so requests that have left their window are dropped. start() must run before
 * any request is accepted, and destory() tears down the threads and clears the singleton.
 */
package com.belnovio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belnovio.android.common.AppType;
import com.belnovio.android.model.LockLinkedList;
import com.youku.player.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MRImageLoader {
	private static final String kLogTag = MRImageLoader.class.getName();
	
	/**
	 * Values returned by getLoadStatus: 0 while any request is queued or a view under the owner is
	 * still loading, 1 otherwise.
	 */
	public static final int LoadImageUnComplete = 0;
	public static final int LoadImageComplete = 1;
	
	private static MRImageLoader mImageLoader = null;
	private static final int kMaxPoolSize = 6;
	
	/**
	 * Global inclusive index window used by isInLoaderRegion for requests with no limit key or no
	 * entry in mLimitDataList; the defaults cover every int, so nothing is filtered until
	 * setLoadLimit narrows it.
	 */
	private int mStartLoadLimit = Integer.MIN_VALUE;
	private int mStopLoadLimit = Integer.MAX_VALUE;
	
	private ThreadPoolExecutor mImageLoaderThreadPool;
	/**
	 * Resource id used as the view tag key that records which url an ImageView currently shows;
	 * View.setTag(int, Object) needs an application resource id as its key.
	 */
	private final int mTagKey = R.color.black;
	private LockLinkedList<LoadInfo> mLoadQueue;
	/**
	 * Cap on queued requests; when it is reached, loadImage drops the oldest entry to make room.
	 * Example: cap 3, queue [a,b,c], new d gives [b,c,d].
	 */
	private int mMaxLoadQueueSize = Integer.MAX_VALUE;
	/**
	 * While true, handleLoadQueue dispatches nothing but keeps rescheduling itself, so queued
	 * requests wait until unlock or reset.
	 */
	private boolean mLocked = false;
	/**
	 * Per-key index windows that override the global window in isInLoaderRegion.
	 */
	private Map<String, LoadLimit> mLimitDataList = new HashMap<String, MRImageLoader.LoadLimit>();
	final class LoadLimit{
		public int startIndex;
		public int stopIndex;
	}
	
	private HandlerThread mHandlerThread = null;
	private Handler mDisplayHandler = null;
	private Handler mLoadHandler = null;
	private static final int kDefaultJobInterval = 300;
	
	/**
	 * Requests currently executing on a pool thread, keyed by url concatenated with index; filled
	 * in beforeExecute, emptied in afterExecute, and read by loadImage to skip in-flight work and
	 * by getLoadStatus.
	 */
	private ConcurrentHashMap<String, LoadInfo> mLoadingLoadInfos = new ConcurrentHashMap<String, LoadInfo>();
	
	/**
	 * One request; url and index identify it, both in equals and as the string key url+index used
	 * for view tags, listener callbacks and mLoadingLoadInfos.
	 */
	public static final class LoadInfo{
		public String url;
		public String localPath;
		public int index;
		public boolean fromWeb;
		public OnImageLoadListener listener;
		public String limitKey;
		public int sampleSize;
		public Bitmap.Config config;
		
		public LoadInfo(String url, String localPath, int index, OnImageLoadListener listener){
			this.url = url;
			this.localPath = localPath;
			this.index = index;
			this.listener = listener;
		}

		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if(o != null && o instanceof LoadInfo){
				LoadInfo info = (LoadInfo) o;
				if(!Utility.stringIsEmpty(url) && url.equals(info.url) && index == info.index)
				{
					ret = true;
				}
			}
			return ret;
		}
	}
	
	final class LoadRunnable implements Runnable{
		public LoadInfo info;
		
		public LoadRunnable(LoadInfo info)
		{
			this.info = info;
		}
		
		/**
		 * Runs on a pool thread: tries the local file first, downloads only when no bitmap comes
		 * back, then reads the downloaded file through loadLocalImage, which posts the result.
		 */
		public void run() {
			if(info != null && isInLoaderRegion(info.limitKey, info.index))
			{
				Thread thread = Thread.currentThread();
				String currentThreadName=thread.getName();
				try {
					// Pool threads are reused, so the startsWith check keeps the prefix from being
					// added more than once.
					if(!currentThreadName.startsWith("MRImageLoadRunnable"))
						thread.setName("MRImageLoadRunnable:" + currentThreadName); //reset thread name
				}catch(Exception e) {
					e.printStackTrace();
				}
				//no limit or in limit 
				if(isInLoaderRegion(info.limitKey, info.index))
				{
					if(!loadLocalImage(info))//when load image from local fail, we download image from web
					{
						// Re-checks the window before downloading, since the local read may have
						// taken long enough for the index to leave it.
						if(!isInLoaderRegion(info.limitKey, info.index))
						{
							return;
						}
						try
						{
							// Marks the request so displayImage reports it through
							// onImageLoadFromWeb.
							info.fromWeb = true;
							loadImageFromWeb(info.url, info.localPath);
							loadLocalImage(info);
						}catch(IOException e)
						{
							if(info != null)
							{
								// A failed download may leave a partial file at localPath;
								// deleting it keeps a later request from reading it as a cached
								// image.
								if(!Utility.stringIsEmpty(info.localPath))
								{
									File localFile = new File(info.localPath);
									if(localFile.exists()) {
										Utility.deleteFile(localFile);
									}
								}
							}
							displayImage(info, true, null);
						}catch(OutOfMemoryError e)
						{
							System.gc();
							displayImage(info, true, null);
						}catch(Exception e)
						{
							displayImage(info, true, null);
						}
					}
				}
			}
		}
		
		/**
		 * Called by the pool's rejection handler, so a request that cannot get a thread is
		 * reported as an error rather than silently lost.
		 */
		public void displayError()
		{
			if(info != null) {
				displayImage(info, true, null);
			}
		}
	}
	
	/**
	 * Lazy singleton with double-checked locking; after destory() clears mImageLoader, the next
	 * call builds a fresh instance, which needs start() again.
	 */
	public static MRImageLoader getImageLoader()
	{
		if(mImageLoader == null)
		{
			synchronized (MRImageLoader.class) {
				if(mImageLoader == null)
				{
					mImageLoader = new MRImageLoader();
				}
			}
		}
		return mImageLoader;
	}
	
	private MRImageLoader()
	{
		mLoadQueue = new LockLinkedList<MRImageLoader.LoadInfo>();
		// Overrides AbortPolicy so a rejected LoadRunnable is reported through displayError
		// instead of throwing RejectedExecutionException into handleLoadQueue.
		RejectedExecutionHandler rejectHandler = new ThreadPoolExecutor.AbortPolicy() {
			@Override
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
				if (r != null && r instanceof LoadRunnable) {
					((LoadRunnable) r).displayError();
				}
			}
		};
		// No core threads, at most six, and idle ones end after 60 seconds; the SynchronousQueue
		// holds nothing, so execute either hands the task to a thread or rejects it.
		mImageLoaderThreadPool = new ThreadPoolExecutor(0, kMaxPoolSize, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(true), rejectHandler){
			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
				if(mLoadingLoadInfos != null && r != null && r instanceof LoadRunnable)
				{
					LoadInfo info = ((LoadRunnable)r).info;
					if(info != null) {
						// Registered before run, so loadImage skips new duplicates of a request
						// already in progress.
						mLoadingLoadInfos.put(info.url + info.index, info);
					}
				}
			}
		
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
				if(mLoadingLoadInfos != null && r != null && r instanceof LoadRunnable)
				{
					LoadInfo info = ((LoadRunnable)r).info;
					if(info != null) {
						if(mLoadingLoadInfos.size() > 0){
							mLoadingLoadInfos.remove(info.url + info.index);
						}
					}
				}
			}
			
		};
	}
	
	/**
	 * Only the first call after construction or destory() creates the threads; the load handler
	 * runs queue work on a background looper, the display handler posts results to the main
	 * thread, and posting loadJob starts the polling loop.
	 */
	public void start()
	{
		if(mHandlerThread == null && mDisplayHandler == null && mLoadHandler == null)
		{
			mHandlerThread = new HandlerThread("ImageLoader");
			// Java thread priority 3, below Thread.NORM_PRIORITY (5).
			mHandlerThread.setPriority(3);
			mHandlerThread.start();
			mLoadHandler = new Handler(mHandlerThread.getLooper());
			mDisplayHandler = new Handler(Looper.getMainLooper());
			mLocked = false;
			mLoadHandler.post(loadJob);
		}
	}
	
	/**
	 * Unlocks and restarts the polling loop, which is needed after removeCallbacksAndMessages has
	 * removed the pending loadJob.
	 */
	private void reset()
	{
		mLocked = false;
		if(mLoadHandler != null)
		{
			mLoadHandler.post(loadJob);
		}
	}
	
	private void stop()
	{
		cancelAllLoadTask();
		if(mLoadHandler != null)
		{
			mLoadHandler.removeCallbacksAndMessages(null);
			mLoadHandler = null;
		}
		if(mDisplayHandler != null)
		{
			mDisplayHandler.removeCallbacksAndMessages(null);
			mDisplayHandler = null;
		}
		if(mHandlerThread != null)
		{
			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}
	
	/**
	 * Drops pending work: purge only removes cancelled Future tasks waiting in the pool's queue;
	 * the handler clears remove pending enqueue posts, the pending loadJob and undelivered
	 * results; then the queue is emptied and reset restarts polling. Runnables already executing
	 * keep running, and their results still pass through the window check at delivery.
	 */
	public void clearLoadQueue()
	{
		cancelAllLoadTask();
		if(mLoadHandler != null)
			mLoadHandler.removeCallbacksAndMessages(null);
		if(mDisplayHandler != null)
			mDisplayHandler.removeCallbacksAndMessages(null);
		
		if(mLoadQueue != null)
			mLoadQueue.clear();
		reset();
	}
	
	public static void destoryInstance()
	{
		if(mImageLoader != null)
			mImageLoader.destory();
	}
	
	/**
	 * Tears down in order: stop the loop and threads, drop queued and in-flight bookkeeping, shut
	 * the pool down without interrupting running loads, then clear the singleton. Later loadImage
	 * calls on this instance return at once because mLoadHandler and mLoadQueue are null.
	 */
	public void destory()
	{
		stop();
		if(mLoadQueue != null) {
			mLoadQueue.clear();
			mLoadQueue = null;
		}
		
		if(mLoadingLoadInfos != null && mLoadingLoadInfos.size() > 0){
			mLoadingLoadInfos.clear();
			mLoadingLoadInfos = null;
		}
		
		if(mImageLoaderThreadPool != null)
		{
			mImageLoaderThreadPool.shutdown();
			mImageLoaderThreadPool = null;
		}
		
		mLimitDataList.clear();
		mImageLoader = null;
	}
	
	private synchronized void cancelAllLoadTask()
	{
		if(mImageLoaderThreadPool != null)
		{
			try
			{
				mImageLoaderThreadPool.purge();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The polling step posted to mLoadHandler; handleLoadQueue reposts it on every pass, so a
	 * single post keeps the loop alive.
	 */
	final Runnable loadJob = new Runnable() {
		public void run() {
			handleLoadQueue();
		}
	};
	
	public boolean isEmpty()
	{
		return null != mLoadQueue && mLoadQueue.size() == 0;
	}
	
	/**
	 * Iterates a snapshot of the in-flight map, so puts and removes from pool threads do not
	 * disturb the loop; a match means a view under owner still carries a pending url+index tag.
	 */
	public int getLoadStatus(final View owner)
	{
		int ret = 1;
		if(null != mLoadQueue && mLoadQueue.size() > 0)
		{
			ret = 0;
		}
		else if(owner != null && mLoadingLoadInfos != null && mLoadingLoadInfos.size() > 0) {
			List<LoadInfo> list = new ArrayList<LoadInfo>(mLoadingLoadInfos.values());
			for (LoadInfo loadInfo : list) {
				if(owner != null && loadInfo != null){
					View view = owner.findViewWithTag(loadInfo.url + loadInfo.index);
					if(view != null) {
						ret = 0;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Ignores the call when start > stop and keeps the previous window. Example: setLoadLimit(10,
	 * 20) lets index 15 through and drops index 9 at dispatch.
	 */
	public void setLoadLimit(int start, int stop)
	{
		if(start <= stop)
		{
			mStartLoadLimit = start;
			mStopLoadLimit = stop;
			Utility.LogD(kLogTag, "set Image load Limit " + mStartLoadLimit + " " + mStopLoadLimit);
		}
	}
	
	public void lock()
	{
		Utility.LogD(kLogTag, "lock");
		mLocked = true;
	}
	
	public void unlock()
	{
		Utility.LogD(kLogTag, "unlock");
		mLocked = false;
	}
	
	public void setMaxLoadQueueSize(int maxLoadQueueSize)
	{
		mMaxLoadQueueSize = maxLoadQueueSize;
	}
	
	/**
	 * Sets the bitmap, then plays the platform fade-in animation on the view; a null view or
	 * bitmap does nothing.
	 */
	private void ImageViewAnimatedChange(Context c, final ImageView v,
			final Bitmap new_image) {
		if(v == null || new_image == null)
		{
			return;
		}
		final Animation anim_in = android.view.animation.AnimationUtils
				.loadAnimation(c, android.R.anim.fade_in);
		v.setImageBitmap(new_image);
		v.startAnimation(anim_in);
	}
	
	/**
	 * True when the view's mTagKey tag equals path, which lets setImage skip a view already
	 * showing that url; an empty path never counts as loaded.
	 */
	public boolean isImageLoaded(ImageView imageview, String path) {
		boolean isLoaded = false;
		if(imageview != null) {
			Object tag = imageview.getTag(mTagKey);
			if(!Utility.stringIsEmpty(path) && path.equals(tag)) {
				isLoaded = true;
			}
		}
		return isLoaded;
	}
	
	private void setImageLoaded(ImageView imageview, String path) {
		imageview.setTag(mTagKey, path);
	}
	
	private void clearImageLoaded(ImageView imageview) {
		// Stores an empty tag rather than null, so isImageLoaded is false for any non-empty url
		// until a new bitmap arrives.
		imageview.setTag(mTagKey, "");
	}
	
	public void setImage(final View container, ImageView imageview, String url, String localPath, int index, int defaultImageResId) 
	{
		setImage(container, imageview, url, localPath, index, defaultImageResId, true);
	}
	
	public void setImage(final View container, ImageView imageview, String url, String localPath, int index, int defaultImageResId, final boolean animated) 
	{
		setImage(container, imageview, url, localPath, index, defaultImageResId, animated, 1);
	}
	
	public void setImage(final View container, ImageView imageview, String url, String localPath, int index, int defaultImageResId, final boolean animated, int sampleSize) 
	{
		setImage(container, imageview, url, localPath, index, defaultImageResId, animated, sampleSize, null);
	}
	
	/**
	 * Returns early for a null view or one already showing url; otherwise it shows the placeholder
	 * and queues the load with no limit key. Callbacks find the target with
	 * container.findViewWithTag(url + index), so the caller must tag the ImageView with that
	 * string; if no view carries it any more, the bitmap is recycled.
	 */
	public void setImage(final View container, ImageView imageview, String url, String localPath, int index, int defaultImageResId, final boolean animated, int sampleSize, Bitmap.Config config)
	{
		if(imageview != null && !isImageLoaded(imageview, url)) {
			clearImageLoaded(imageview);
			imageview.setImageResource(defaultImageResId);
		}
		else {
			return;
		}
		if(!Utility.stringIsEmpty(url))
		{
			loadImage(null, url, localPath, index, new OnImageLoadListener() {
				
				public void onImageLoadFromWeb(String key, Bitmap bitMap, String path) {
					try
					{
						if(bitMap != null && container != null)
						{
							View view = container.findViewWithTag(key);
							if(view != null && view instanceof ImageView)
							{
								((ImageView)view).setTag(mTagKey, path);
								if(animated) {
									ImageViewAnimatedChange(((ImageView)view).getContext(), (ImageView)view, bitMap);
								}
								else {
									((ImageView)view).setImageBitmap(bitMap);
								}
							}
							else
							{
								// No view carries this key any more, so the bitmap has no user and
								// is freed.
								bitMap.recycle();
							}
						}
					}catch(Exception e)
					{}
				}
				public void onImageLoadFromLocal(String key, Bitmap bitMap, String path) {
					try
					{
						if(bitMap != null && container != null)
						{
							View view = container.findViewWithTag(key);
							if(view != null && view instanceof ImageView)
							{
								((ImageView)view).setTag(mTagKey, path);
								((ImageView)view).setImageBitmap(bitMap);
							}
							else
							{
								bitMap.recycle();
							}
						}
					}catch(Exception e){}
				}
				// Errors leave the placeholder set by setImage in place.
				public void onImageLoadError(String key) {
				}
			}, sampleSize, config);
		}	
	}
	
	public void loadImage(String url, String localPath, int index, OnImageLoadListener listener) {
		loadImage(null, url, localPath, index, listener, 1);
	}
	
	public void loadImage(String url, String localPath, int index, OnImageLoadListener listener, int sampleSize) {
		loadImage(null, url, localPath, index, listener, sampleSize);
	}

	public void loadImage(String limitKey, String url, String localPath, int index, OnImageLoadListener listener, int sampleSize) {
		loadImage(limitKey, url, localPath, index, listener, sampleSize, null);
	}

	/**
	 * Does nothing before start() or after destory(). The request is built on the load thread
	 * after a 30 ms delay and is skipped there if an equal request is queued or the same url+index
	 * is running.
	 */
	public void loadImage(final String limitKey, final String url, final String localPath, final int index, final OnImageLoadListener listener, final int sampleSize, final Bitmap.Config config)
	{
		if(mLoadHandler == null || mLoadQueue == null)
			return;

		mLoadHandler.postDelayed(new Runnable() {

			public void run(){
				if(mLoadQueue != null) {
					LoadInfo loadInfo = new LoadInfo(url, localPath, index, listener);
					loadInfo.limitKey = limitKey;
					loadInfo.sampleSize = sampleSize;
					loadInfo.config = config;
					if(!mLoadQueue.contains(loadInfo) &&
							(mLoadingLoadInfos == null || mLoadingLoadInfos.size() <= 0 || mLoadingLoadInfos.get(url + index) == null))
					{
						try
						{
							if(mLoadQueue.size() < mMaxLoadQueueSize)
								mLoadQueue.add(loadInfo);
							else{
								mLoadQueue.removeFirst();//remove the head
								mLoadQueue.add(loadInfo); //add tail
							}
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}, 30);
	}

	/**
	 * One pass of the loop on the load thread: it dispatches at most one request, then
	 * reschedules. The head is dropped when it lies outside its window; when five or more pool
	 * threads are busy it stays queued and the next pass waits 300 ms instead of 20 ms. An empty
	 * queue is polled every 300 ms.
	 */
	private void handleLoadQueue()
	{
		try{
			if(mLoadHandler == null || mLoadQueue == null)
				return;

			boolean isTooFrequently = false;
			if(!mLocked && mLoadQueue.size() > 0)
			{
				//load
				LoadInfo loadInfo = mLoadQueue.getFirst();
				if(loadInfo != null && isInLoaderRegion(loadInfo.limitKey, loadInfo.index))
				{

					// Staying below the pool maximum of six lets execute normally find a thread
					// instead of reaching the rejection handler.
					if(mImageLoaderThreadPool != null && mImageLoaderThreadPool.getActiveCount() < 5) {
						mLoadQueue.removeFirst(); //remove the head
						mImageLoaderThreadPool.execute(new LoadRunnable(loadInfo));
					}
					else {
						isTooFrequently = true;
					}
				}
				else
				{
					mLoadQueue.removeFirst(); //remove the head
				}
			}

			if(mLoadHandler != null)
			{
				if(mLoadQueue.size() > 0)
					mLoadHandler.postDelayed(loadJob, isTooFrequently ? kDefaultJobInterval : 20);
				else
					mLoadHandler.postDelayed(loadJob, kDefaultJobInterval);
			}
		}catch(Exception e)
		{

		}
	}


	/**
	 * Returns false only for a missing info or listener, or when the read yields no bitmap, which
	 * makes the caller download; on an exception it reports an error and still returns true, so no
	 * download is attempted.
	 */
	private boolean loadLocalImage(LoadInfo info)
	{
		boolean ret = true;
		if(info == null || info.listener == null)
		{
			ret = false;
		}
		else {
			try
			{
				Bitmap bitmap = loadImageFromLocal(info.url, info.localPath, info.sampleSize, info.config);
				if(bitmap != null) {
					displayImage(info, false, bitmap);
				}
				else {
					ret = false;
				}
			}	
			catch(IOException e)
			{
				displayImage(info, true, null);
			}catch(OutOfMemoryError e)
			{
				System.gc();
				displayImage(info, true, null);
			}catch(Exception ex) {
				displayImage(info, true, null);
			}
		}
		return ret;
	}
	
	/**
	 * Posts to the main thread and re-checks the window there, since the index may have left it
	 * while the post waited. Callbacks get url+index as the key and the url, not localPath, as the
	 * path argument.
	 */
	private void displayImage(final LoadInfo info, final boolean isError, final Bitmap bitmap)
	{
		if(mDisplayHandler == null || info == null || info.listener == null)
		{
			return;
		}
		Utility.LogD(kLogTag, "display imageview:"+ "index= " + info.index + " isError  " + isError);
		mDisplayHandler.post(new Runnable() {
			
			public void run() {
				if(isInLoaderRegion(info.limitKey, info.index))
				{
					if(isError)
					{
						info.listener.onImageLoadError(info.url + info.index);
					}
					else if(info.fromWeb && bitmap != null)
					{
						info.listener.onImageLoadFromWeb(info.url + info.index, bitmap, info.url);
					}				
					else if(bitmap != null)
					{
						info.listener.onImageLoadFromLocal(info.url + info.index, bitmap, info.url);
					}
				}
			}
		});
	}

	public static Bitmap loadImageFromLocal(String url, String filePath) throws IOException 
	{
		return loadImageFromLocal(url, filePath, 1, null);
	}
	
	public static Bitmap loadImageFromLocal(String url, String filePath, int sampleSize, Bitmap.Config config) throws IOException 
	{
		// External storage is needed for the local file unless the app type is JalroNor; otherwise
		// the image is read straight from url.
		if(Utility.getAppType() == AppType.JalroNor 
				|| android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return ImageUtil.readBitmapFromLocal(filePath, sampleSize, config);
		}
		else {
			//sd卡不存，直接从web下？
			return ImageUtil.readBitmapFromWeb(url, sampleSize, config);
		}
	}
	
	public static void loadImageFromWeb(String url, String filePath) throws IOException 
	{
		ImageUtil.downloadImageFromWeb(url, filePath);
	}
	
	/**
	 * The per-key window wins when the key is non-empty and registered; otherwise the global one
	 * applies, with inclusive bounds. Example: global 10..20 and key list set to 0..5; index 3
	 * under list passes, while index 3 with no key fails.
	 */
	private boolean isInLoaderRegion(String key, int index)
	{
		int startIndex = mStartLoadLimit;
		int stopIndex = mStopLoadLimit;
		if(!Utility.stringIsEmpty(key) && mLimitDataList.containsKey(key)){
			LoadLimit limit = mLimitDataList.get(key);
			if(limit != null){
				startIndex = limit.startIndex;
				stopIndex = limit.stopIndex;
			}
		}
		return index >= startIndex && index <= stopIndex;
	}
	
	public void removeLimitData(final String key){
		mLimitDataList.remove(key);
	}
	
	public void clearLimitData(){
		mLimitDataList.clear();
	}
	
	/**
	 * Creates the key's window or updates it in place; unlike the global setter it accepts start >
	 * stop, which then admits no index.
	 */
	public void setLoadLimit(final String key, final int startIndex, final int stopIndex){
		LoadLimit limit = mLimitDataList.get(key);
		if(limit == null){
			limit = new LoadLimit();
			mLimitDataList.put(key, limit);
		}
		limit.startIndex = startIndex;
		limit.stopIndex = stopIndex;
	}
	
	public interface OnImageLoadListener 
	{
		public void onImageLoadFromLocal(String url, Bitmap bitmap, String localPath);

		public void onImageLoadFromWeb(String url, Bitmap bitmap, String localPath);

		public void onImageLoadError(String url);
	}
	
}
