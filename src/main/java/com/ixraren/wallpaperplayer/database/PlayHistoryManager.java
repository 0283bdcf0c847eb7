/*
 * Gives the app one shared entry point to play history: a lazily created singleton wraps a
 * PlayHistoryFactory. Its save, load, query and delete calls are synchronized on the instance.
 * save stores the package, config and status under a URL, and load returns that status and merges
 * the stored config into the caller's config. dump passes every stored record to a Dumpper.
 */
package com.ixraren.wallpaperplayer.database;

import android.content.Context;

import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

public class PlayHistoryManager
         implements
            Dumpable
{
	private static final String TAG = PlayHistoryManager.class.getSimpleName();

	private PlayHistoryFactory mFactory;

	private static PlayHistoryManager sInstance;

	public static synchronized PlayHistoryManager getInstance(Context context)
	{
		// The first context passed creates the instance, and contexts passed on later calls are
		// ignored.
		if(sInstance==null)
		{
			sInstance = new PlayHistoryManager(context);
		}
		return sInstance;
	}

	PlayHistoryManager(Context context)
	{
		mFactory = new PlayHistoryFactory(context);
	}


	public synchronized void save(String url, PlayPackage pack, PlayPackage conf, PlayStatus.ProgramStatus status)
	{
		PlayHistory playHistory = new PlayHistory();
		playHistory.mUrl = url;
		playHistory.mPackage = pack;
		playHistory.mConfig = conf;
		playHistory.mStatus = status;
		Log.d(TAG, "save: url=" + url + ", status=" + status);
		mFactory.insert(playHistory);
	}

	/**
	 * conf must be non-null whenever a stored config exists, because merge is called on it. A
	 * missing row or a failed lookup returns null.
	 */
	public synchronized PlayStatus.ProgramStatus load (String url, PlayPackage conf)
	{
		PlayHistory playHistory = null;
		try
		{
			playHistory = mFactory.getByUrl(url);
		}
		catch (Exception e)
		{
			Log.w(TAG, "load", e);
		}
		PlayStatus.ProgramStatus status = null;
		if (playHistory != null) {
			if (playHistory.mConfig != null) {
				conf.merge(playHistory.mConfig);
			}
			Log.d(TAG, "load: url=" + url + ", status=" + playHistory.mStatus);
			status = playHistory.mStatus;
		}

		return status;
	}
	public synchronized PlayHistory[] getRecords(String match, long startTime, int start, int count) {
		return mFactory.getRecords(match, startTime, start, count);
	}

	public synchronized int deleteRecords(String match, long startTime) {
		return mFactory.deleteRecords(match, startTime);
	}

	@Override
	public String toString()
	{
		return "PLAYHISTORYMANAGER";
	}

	@Override
	public void dump(Dumpper d)
	{
		// A null match, time 0 and start -1 select every row with no limit.
		PlayHistory[] histories = mFactory.getRecords(null, 0, -1, -1);
		d.dump("Histories", histories);
	}
}
