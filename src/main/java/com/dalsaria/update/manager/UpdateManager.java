/*
 * Single shared entry point for downloading an update package. getInstance builds it once, with a
 * DownloadConfig whose folder name is fixed. startUpdate turns an UpdateInfo into a DownloadEntry
 * and runs a DownloadTask on a new thread. The task reports back through onProgress and
 * onDownloadFinished, which scale progress against the totalLength stored by the latest
 * startUpdate and forward results to the one UpdateListener. Set the listener before starting, or
 * early callbacks are dropped.
 */
package com.dalsaria.update.manager;

import android.content.Context;

import com.dalsaria.download.DownloadConfig;
import com.dalsaria.download.DownloadTask;
import com.dalsaria.download2.DownloadEntry;
import com.dalsaria.update.model.UpdateInfo;

/**
 * 更新管理相关类
 */

public final class UpdateManager implements DownloadTask.DownloadListener {

    private DownloadConfig cache;

    private DownloadTask downloader;

    @SuppressWarnings("FieldCanBeLocal")
    private final String dbName = "dbUpdate";
    private static UpdateManager instance;

    private Context context;

    private UpdateListener listener;

    /**
     * Expected byte count of the current download, used as the divisor in onProgress.
     */
    private int totalLength;

    private UpdateManager(Context context) {
        this.context = context;
        if (cache == null)
            cache = new DownloadConfig.Builder(this.context)
                    .setFolderName(dbName)
                    .build();
    }

    public static UpdateManager getInstance(Context mContext) {
        // The instance is built on the first call. Later calls return it and ignore their Context
        // argument.
        if (instance == null)
            instance = new UpdateManager(mContext);
        return instance;
    }

    public final void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public final boolean startUpdate(UpdateInfo updateInfo, boolean update) {
        DownloadEntry entry;
        // true downloads the differential package described by diffInfo. false downloads the full
        // package from apkUrl.
        if (update) {
            totalLength = updateInfo.diffInfo.contentLength;
            entry = new DownloadEntry(updateInfo.diffInfo.appid
                    , updateInfo.diffInfo.dbscDownurl, updateInfo.diffInfo.reurl, updateInfo.diffInfo.reurl2, updateInfo.diffInfo.md5v, totalLength);
        } else {
            totalLength = updateInfo.contentLength;
            entry = new DownloadEntry(updateInfo.appid
                    , updateInfo.apkUrl, updateInfo.reurl, updateInfo.reurl2, updateInfo.md5v, totalLength);
        }
        // Each call replaces downloader and totalLength, so progress from any earlier task is then
        // scaled by the newer size.
        downloader = new DownloadTask(entry, this, cache);
        new Thread(downloader).start();
        // Returns as soon as the thread starts, so true says nothing about whether the download
        // succeeds.
        return true;
    }

    public final DownloadConfig getCache() {
        return cache;
    }

    @SuppressWarnings("unused")
    public final void deleteFile(String path) {
        // The file is looked up through the shared DownloadConfig, and whether delete succeeded is
        // not reported.
        getInstance(context).cache.resolveFile(path, context).delete();
    }

    @Override
    public final void onProgress(int currentLength) {
        // Float division is truncated to an int: 512 of 2048 bytes gives 0.25 * 100 = 25. A zero
        // totalLength yields Integer.MAX_VALUE, or 0 when currentLength is also zero.
        int progress = (int) (((float) currentLength / (float) totalLength) * 100);
        if (listener != null)
            listener.onProgress(progress);
    }

    @Override
    public final void onDownloadFinished(DownloadEntry entry) {
        if (listener != null)
            listener.onDownloaded(entry);
    }

    public interface UpdateListener {
        void onProgress(int totalProgress);

        void onDownloaded(DownloadEntry entry);
    }
}
