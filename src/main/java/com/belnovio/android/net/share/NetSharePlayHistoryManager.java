/*
 * Checks, on a background handler thread and a small worker pool, which stored network-share play
 * histories can still be reached, and collects the reachable ones. getAllPlayHistory loads the map
 * of all histories. startCheckNetSharePlayHistroy splits the entries with a positive play time
 * into already-valid ones and ones to probe, then posts handlecheckPlayHistoryQueue. That method
 * hands queued histories to the pool one at a time and reposts itself until the queue is empty;
 * checkCompleted then polls every 5 seconds until no worker is active and reports completion.
 * Workers run isValid, which probes by HTTP or Samba and appends reachable histories, and the
 * _checking flag gates every one of these stages.
 */
package com.belnovio.android.net.share;

import android.os.Handler;
import android.os.HandlerThread;

import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetSharePlayHistoryManager
{
	/**
	 * Built lazily by getInstance and set back to null by destory, so the next getInstance creates
	 * a fresh manager.
	 */
	private static NetSharePlayHistoryManager _instance = null;
	private HandlerThread mHandlerThread = null;
	private Handler mCheckHandler = null;
	private static final int kMaxPoolSize = 5;
	/**
	 * True from the start of a check until completion, stop or destroy; the queue handler, the
	 * workers and the completion poll all do nothing once it is false.
	 */
	private boolean _checking = false;
	/**
	 * Histories already marked valid at start plus those found reachable during the check;
	 * getHistories returns this same list object.
	 */
	private LockArrayList<NetSharePlayHistory> _checkedHistories = null;
	/**
	 * Histories still waiting to be probed, always taken from index 0.
	 */
	private LockArrayList<NetSharePlayHistory> _histories = null;
	/**
	 * Every known history keyed by content key; only entries with a positive play time are
	 * considered for checking.
	 */
	private ConcurrentHashMap<String, NetSharePlayHistory> _allPlayHistorys = null;
	private NetSharePlayHistoryCheckConnetedCallback _callback;
	/**
	 * When false, isValid still records reachable histories but skips onCheckConneted; every stop
	 * resets it to false.
	 */
	private boolean _canCallback = false;
	private ThreadPoolExecutor mCheckHistoryThreadPool;


	/**
	 * onCheckConneted runs on a pool thread for each reachable history, and onCheckCompleted runs
	 * on the handler thread.
	 */
	public static interface NetSharePlayHistoryCheckConnetedCallback
	{
		public void onCheckConneted(NetSharePlayHistory netSharePlayHistory);
		public void onCheckCompleted();
	}
	
	/**
	 * Double-checked creation: the second null test under the class lock keeps two racing callers
	 * from building two managers.
	 */
	static public NetSharePlayHistoryManager getInstance()
	{
		if (_instance == null) 
		{
			synchronized (NetSharePlayHistoryManager.class) 
			{
				if (_instance == null)
					_instance = new NetSharePlayHistoryManager();
			}
		}

		return _instance;
	}


	private NetSharePlayHistoryManager(){
		_checking = false;
		_checkedHistories = new LockArrayList<NetSharePlayHistory>();
		_allPlayHistorys = new ConcurrentHashMap<String, NetSharePlayHistory>();
		_histories = new LockArrayList<NetSharePlayHistory>();
		mHandlerThread = new HandlerThread("CheckPlayHistoryThread");
		mHandlerThread.start();
		mCheckHandler = new Handler(mHandlerThread.getLooper());
		// No core threads, at most 5, and idle threads end after 30 seconds; the SynchronousQueue
		// holds no tasks, so execute succeeds only when a thread can take the task at once, and
		// otherwise the overridden handler just logs it.
		mCheckHistoryThreadPool = new ThreadPoolExecutor(0, kMaxPoolSize, 30L,
			TimeUnit.SECONDS, new SynchronousQueue<Runnable>(true),
			new ThreadPoolExecutor.AbortPolicy() {
				@Override
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor executor) {
						// rejected tasks are only logged, not thrown
						Utility.LogD("Debug", "mCheckHistoryThreadPool rejectedExecution");
					}
		});
	}

	/**
	 * A null or empty result keeps the current map instead of replacing it.
	 */
	public void getAllPlayHistory(){
		ConcurrentHashMap<String, NetSharePlayHistory> histories = NetSharePlayHistory.getAllPlayHistory();
		if(histories != null && histories.size() > 0) _allPlayHistorys = histories;
	}
	
	public void setChecking(boolean checking){
		_checking = checking;
	}
	
	public void setCheckConnetedcallback(NetSharePlayHistoryCheckConnetedCallback callback){
		_callback = callback;
	}
	
	public LockArrayList<NetSharePlayHistory> getHistories(){
		return _checkedHistories;
	}
	
	public boolean isChecking()
	{
		return _checking;
	}
	
	
	class CheckNetSharePlayHistoryRunnable implements Runnable {

		public NetSharePlayHistory mPlayHistory;

		public CheckNetSharePlayHistoryRunnable(NetSharePlayHistory history) {
			mPlayHistory = history;
		}

		@Override
		public void run() {
			if(_checking && mPlayHistory != null && !Utility.stringIsEmpty(mPlayHistory.getCheckConnectedUrl())) {
				Thread currentThread = Thread.currentThread();
				String srcName = currentThread.getName();
				try {
					// Pool threads are reused, so the prefix is added only if it is not there yet,
					// to keep names from growing on each task.
					if (!srcName.startsWith("CheckNetSharePlayHistoryRunnable")) {
						currentThread.setName("CheckNetSharePlayHistoryRunnable"
								+ ":"
								+ srcName);
					}
				}catch (Exception ex){/* nothing */}
				isValid(mPlayHistory);
			}
		}
	}
	
	final Runnable checkPlayHistoryJob = new Runnable(){
		@Override
		public void run()
		{
			handlecheckPlayHistoryQueue();
		}
		
	};
	
	/**
	 * Dispatches at most one queued history per run and then reschedules itself, so the handler
	 * thread never blocks on network probes.
	 */
	private void handlecheckPlayHistoryQueue()
	{
		if (!_checking || mCheckHistoryThreadPool == null || mCheckHandler == null || _histories == null
			|| _histories.size() == 0) return;
		boolean wait = false;
		try
		{
			NetSharePlayHistory history = _histories.get(0);
			if(history != null && !history.isChecking()){
				// New work is admitted only while fewer than 4 (kMaxPoolSize - 1) workers are
				// active; with 4 active, wait becomes true and the same entry is retried after 500
				// ms.
				if(mCheckHistoryThreadPool != null && mCheckHistoryThreadPool.getActiveCount() < (kMaxPoolSize - 1)){
					_histories.remove(0);
					history.setChecking(true);
					mCheckHistoryThreadPool.execute(new CheckNetSharePlayHistoryRunnable(history));
					wait = false;
				}
				else{
					wait = true;
				}
			}else{
				// A null entry, or one already being checked, is dropped from the queue without
				// being dispatched.
				wait = false;
				_histories.remove(0);
			}
		}
		catch (Exception e){}
		
		// Once the queue is empty or checking has stopped, control passes to checkCompleted after
		// 5 s rather than looping.
		if(!_checking || mCheckHandler == null ||  _histories == null || _histories.size() == 0){
			mCheckHandler.postDelayed(checkCompleted, 5000);
		} else if(wait){
			mCheckHandler.postDelayed(checkPlayHistoryJob, 500);
		}else{
			mCheckHandler.post(checkPlayHistoryJob);
		}	
	}
	
	/**
	 * Reports completion only while checking, with a callback set and no active worker; while
	 * checking but workers are busy it polls again every 5 s, and once checking is off it stops
	 * polling without reporting.
	 */
	final Runnable checkCompleted = new Runnable()
	{
		@Override
		public void run()
		{
			NetSharePlayHistoryCheckConnetedCallback callback = _callback;
			if(_checking && callback !=null && mCheckHistoryThreadPool != null && mCheckHistoryThreadPool.getActiveCount() == 0){
				_checking = false;
				callback.onCheckCompleted();
			}else if(_checking && _callback !=null && mCheckHistoryThreadPool != null && mCheckHandler != null){
				mCheckHandler.postDelayed(checkCompleted, 5000);
			}
		}
	};
	
	public void startCheckNetSharePlayHistroy(){
		// Stopping first clears both lists and any pending handler tasks, so entries from an
		// earlier run cannot mix with this one.
		stopNetSharePlayHistoryCheck();
		if(_allPlayHistorys != null && _allPlayHistorys.size() > 0){
			// Iterates over a copy of the keys so the map can change during the loop.
			List<String> allKeys = new ArrayList<String>(_allPlayHistorys.keySet());
			for(String key : allKeys){
				if(key !=null){
					NetSharePlayHistory history = _allPlayHistorys.get(key);
					// Entries with a play time of zero or less are skipped, which includes those
					// reset by clearSharePlayHistory.
					if(history != null && history.getPlayTime() > 0){
						if(history.isCheckValid()){
							_checkedHistories.add(history);
						}else{
							_histories.add(history);
						}
					}
				}
			}
		}
		// With nothing to probe, _checking stays false, so no completion callback is ever sent.
		if(_histories != null && _histories.size() > 0){
			_checking = true;
			if(mCheckHandler != null){
				mCheckHandler.post(new Runnable(){
					@Override
					public void run(){
						handlecheckPlayHistoryQueue();
					}
				});
			}
		}
	}
	
	/**
	 * Running workers are not interrupted; they finish their probe but find _checking false and
	 * add nothing.
	 */
	public void stopNetSharePlayHistoryCheck(){
		_checking = false;
		_canCallback = false;
		if(mCheckHandler != null) mCheckHandler.removeCallbacksAndMessages(null);
		if(_checkedHistories != null && _checkedHistories.size() > 0) _checkedHistories.clear();
		if(_histories != null && _histories.size() > 0) _histories.clear();
		try
		{
			if(mCheckHistoryThreadPool != null) mCheckHistoryThreadPool.purge();
		}catch (Exception ex){/* nothing */}

	}
	
	public NetSharePlayHistory getHistory(String key){
		if(!Utility.stringIsEmpty(key) && _allPlayHistorys !=null && _allPlayHistorys.size() > 0){
			return _allPlayHistorys.get(key);
		}
		return null;
	}
	
	public void removeNetShareHistory(String key){
		if(_allPlayHistorys == null || _allPlayHistorys.size() == 0 || Utility.stringIsEmpty(key)) return;
		_allPlayHistorys.remove(key);
	}
	
	/**
	 * Marks the history valid and merges it into both the map entry and the matching checked-list
	 * entry; only a positive duration or position, a non-empty frame size and an existing sample
	 * file overwrite the old values, while play time is always copied.
	 */
	public void updateNetShareHistory(NetSharePlayHistory history){
		boolean hasUpdated = false;
		if(history == null) return;
		history.setCheckValid(true);
		if(_allPlayHistorys !=null){
			NetSharePlayHistory ph = _allPlayHistorys.get(history.getContentKey());
			if(ph == null){
				_allPlayHistorys.put(history.getContentKey(), history);
			}else{
				if(history.Duration > 0){
					ph.setDuration(history.Duration);
				}
				if(history.PlayPosition > 0){
					ph.setPlayPosition(history.PlayPosition);
				}
				if(!Utility.stringIsEmpty(history.getVideoFrameSize())){
					ph.setVideoFrameSize(history.getVideoFrameSize());
				}
				ph.setPlayTime(history.PlayTime);
				if(Utility.isFileExists(history.Sample)) ph.Sample = history.Sample;
			}
		}
		if(_checkedHistories != null && _checkedHistories.size() > 0){
			for(NetSharePlayHistory ph: _checkedHistories){
				// Matching uses NetSharePlayHistory.equals, so the first equal entry is updated in
				// place.
				if(ph != null && ph.equals(history)){
					if(history.Duration > 0){
						ph.setDuration(history.Duration);
					}
					if(history.PlayPosition > 0){
						ph.setPlayPosition(history.PlayPosition);
					}
					if(!Utility.stringIsEmpty(history.getVideoFrameSize())){
						ph.setVideoFrameSize(history.getVideoFrameSize());
					}
					ph.setPlayTime(history.PlayTime);
					if(Utility.isFileExists(history.Sample)) ph.Sample = history.Sample;
					hasUpdated = true;
					break;
				}
			}
		}
		// A history with no equal entry in the checked list is appended as a new entry.
		if(!hasUpdated){
			if(_checkedHistories != null) {
				_checkedHistories.add(history);
			}
		}
	}
	
	public static void destoryInstance(){
		if(_instance != null) _instance.destory();
	}
	
	/**
	 * Clears _instance first, then quits the handler thread and shuts the pool down, so tasks
	 * already running finish but no new ones are accepted.
	 */
	private void destory(){
		_checking = false;
		_canCallback = false;
		_instance = null;
		_callback = null;
		if(mCheckHandler != null) {
			mCheckHandler.removeCallbacksAndMessages(null);
			mCheckHandler = null;
		}
		if(mHandlerThread != null){
			mHandlerThread.quit();
			mHandlerThread = null;
		}
		if(_checkedHistories !=null && _checkedHistories.size() > 0){
			_checkedHistories.clear();
		}
		_checkedHistories = null;
		if(_histories != null && _histories.size() > 0){
			_histories.clear();
		}
		_histories = null;
		if(_allPlayHistorys !=null && _allPlayHistorys.size() > 0){
			_allPlayHistorys.clear();
		}
		_allPlayHistorys = null;
		if(mCheckHistoryThreadPool != null){
			try {
				mCheckHistoryThreadPool.purge();
				mCheckHistoryThreadPool.shutdown();
				mCheckHistoryThreadPool = null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Type 0 is probed over HTTP. Type 1 is probed over Samba only when the share's credentials
	 * are valid and checking is still on; otherwise, and for any other type, the result stays
	 * true.
	 */
	public boolean isValid(NetSharePlayHistory history){
		boolean valid = true;
		if(history != null){
			if(history.getPlayHistoryType() == 0){
				valid = HttpRequest.checkHttpConnected(history.getCheckConnectedUrl());
			}
			else if(history.getPlayHistoryType() == 1){
				String resource = history.getResource();
				int index = resource.lastIndexOf("/");
				if(index > 0) resource = resource.substring(0, index);
				if(SambaManager.isAuthValid(resource) && _checking){
					valid = SambaManager.isFileConnected(history.getCheckConnectedUrl());
				}
			}
			
			history.setCheckValid(valid);
			// Reads the fields once into locals, so the null checks and the later calls see the
			// same objects even if destory clears the fields in the meantime.
			NetSharePlayHistoryCheckConnetedCallback callback = _callback;
			LockArrayList<NetSharePlayHistory> checkedHistories = _checkedHistories;
			if(_checking && valid && callback != null && checkedHistories != null){
				checkedHistories.add(history);
				if(_canCallback) callback.onCheckConneted(history);
			}
			// Cleared last, so handlecheckPlayHistoryQueue treats the entry as busy for the whole
			// probe.
			history.setChecking(false);
		}
		
		return valid;
	}
	
	public void setCanCallback(boolean canCallback){
		_canCallback = canCallback;
	}
	
	/**
	 * Zeroes play position and play time in memory, so a later start skips these entries, then
	 * clears the stored history.
	 */
	public void clearSharePlayHistory(){
		_callback = null;
		stopNetSharePlayHistoryCheck();
		if(_allPlayHistorys != null && _allPlayHistorys.size() > 0){
			List<String> allKeys = new ArrayList<String>(_allPlayHistorys.keySet());
			for(String key : allKeys){
				if(key != null){
				NetSharePlayHistory history = _allPlayHistorys.get(key);
					if(history != null){
						history.setPlayPosition(0);
						history.setPlayTime(0L);
					}
				}
			}
		}
		NetSharePlayHistory.clearAllPlayHistory();
	}
}
