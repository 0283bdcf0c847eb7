package com.ixraren.wallpaperplayer.player;

import android.os.Binder;
import android.os.IBinder;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;

public class NullPlayTask implements IPlayTask {
	
	/**
	 * Each instance gets a new Binder, so separate NullPlayTasks are distinct keys wherever tasks
	 * are tracked by asBinder().
	 */
	private IBinder mBinder = new Binder();
	private PlayPackage mPackage;

	NullPlayTask(String url){
		mPackage =  new PlayPackage(url);
	}

	NullPlayTask(){
		this("null:///");
	}

	@Override
	public IBinder asBinder() {
		return mBinder;
	}

	@Override
	public void onStatusChange(PlayStatus status) {
	}

	@Override
	public String getUrl() {
		return mPackage.getProp(PlayPackage.PROP_URL);
	}

	@Override
	public PlayPackage getBasePackage() {
		return mPackage;
	}

	@Override
	public PlayPackage getPackage() {
		return mPackage;
	}

	@Override
	public PlayProgram getProgram(int index, PlayInfo info) {
		return null;
	}

	@Override
	public boolean cancel(int index) {
		return false;
	}

	@Override
	public PlayStatus.DataStatus getDataStatus(int index) {
		return null;
	}

}
