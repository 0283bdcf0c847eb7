/*
 * Scans local video files in the background to fill in duration, thumbnail and metadata, then does
 * the same for playable downloads, through one static task and thread shared by all loaders.
 * start2 starts or resumes the scan unless the player screen is open, and stop asks it to end and
 * waits about five seconds. Each file is parsed on its own short-lived thread through the native
 * library, and the scan cancels that thread natively if it overruns. The last processed file id is
 * saved in the app settings so a later scan resumes after it; refreshFavorites is a separate
 * one-off fetch.
 */
package com.jalronor.android;

import android.app.Activity;

import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.ThumbnailExtractor;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.Downloading;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;

import java.util.ArrayList;

public final class MediaInfoLoader {
	private Activity activity;
	/**
	 * Static so every loader instance shares one task and one thread, which also lets stop be
	 * static.
	 */
	private static MediaInfoTask task = null;
	private static Thread thread = null;
	
	public MediaInfoLoader(Activity activity) {
		super();
		this.activity = activity;
	}
	
	public final void releaseActivity(){
		activity = null;
	}
	
	/**
	 * Reuses the existing task so its startId carries over, and builds a new Thread only when the
	 * old one is missing or has ended; clearing cancelled first lets a scan that is still running
	 * continue instead of starting a second.
	 */
	public final void start2(){
		PlayerActivity playerActivity = PlayerActivity.getInstance();
		// no scanning while the player is in front
		if(playerActivity!=null && !playerActivity.isFinishing()) return;
		if(task==null) task = new MediaInfoTask();
		if(thread==null || (thread!=null && !thread.isAlive())) thread = new Thread(task);
		task.cancelled = false;
		if(!thread.isAlive()) thread.start();
	}
	
