/*
 * Singleton that keeps a stack of play tasks keyed by their binders, with index 0 as the task that
 * should be playing. addTask and removeTask edit the stack and both maps under the mTaskPlayerMap
 * lock. When the top player changes, they queue on mStrand a job that stops the old player,
 * notifies listeners and starts the new one. pause pushes a shared null task that stays on top
 * through later additions until resume removes it, and a death link removes a task whose binder
 * dies.
 */
package com.ixraren.wallpaperplayer.player;

import android.os.IBinder;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.media.MediaTaskPlayer;
import com.ixraren.wallpaperplayer.tv.TvManager;
import com.ixraren.wallpaperplayer.tv.TvTaskPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayTaskManager implements Dumpable {
	private static final String TAG = PlayTaskManager.class.getSimpleName();

	private static final IPlayTask NULL_TASK = new NullPlayTask(); 

    private static PlayTaskManager sInstance = null;

	private WorkThreadPool.Strand mStrand = WorkThreadPool.allocStrand(TAG);
	private TvManager mTvManager = TvManager.getInstance(null);
	/**
	 * Index 0 is the current task. A binder appears at most once, because a known task is removed
	 * before it is re-added at 0.
	 */
	private final ArrayList<IBinder> mTaskStack = new ArrayList<>();
    private final HashMap<IBinder, TaskPlayer> mTaskPlayerMap = new HashMap<>();
    /**
     * Kept so that remove can unlink the same recipient it linked.
     */
    private final HashMap<IBinder, IBinder.DeathRecipient> mTaskDeathRecipientMap = new HashMap<>();
    /**
     * Copied to an array each time a switch is queued, so the job calls the listeners registered
     * at that moment.
     */
    private ArrayList<TaskChangeListener> mTaskChangeListeners = new ArrayList<>();
	
    public interface TaskChangeListener {
        void onTaskChange(TaskPlayer old, TaskPlayer current);
    }

    private PlayTaskManager() {
    }

    public synchronized static PlayTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayTaskManager();
        }
        return sInstance;
    }

    /**
     * Puts the task on top, either reusing the player for a known binder or creating one by URL
     * prefix and linking to the binder's death. Returns the task's player, or null if the URL
     * can't be read or the player can't be built.
     */
    public ITaskPlayer addTask(final IPlayTask task) {
        Log.d(TAG, "add task begin");
        
		String url = null;
		try {
            url = task.getUrl();
        } catch (Exception e) {
            Log.w(TAG, "addTask", e);
        }
		if (url == null) {
			return null;
		}
		Log.i(TAG, "add task: " + url);
		
        final IBinder newTask = task.asBinder();
        
        TaskPlayer newPlayer;
        TaskPlayer topPlayer = null;
        synchronized (mTaskPlayerMap) {
        	// Example: with stack [NULL, A] and new task B, NULL is lifted off, B goes in at 0 and
        	// NULL goes back on top, giving [NULL, B, A]. No switch runs, because the null player
        	// stays current.
        	boolean paused = false;
        	IBinder topTask = mTaskStack.isEmpty() ? null : mTaskStack.get(0);
        	// the null task on top means playback is paused; keep it on top
        	if (topTask == NULL_TASK.asBinder() && topTask != newTask) {
        		paused = true;
        		mTaskStack.remove(topTask);
                topTask = mTaskStack.isEmpty() ? null : mTaskStack.get(0);
            }
            // A known task moves to the top instead of getting a second player.
            if (mTaskPlayerMap.containsKey(newTask)) {
            	newPlayer = mTaskPlayerMap.get(newTask);
            	mTaskStack.remove(newTask);
            } else {
            	try {
    				if (url.startsWith("null:///")) {
    					newPlayer = new NullTaskPlayer(task);
    				} else if (url.startsWith("input:///")) {
    					newPlayer = new TvTaskPlayer(task);
    				} else {
    					newPlayer = new MediaTaskPlayer(task);
    				}
    			} catch (Exception e) {
    				Log.w(TAG, "addTask", e);
    				// Puts the null task back, so a failed add leaves the pause in force.
    				if (paused) {
    					mTaskStack.add(0, NULL_TASK.asBinder());
					}
    				return null;
    			}
    			try {
					IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
						@Override
						public void binderDied() {
							Log.e(TAG, "binderDied");
							removeTask(task);
						}
					};
					// linkToDeath throws if the binder is already dead; the task is then still
					// added, but without death cleanup.
					newTask.linkToDeath(deathRecipient, 0);
					mTaskDeathRecipientMap.put(newTask, deathRecipient);
				} catch (Exception e) {
					Log.w(TAG, "addTask", e);
				}
                mTaskPlayerMap.put(newTask, newPlayer);
            }
            
            // Looked up before the stack changes, so it is the player to stop; while paused, it is
            // the task that was under the null task.
            if (topTask != null) {
            	topPlayer = mTaskPlayerMap.get(topTask);
            }
            mTaskStack.add(0, newTask);
            if (paused) {
            	mTaskStack.add(0, NULL_TASK.asBinder());
            }
            // A displaced top whose player can't resume is dropped entirely rather than kept
            // below. Adding the null task itself never evicts.
            if (task != NULL_TASK && topTask != null && topTask != newTask && !topPlayer.canResume()) {
            	Log.i(TAG, "remove task: " + topPlayer.getUrl());
                remove(topTask);
            }

            // While paused no switch happens; the new player starts later, when resume removes the
            // null task and it becomes the top.
            if (!paused && newPlayer != topPlayer) {
                switchTask(topPlayer, newPlayer);
            }
        } 
        Log.d(TAG, "add task end");
        return newPlayer;
    }

    /**
     * Drops the task and, if that changes the top player, switches to the next task down, or to
     * none when the stack empties. Returns false for an unknown binder.
     */
    public boolean removeTask(final IPlayTask task) {
        final IBinder delTask = task.asBinder();
        
        TaskPlayer newPlayer = null;
        Log.d(TAG, "remove task begin");
        synchronized (mTaskPlayerMap) {
        	TaskPlayer tagPlayer = mTaskPlayerMap.get(delTask);
            if (tagPlayer == null) {
                Log.e(TAG, "remove task: no such task");
                return false;
            }
            
            Log.i(TAG, "remove task: " + tagPlayer.getUrl());
            // Taken before removal. If a lower task is removed, the top player is unchanged and no
            // switch is queued.
            IBinder topTask = mTaskStack.get(0);
            TaskPlayer topPlayer = mTaskPlayerMap.get(topTask);
            remove(delTask);
            if (!mTaskStack.isEmpty()) {
            	IBinder newTask = mTaskStack.get(0);
            	newPlayer = mTaskPlayerMap.get(newTask);
            }
            if (newPlayer != topPlayer) {
                switchTask(topPlayer, newPlayer);
            }
        } 
        Log.d(TAG, "remove task end");
        return true;
    }

    /**
     * The job holds the TV manager lock across stop, notify and start, and the finally block
     * unlocks it even when a step throws and skips the rest.
     */
    private void switchTask(final TaskPlayer oldPlayer, final TaskPlayer newPlayer) {
        final TaskChangeListener[] listeners = mTaskChangeListeners.toArray(new TaskChangeListener[mTaskChangeListeners.size()]);
        mStrand.execute(new Runnable() {
            @Override
            public void run() {
            	mTvManager.lock();
            	try {
            		if (oldPlayer != null) {
            			Log.d(TAG, "stop task: " + oldPlayer.getUrl());
            			oldPlayer.stop();
            		}

            		for (TaskChangeListener tcl : listeners) {
            			tcl.onTaskChange(oldPlayer, newPlayer);
            		}

            		if(newPlayer != null){
            			Log.d(TAG, "start task: " + newPlayer.getUrl());
            			newPlayer.start();
            		}
            	} catch (Exception e) {
            		Log.w(TAG, "switchTask", e);
            	}finally{
            		mTvManager.unlock();
            	}
            }
        });
    }

    /**
     * Unlinks the death recipient and drops the map and stack entries, then queues the player's
     * remove() on mStrand. Callers hold the mTaskPlayerMap lock.
     */
    private void remove(IBinder task) {
        IBinder.DeathRecipient deathRecipient = mTaskDeathRecipientMap.get(task);
        if (deathRecipient != null) {
            task.unlinkToDeath(deathRecipient, 0);
            mTaskDeathRecipientMap.remove(task);
        }
        final TaskPlayer player = mTaskPlayerMap.get(task);
        mTaskPlayerMap.remove(task);
        mTaskStack.remove(task);
		mStrand.execute(new Runnable() {
			public void run() {
				player.remove();
			}
		});
    }

	@Override
	public String toString() {
		return "PLAYTASKMANAGER";
	}

	@Override
	public void dump(Dumpper dumpper) {
		TaskPlayer.staticDump(dumpper);
		MediaTaskPlayer.staticDump(dumpper);
		dumpper.dump("mTaskStack", mTaskStack);
		dumpper.dump("mTaskPlayerMap", mTaskPlayerMap);
	}

	/**
	 * Stops the current player by putting the null task's no-op player on top. A second call while
	 * paused only re-adds the null task at the top and queues no switch.
	 */
	public void pause() {
        addTask(NULL_TASK);
    }

    /**
     * Removes the null task so that the task below it starts again; without a prior pause it
     * returns false.
     */
    public void resume() {
        removeTask(NULL_TASK);
    }

	/**
	 * While paused, this returns the null task's player.
	 */
	public TaskPlayer getCurrentTaskPlayer() {
		synchronized (mTaskPlayerMap) {
			return mTaskStack.isEmpty() ? null : mTaskPlayerMap.get(mTaskStack.get(0));
		}
	}

	public void addOnTaskChangeListener(TaskChangeListener taskChangeListener) {
		if(!mTaskChangeListeners.contains(taskChangeListener)){
			mTaskChangeListeners.add(taskChangeListener);
		}
	}

	public void removeOnTaskChangeListener(TaskChangeListener taskChangeListener) {
		mTaskChangeListeners.remove(taskChangeListener);
	}
}
