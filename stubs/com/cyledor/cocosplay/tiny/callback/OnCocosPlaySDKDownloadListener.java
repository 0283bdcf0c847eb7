package com.cyledor.cocosplay.tiny.callback;

/**
 * Stand-in for the CocosPlay game SDK's download listener: progress of fetching the SDK jar, with the
 * callbacks the host's game hall implements.
 */
public interface OnCocosPlaySDKDownloadListener
{
	void onStart(String path);

	void onProgress(int downloaded, int total);

	void onSuccess(String path);

	void onFailed(String error);

	void onCancel();
}
