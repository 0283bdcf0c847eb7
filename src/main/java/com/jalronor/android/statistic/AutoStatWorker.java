/*
 * Runs statistics jobs on a thread pool with one core thread, at most four threads and a queue
 * bounded at 3000. Jobs beyond that capacity are dropped by the empty rejection handler. Each job
 * is wrapped so a failure is printed instead of reaching the pool. init() must run before addJob,
 * and shutdown() discards pending jobs before stopping the pool.
 */
package com.jalronor.android.statistic;

import android.os.Build;

import com.belnovio.android.util.Utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//worker using thread pool
public class AutoStatWorker implements RejectedExecutionHandler {
	public static final String kLogTag = "AutoStatWorker";
	
	public static final int kCoreWorkThread = 1;
	public static final int kMaxPoolSize = 4;
	public static final int kMaxQueueSize = 3000;
	
	private BlockingQueue mWorkQueue;
	private ThreadPoolExecutor mWorkPool;
	
	//nothing need do while get a reject
	public void rejectedExecution(Runnable job, ThreadPoolExecutor pool) {
		
	}
	
	public final void init() {
		mWorkQueue = new LinkedBlockingQueue(kMaxQueueSize);
		// ThreadPoolExecutor adds threads beyond the core one only when the queue is full. Here
		// that means threads 2 to 4 start only after 3000 jobs are waiting.
		mWorkPool = new ThreadPoolExecutor(kCoreWorkThread, kMaxPoolSize, 30, TimeUnit.SECONDS, mWorkQueue) {
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
				Utility.LogD(kLogTag, "task done "  + r.hashCode());
			}
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
				Utility.LogD(kLogTag, "new task "  + t.getName() + " " + r.hashCode());
			}
		};
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Lets even the core thread exit after 30 seconds idle, so an unused pool holds no
			// threads. The call needs API level 9 or later.
			mWorkPool.allowCoreThreadTimeOut(true);
		}
		
		// Rejection happens when the queue is full and all four threads are busy, or after
		// shutdown; the job is then silently lost.
		mWorkPool.setRejectedExecutionHandler(this);
	}
	
	public void addJob(final IAutoStatJob job) {
		mWorkPool.execute(new Runnable() {
			public void run() {
				try {
					job.stat();
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public final void shutdown() {
		if(mWorkQueue != null) {
			// Clearing the queue first keeps shutdown() from running the jobs still waiting; jobs
			// already running finish.
			mWorkQueue.clear();
		}
		if(mWorkPool != null) {
			mWorkPool.shutdown();
			mWorkPool = null;
		}
	}
}
