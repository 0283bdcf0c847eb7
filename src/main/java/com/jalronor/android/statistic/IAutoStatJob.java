package com.jalronor.android.statistic;

/** One job of the auto statistic: AutoStatWorker runs stat() on its pool. */
public interface IAutoStatJob {
	void stat();
}
