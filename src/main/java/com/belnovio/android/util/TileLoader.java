package com.belnovio.android.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loads the images of home-screen tiles on one worker thread, in the order asked. A tile's cached
 * image is handed over first (onImageLoaded); then the image is fetched again and, when it
 * differs from the cached one, replaces it and is handed over as onImageUpdated (as onImageLoaded
 * when there was no cached image). Callbacks run on the UI thread. isFinished() tells when
 * nothing is queued or loading, so the owner can stop() the loader.
 */
public final class TileLoader {

	public interface LoadCallback {
		void onImageLoaded(Bitmap bitmap);

		void onImageUpdated(Bitmap bitmap);
	}

	private static final class Request {
		final String url;
		final String localPath;
		final int tag;
		final LoadCallback callback;

		Request(String url, String localPath, int tag, LoadCallback callback) {
			this.url = url;
			this.localPath = localPath;
			this.tag = tag;
			this.callback = callback;
		}
	}

	private final LinkedList<Request> queue = new LinkedList<Request>();
	private Thread worker = null;
	private boolean running = false;
	private boolean busy = false;

	public synchronized void start() {
		if (worker != null)
			return;
		running = true;
		worker = new Thread(new Runnable() {
			public void run() {
				work();
			}
		}, "TileLoader");
		worker.start();
	}

	/**
	 * Drops what is still queued; an image being loaded is finished but not handed over.
	 */
	public synchronized void stop() {
		running = false;
		queue.clear();
		worker = null;
		notifyAll();
	}

	public synchronized boolean isFinished() {
		return queue.isEmpty() && !busy;
	}

	/**
	 * A newer request of the same tile for the same url takes the place of one still queued.
	 */
	public synchronized void load(String url, String localPath, int tag, LoadCallback callback) {
		if (Utility.stringIsEmpty(url) || Utility.stringIsEmpty(localPath) || callback == null)
			return;
		Iterator<Request> it = queue.iterator();
		while (it.hasNext()) {
			Request pending = it.next();
			if (pending.tag == tag && pending.url.equals(url))
				it.remove();
		}
		queue.add(new Request(url, localPath, tag, callback));
		notifyAll();
	}

	private void work() {
		while (true) {
			Request request;
			synchronized (this) {
				while (worker == Thread.currentThread() && queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (worker != Thread.currentThread())
					return;
				request = queue.removeFirst();
				busy = true;
			}
			try {
				loadTile(request);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			} finally {
				synchronized (this) {
					busy = false;
				}
			}
		}
	}

	private void loadTile(Request request) throws IOException {
		File local = new File(request.localPath);
		boolean cached = local.exists();
		if (cached)
			deliver(request, ImageUtil.readBitmapFromLocal(request.localPath), false);
		String tmpPath = request.localPath + ".tmp";
		if (!ImageUtil.downloadImageFromWeb(request.url, tmpPath))
			return;
		File tmp = new File(tmpPath);
		if (cached) {
			String oldMd5 = MD5Util.getFileMD5Checksum(local);
			if (oldMd5 != null && oldMd5.equals(MD5Util.getFileMD5Checksum(tmp))) {
				tmp.delete();
				return;
			}
		}
		Utility.RenameFile(tmpPath, request.localPath);
		deliver(request, ImageUtil.readBitmapFromLocal(request.localPath), cached);
	}

	private void deliver(final Request request, final Bitmap bitmap, final boolean updated) {
		if (bitmap == null)
			return;
		final Thread owner = Thread.currentThread();
		Utility.runInUIThread(new Runnable() {
			public void run() {
				synchronized (TileLoader.this) {
					if (!running || worker != owner)
						return;
				}
				if (updated)
					request.callback.onImageUpdated(bitmap);
				else
					request.callback.onImageLoaded(bitmap);
			}
		});
	}
}
