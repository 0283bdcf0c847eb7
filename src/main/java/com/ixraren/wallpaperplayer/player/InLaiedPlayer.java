/*
 * Plays one task at a time. play builds a player chosen by the task URL's prefix and replaces the
 * current one, and remove drops it. The stop, listener move and start of players are queued on
 * mStrand rather than run under the object lock that play and remove hold. mInLaiedPlayer and
 * mInLaiedTask hold the last task accepted by play and are changed only inside those synchronized
 * methods.
 */
package com.ixraren.wallpaperplayer.player;

import android.content.Context;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.Version;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.media.MediaTaskPlayer;
import com.ixraren.wallpaperplayer.tv.TvTaskPlayer;

public class InLaiedPlayer extends BasePlayer {
    private static final String TAG = InLaiedPlayer.class.getSimpleName();
    private WorkThreadPool.Strand mStrand = WorkThreadPool.allocStrand(TAG);
    private TaskPlayer mInLaiedPlayer;
    private IPlayTask mInLaiedTask;
	private TaskPlayer.PlayListener mPlayListener;

    public InLaiedPlayer(Context context, TaskPlayer.PlayListener listener) {
        super(context);
		mPlayListener = listener;
    }

	@Override
	protected synchronized ITaskPlayer play(IPlayTask task) {
		TaskPlayer player = null;
		Version.dump();
		
		String url = null;
		try {
            url = task.getUrl();
        } catch (Exception e) {
			Log.w(TAG, "addTask err in getUrl():", e);
        }
		// A task whose URL can't be read or is null is rejected, and the current player is left
		// alone.
		if (url == null) {
			return null;
		}
		Log.i(TAG, "add task: " + url);
		TaskPlayer topPlayer = mInLaiedPlayer;
		TaskPlayer newPlayer = createPlayer(task, url);
		// If creation fails, the old player stays current and null is returned.
		if (newPlayer != null) {
			mInLaiedPlayer = newPlayer;
			mInLaiedTask = task;
			switchTask(topPlayer, mInLaiedPlayer);
			player = mInLaiedPlayer;
		}
		return player;
    }

    /**
     * Queues a job that stops the old player, moves mPlayListener from the old player to the new
     * one, then starts the new one. Either player may be null; remove passes null as the new one.
     * An exception in any step is logged and skips the steps after it.
     */
    private void switchTask(final TaskPlayer oldPlayer, final TaskPlayer newPlayer) {
        mStrand.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (oldPlayer != null) {
                        Log.d(TAG, "stop task: " + oldPlayer.getUrl());
                        oldPlayer.stop();
                    }
					if (oldPlayer != null) {
						oldPlayer.removeTaskStateChangeListener(mPlayListener);
					}
					if (newPlayer != null) {
						newPlayer.addTaskStateChangeListener(mPlayListener);
					}
                    if(newPlayer != null){
                        Log.d(TAG, "start task: " + newPlayer.getUrl());
                        newPlayer.start();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "switchTask", e);
                }
            }
        });
    }

	private TaskPlayer createPlayer(IPlayTask task, String url) {
		TaskPlayer newPlayer = null;
		try {
			if (url.startsWith("null:///")) {
				newPlayer = new NullTaskPlayer(task);
			} else if (url.startsWith("input:///")) {
				newPlayer = new TvTaskPlayer(task);
			} else {
				newPlayer = new MediaTaskPlayer(task);
			}
		} catch (Exception e) {
			Log.w(TAG, "createPlayer [url =" + url + "] ",e);
		}
		return newPlayer;
	}

    @Override
    protected synchronized boolean remove(IPlayTask task) {
        Log.d(TAG, "remove task begin");
        // Only the task that play last accepted can be removed; the match is by reference.
        if (task == null || task != mInLaiedTask) {
            Log.e(TAG, "remove task: no such task");
			return false;
        }

		Log.i(TAG, "remove task: " + mInLaiedPlayer.getUrl());
		// Captured in a final local because the fields are cleared below while the job runs later.
		final TaskPlayer player = mInLaiedPlayer;
		mStrand.execute(new Runnable() {
			public void run() {
				player.remove();
			}
		});

		switchTask(mInLaiedPlayer, null);

        Log.d(TAG, "remove task end");

        mInLaiedPlayer = null;
        mInLaiedTask = null;
		return true;
    }

	@Override
	public void dump(Dumpper dumpper) {
		super.dump(dumpper);
		dumpper.dump("mInLaiedTask", mInLaiedTask);
		dumpper.dump("mInLaiedPlayer", mInLaiedPlayer);
	}
}
