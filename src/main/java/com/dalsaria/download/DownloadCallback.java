/*
 * Declares no methods; DownloadTask only keeps a field of this type.
 */
package com.dalsaria.download;

public interface DownloadCallback {
}
