package com.youku.player;

/**
 * Progress of a decoder library update (see SoUpdateManager): whether a download is offered, its
 * progress, completion or failure, and whether the new libraries loaded.
 */
public interface YoukuLibLoadListener {
    void onAskForDownload(boolean needSdCardSpace);

    void onDownloadComplete();

    void onProgressUpdate(long downloadedSize, long totalSize);

    void onFailed();

    void onLoadResult(boolean success);
}
