package com.youku.player.base.solib;

import com.youku.player.base.logger.LG;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a decoder library zip to its save path, reporting progress, failure and completion to
 * the SoUpdateManager.
 */
class LibDownloadRunnable implements Runnable {
    private static final String TAG = "LibDownloadRunnable";
    private final SoUpdateManager manager;
    private final String savePath;
    private final String url;

    LibDownloadRunnable(SoUpdateManager manager, String savePath, String url) {
        this.manager = manager;
        this.savePath = savePath;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LG.e(TAG, "download " + url + " : " + conn.getResponseCode());
                manager.onFailed();
                return;
            }
            SoUpdateManager.DownloadProgressEntity progress = new SoUpdateManager.DownloadProgressEntity();
            progress.setTotalSize(conn.getContentLength());
            in = conn.getInputStream();
            out = new FileOutputStream(savePath);
            byte[] buf = new byte[8192];
            int n;
            long done = 0;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                progress.setDownloadedSize(done);
                manager.onProgressUpdate(progress);
            }
            out.close();
            out = null;
            manager.onDownloadonComplete();
        } catch (Exception e) {
            LG.e(TAG, "download " + url + " failed: " + e);
            manager.onFailed();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
