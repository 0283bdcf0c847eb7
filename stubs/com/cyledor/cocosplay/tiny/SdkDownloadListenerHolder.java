package com.cyledor.cocosplay.tiny;

import android.content.Context;

import com.cyledor.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener;

/**
 * Stand-in for the CocosPlay game SDK's holder of the SDK download listener.
 */
final class SdkDownloadListenerHolder
{
	private static SdkDownloadListenerHolder current;
	private OnCocosPlaySDKDownloadListener listener;
	private boolean cancelled;
	private boolean downloaded;

	SdkDownloadListenerHolder(boolean downloaded)
	{
		this.downloaded = downloaded;
		current = this;
	}

	OnCocosPlaySDKDownloadListener getListener()
	{
		return listener;
	}

	void setListener(OnCocosPlaySDKDownloadListener listener)
	{
		this.listener = listener;
	}

	void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
		if (cancelled && listener != null)
		{
			listener.onCancel();
		}
	}

	void markDownloaded()
	{
		downloaded = true;
	}

	void notifyDownloadFailure(int code)
	{
		if (listener != null)
		{
			listener.onFailed(String.valueOf(code));
		}
	}

	static void notifySdkReady(Context context)
	{
		SdkDownloadListenerHolder holder = current;
		if (holder != null && holder.downloaded && !holder.cancelled && holder.listener != null)
		{
			holder.listener.onSuccess(CocosPlayTiny.getCocosPlaySDKPath());
		}
	}
}
