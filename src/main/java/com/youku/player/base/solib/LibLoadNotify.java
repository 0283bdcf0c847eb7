/*
 * Forwards library download and load events to a YoukuLibLoadListener on the thread that created
 * this object. Each public on* method packs its event into a Message, with booleans as arg1 1 or 0
 * and progress as a ProgressEntity in obj. It then sends the message to mHander, whose
 * handleMessage unpacks it and calls the matching listener method. The Handler is built with no
 * explicit Looper, so the constructing thread needs a Looper, and it receives every callback.
 */
package com.youku.player.base.solib;

import android.os.Handler;
import android.os.Message;

import com.youku.player.YoukuLibLoadListener;

public class LibLoadNotify {
	public final static int MSG_ASK_FOR_DOWNLOAD = 1;
	public final static int MSG_DOWNLOAD_COMPLETE = 2;
	public final static int MSG_PROGRESS_UPDATA = 3;
	public final static int MSG_DOWNLOAD_FAILED = 4;
	public final static int MSG_DOWNLOAD_RESULT = 5;
	public final static int MSG_SOUPDATE_RESULT = 6;

	/**
	 * May be null; events are then still queued but are dropped when handled.
	 */
	private YoukuLibLoadListener mYoukuLibLoadListener;

	public LibLoadNotify(YoukuLibLoadListener listener) {
		mYoukuLibLoadListener = listener;
	}

	private final Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than the five handled here, including MSG_SOUPDATE_RESULT, fall through
			// to the base Handler.handleMessage.
			switch (msg.what) {
			case MSG_ASK_FOR_DOWNLOAD:
				if (mYoukuLibLoadListener != null) {
					mYoukuLibLoadListener.onAskForDownload(msg.arg1 == 1);
				}
				break;
			case MSG_DOWNLOAD_COMPLETE:
				if (mYoukuLibLoadListener != null) {
					mYoukuLibLoadListener.onDownloadComplete();
				}
				break;
			case MSG_PROGRESS_UPDATA:
				// The cast relies on onProgressUpdate putting a ProgressEntity in obj; a null obj
				// skips the callback.
				ProgressEntity entity = (ProgressEntity) msg.obj;
				if (mYoukuLibLoadListener != null && entity != null) {
					mYoukuLibLoadListener.onProgressUpdate(entity.downloadedSize,
							entity.totalSize);
				}
				break;
			case MSG_DOWNLOAD_FAILED:
				if (mYoukuLibLoadListener != null) {
					mYoukuLibLoadListener.onFailed();
				}
				break;
			case MSG_DOWNLOAD_RESULT:
				if (mYoukuLibLoadListener != null) {
					mYoukuLibLoadListener.onLoadResult(msg.arg1 == 1);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};

	public void onAskForDownload(boolean needSdCardSpace) {
		if (mHander != null) {
			Message msg = mHander.obtainMessage(MSG_ASK_FOR_DOWNLOAD);
			// The boolean travels as arg1, and handleMessage treats only 1 as true.
			msg.arg1 = needSdCardSpace ? 1 : 0;
			mHander.sendMessage(msg);
		}
	}

	public void onDownloadComplete() {
		if (mHander != null) {
			Message msg = mHander.obtainMessage(MSG_DOWNLOAD_COMPLETE);
			mHander.sendMessage(msg);
		}
	}

	public void onProgressUpdate(long downloadedSize, long totalSize) {
		if (mHander != null) {
			// The sizes travel in a new ProgressEntity because two longs do not fit in the int
			// fields arg1 and arg2.
			Message msg = mHander.obtainMessage(MSG_PROGRESS_UPDATA,
					new ProgressEntity(downloadedSize, totalSize));
			mHander.sendMessage(msg);
		}
	}

	public void onFailed() {
		if (mHander != null) {
			Message msg = mHander.obtainMessage(MSG_DOWNLOAD_FAILED);
			mHander.sendMessage(msg);
		}
	}

	public void onLoadResult(boolean success) {
		if (mHander != null) {
			Message msg = mHander.obtainMessage(MSG_DOWNLOAD_RESULT);
			msg.arg1 = success ? 1 : 0;
			mHander.sendMessage(msg);
		}
	}

	/**
	 * Carries one progress update from onProgressUpdate to handleMessage.
	 */
	public static class ProgressEntity {
		public long downloadedSize = 0;
		public long totalSize = 0;

		public ProgressEntity(long downloadedSize, long totalSize) {
			this.downloadedSize = downloadedSize;
			this.totalSize = totalSize;
		}
	}
}