	/**
	 * Sets cancelled and polls every 100 ms for up to 50 rounds, about five seconds. If the thread
	 * is still alive, the file it is on is treated as stuck: its id is saved as the resume point,
	 * its record deleted, the native thread cancelled, and startId reset to -1 so the next run
	 * reloads the saved id.
	 */
	public static void stop(){
		if(thread!=null && thread.isAlive()) {
			task.cancelled = true;
			int count = 50;
			while(thread.isAlive() && (count--)>0){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(count<=0){
				int usedId = task.startId;
				AppSettings.setConfig("config_mediainfo_startid", String.valueOf(usedId));
				VideoFileStore.deleteVideoFile(usedId);
				if(task.threadHandle>0) Anchor3JNILib.getInstance().nativeCancelThread(task.threadHandle);
				thread = null;
				task.startId = -1;
			}
		}
	}
	
	/**
	 * The fetch runs on its own thread only when last time plus interval is below the current time
	 * in seconds, e.g. last 1000 and the default interval 86400 means no fetch until after 87400;
	 * the timestamp is written only on success, so a failed load is retried on the next call.
	 */
	public final void refreshFavorites(final WebVideoContext context){
		if(context==null) return;
		Thread t = new Thread(new Runnable() {
			public void run() {
				if(AppSettings.getConfigInt("myfavorite_get_lasttime", 0)+AppSettings.getConfigInt("myfavorite_get_interval", 24*60*60) < System.currentTimeMillis()/1000 && context!=null){
					ArrayList<Integer> ids = WebVideo.getAllWebVideoIds();
					if(ids!=null && ids.size()!=0){
						context.getUpgradeAttentionAndRecentlyVideoList(ids, new WebVideoContext.OnLoadContextListener() {
							
							@Override
							public void OnLoadSuccess(Object result) {
								AppSettings.setConfig("myfavorite_get_lasttime",String.valueOf(System.currentTimeMillis()/1000));
								
							}
							
							@Override
							public void OnLoadError(int errCode, String message) {

								
							}
						},null);
					}
				}
			}
		});
		t.start();
	}
	
	public final class MediaInfoTask implements Runnable {
		/**
		 * -1 means the next run reads the resume point from the settings; any other value is kept
		 * in memory across runs.
		 */
		public int startId = -1;
		public boolean cancelled = false;
		private boolean hasNewInfo = false;
		/**
		 * Native handle of the scanning thread, captured at the start of run so stop can cancel it
		 * natively.
		 */
		public int threadHandle = 0;
		@Override
		public void run() {
			Anchor3JNILib nativeLib = Anchor3JNILib.getInstance();
			threadHandle = nativeLib.nativeGetCurrentThreadHandle();
			Anchor3JNILib.getInstance().nativeEnableThreadCancel();
			if(startId < 0) startId = AppSettings.getConfigInt("config_mediainfo_startid", 0);
			while(true) {
				long startTime = System.currentTimeMillis();
				if(cancelled==true) break;
				// A null result ends the file pass; ids of 0 or less do not move startId.
				FileItem item = VideoFileStore.findNextVideoFile(startId);
				if(item==null) break;
				if(item.Id>0) startId = item.Id;
		        MediaInfoParseTask task = new MediaInfoParseTask();
		        task.filePath = item.FilePath;
		        new Thread(task).start();
		        int count = 50; // 5秒
		        while(!task.done && (count--)>0){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		        if(task.done == false){
		        	//线程取消，删除数据库中的记录
		        	int threadHandle = task.threadHandle;
		        	Anchor3JNILib.getInstance().nativeCancelThread(threadHandle);
		        	VideoFileStore.deleteVideoFile(startId);
		        }
		        if(cancelled==true) break;
		        ThumbnailExtractor extractor = task.result;
		        // A result counts only when it produced a thumbnail, metadata or a positive
		        // duration.
		        if(extractor!=null && (extractor.thumbnailPath!=null || extractor.metadata!=null || extractor.duration>0)){
		        	hasNewInfo = true;
		        	VideoFileCache.updateMediaInfo(extractor.path, extractor.duration, extractor.thumbnailPath, extractor.metadata);
		        }
		        // Saving after each file means an interrupted scan resumes after the last
		        // processed id.
		        if(item.Id>0) AppSettings.setConfig("config_mediainfo_startid", String.valueOf(startId));
		        long time = System.currentTimeMillis() - startTime;
		        Utility.LogD("media info thread:", "get thumbnail time length: " + time);
		        // Pauses as long as the file took, in 100 ms steps rounded up, e.g. 250 ms of work
		        // gives (250+99)/100 = 3 sleeps; this keeps the scan to about half the time and
		        // the pause ends early on cancel.
		        time = (time + 99)/100;
		        while(!cancelled && time>0){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					time--;
				}
			}
			// Folder stats are refreshed once per pass rather than per file, and skipped when
			// cancelled.
			if(hasNewInfo && !cancelled) {
				VideoFileCache.refreshFolderStats();
				hasNewInfo = false;
			}
			ArrayList<Downloading> downloadings = Downloading.getDownloading();
			if(downloadings!=null){
				for(Downloading downloading : downloadings){
					if(cancelled) break;
					if(!downloading.canPlay()) continue;
					String samplePath = downloading.getSamplePath();
					// Skips a download that already has a sample unless it is DOWNLOADED with
					// duration 0, so only downloads lacking a sample or a finished one without a
					// duration are parsed.
					if(Utility.isFileExists(samplePath) && (downloading.duration!=0 || downloading.status!=Downloading.DOWNLOADSTATUS.DOWNLOADED)) continue;
					long tempTime = System.currentTimeMillis();
					MediaInfoParseTask tempTask = new MediaInfoParseTask();
					tempTask.filePath = downloading.getM3u8FilePath();
					tempTask.samplePath = samplePath;
			        new Thread(tempTask).start();
			        int tempCount = 500; // 50秒
			        // Unlike the file loop, this wait also ends as soon as cancel is set.
			        while(!tempTask.done && !cancelled && (tempCount--)>0){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			        if(tempTask.done == false){
			        	//线程取消
			        	int threadHandle = tempTask.threadHandle;
			        	Anchor3JNILib.getInstance().nativeCancelThread(threadHandle);
			        }
			        if(cancelled==true) break;
			        ThumbnailExtractor extractor = tempTask.result;
			        if(extractor!=null && (extractor.thumbnailPath!=null || extractor.metadata!=null || extractor.duration>0)){
			        	hasNewInfo = true;
			        	if(extractor.metadata!=null) {
			        		downloading.mediaInfo = extractor.metadata;
			        		Utility.LogD("Debug", "xmlInfo="+extractor.metadata);
			        	}
			        	// Only values the extractor actually produced overwrite the download's
			        	// stored ones.
			        	if(extractor.duration>0) downloading.duration = extractor.duration;
			        	Downloading.updateMediaInfo(downloading.id, downloading.mediaInfo, downloading.duration);
			        }
			        long tempTime2 = System.currentTimeMillis() - tempTime;
			        Utility.LogD("media info thread:", "get thumbnail time length: " + tempTime2);
			        tempTime2 = (tempTime2 + 99)/100;
			        while(!cancelled && tempTime2>0){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tempTime2--;
					}
				}
			}
	        // hasNewInfo was reset after the folder refresh above, so this notification fires only
	        // when a download produced new info.
	        if(hasNewInfo && !cancelled) {
	        	ObserverManager.getInstance().notify("notify_downloadvideosample_changed",  null, null);
	        	hasNewInfo = false;
			}
		}
		
		/**
		 * Runs one extraction on its own thread; done is set only after extractInfo returns, which
		 * is what the waiting loops poll. Without a sample path the app file root is passed,
		 * otherwise the sample path is.
		 */
		private final class MediaInfoParseTask implements Runnable {
			public boolean done;
			public String filePath;
			public String samplePath;
			public ThumbnailExtractor result;
			public int threadHandle = 0;
			@Override
			public void run() {
				done = false;
				Anchor3JNILib nativeLib = Anchor3JNILib.getInstance();
				threadHandle = nativeLib.nativeGetCurrentThreadHandle();
				Anchor3JNILib.getInstance().nativeEnableThreadCancel();
				ThumbnailExtractor extractor = null;
				if(Utility.stringIsEmpty(samplePath)) extractor = new ThumbnailExtractor(filePath, AppSettings.getAppFileRoot());
				else extractor = new ThumbnailExtractor(filePath, samplePath, (byte)0);
				extractor.extractInfo();
				this.result = extractor;
		        done = true;
			}
		}
	}
}
