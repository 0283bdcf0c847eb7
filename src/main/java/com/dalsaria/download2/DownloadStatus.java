/*
 * States a DownloadEntry's status can hold; entries start idle.
 */
package com.dalsaria.download2;

public enum DownloadStatus {
    idle,
    waiting,
    connecting,
    downloading,
    paused,
    pauseding,
    resumed,
    cancelled,
    completed,
    error
}
