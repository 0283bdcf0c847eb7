/*
 * Forwards every IPlayTask call unchanged to the task given at construction and returns its result
 * or exception. The wrapped task is kept in a protected field, so a subclass can override single
 * methods and still reach the original. asBinder also returns the wrapped task's binder, so over
 * IPC the wrapper looks the same as the task it holds.
 */
package com.ixraren.wallpaperplayer.player;

import android.os.IBinder;
import android.os.RemoteException;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;

/**
 * 播放任务封装类。
 */
public class PlayTaskWrapper implements IPlayTask {

    /**
     * Every method dereferences this without a check, so a wrapper built with null fails on its
     * first call.
     */
    protected IPlayTask mTask;

    public PlayTaskWrapper(IPlayTask task) {
        mTask = task;
    }

    @Override
    public IBinder asBinder() {
        // Handing back the inner binder, not a new one, keeps the wrapper transparent to the
        // remote side.
        return mTask.asBinder();
    }

    @Override
    public String getUrl() throws RemoteException {
        return mTask.getUrl();
    }

    @Override
    public PlayPackage getBasePackage() throws RemoteException {
        return mTask.getBasePackage();
    }

    @Override
    public PlayPackage getPackage() throws RemoteException {
        return mTask.getPackage();
    }

    @Override
    public PlayProgram getProgram(int index, PlayInfo request) throws RemoteException {
        return mTask.getProgram(index, request);
    }

    @Override
    public boolean cancel(int index) throws RemoteException {
        return mTask.cancel(index);
    }

    @Override
    public void onStatusChange(PlayStatus status) throws RemoteException {
        mTask.onStatusChange(status);
    }

    @Override
    public PlayStatus.DataStatus getDataStatus(int index) throws RemoteException {
        return mTask.getDataStatus(index);
    }

}
