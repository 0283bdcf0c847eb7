package com.jalronor.android;

/**
 * Progress and result of IndexResManager.downloadIndexRes: progress runs 0-20 for the zip and up
 * to 100 for its images; finished(true) means a newer package was installed.
 */
public interface IndexResCallback {
	void onProgress(int progress);

	void onFinished(boolean updated);

	void onFailed();
}
