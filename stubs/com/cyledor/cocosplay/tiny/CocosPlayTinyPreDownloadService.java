package com.cyledor.cocosplay.tiny;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the CocosPlay game SDK's service of the same name; the SDK's work in it is not part of
 * this build, so it stops itself once started.
 */
public class CocosPlayTinyPreDownloadService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
