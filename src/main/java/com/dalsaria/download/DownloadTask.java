/*
 * Downloads one file over HTTP into a local target file, resuming from a stored byte offset and
 * retrying across a primary URL and two fallback URLs. run calls doDownload repeatedly until
 * finished is set or the entry's tryTimes reaches maxTryTimes. Each pass picks a URL from
 * tryTimes, sends a GET (with a Range header when bytes already exist) and streams the body into a
 * memory-mapped region or a seeked RandomAccessFile, reporting progress to the listener. It then
 * checks the file length and optional MD5, and decides between completion, the next URL, or a
 * pause. The DownloadEntry is changed in place, so its lengths, flags, status and tryTimes are
 * shared with whoever else holds it.
 */
package com.dalsaria.download;

import android.net.Uri;
import android.text.TextUtils;

import com.dalsaria.download2.DownloadEntry;
import com.dalsaria.download2.DownloadStatus;
import com.dalsaria.storage.StorageUtils;
import com.dalsaria.update.util.DebugLog;
import com.dalsaria.update.util.DownloadErrorReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Runnable that drives one DownloadEntry to completion, pause, cancel or error.
 */
public final class DownloadTask implements Runnable {
    private DownloadEntry info;
    private File targetFile;
    private DownloadCallback callback;
    /**
     * tryTimes 0, 1 and 2 select url, reurl and reurl2; the last attempt index is maxTryTimes - 1,
     * which is 2.
     */
    private int maxTryTimes = 3;
    /**
     * Ends the run loop; set on completion, pause, cancel, final error or a NullPointerException.
     */
    private boolean finished = false;

    private final DownloadListener listener;
    private DownloadConfig config;
    private int blockIndex;
    private FileChannel fileChannel;
    InputStream inputStream;

    /**
     * The target file is derived from the primary url only, so every fallback URL writes to the
     * same file.
     */
    public DownloadTask(DownloadEntry info, DownloadListener listener, DownloadConfig config) {

        DownloadTask.this.config = config;
        DownloadTask.this.info = info;
        this.listener = listener;

        // 目标文件
        DownloadTask.this.targetFile = config.getFile(info.url);
    }

    @Override
    public void run() {

        // Stops as soon as finished is set or tryTimes reaches maxTryTimes (3).
        while (!finished && (info.tryTimes < maxTryTimes)) {
            doDownload();
        }
    }

    private void doDownload() {

        RandomAccessFile tmpAccessFile = null;

        HttpURLConnection httpCon = null;
        String downloadurl = null;
        int responseCode = 0;
        String responseMessage = "";
        BufferedInputStream bufferedInputStream = null;
        try {
            info.status = DownloadStatus.downloading;
            info.cancelled = false;
            info.paused = false;
            // A missing file makes the stored offsets stale, so they are zeroed and the request
            // goes out without a Range header.
            if (!targetFile.exists()) {
                info.progress = 0.0;
                info.currentLength = 0;
                info.totalLength = 0;
                info.status = DownloadStatus.downloading;
                targetFile = config.getFile(info.url);
            }
            DebugLog.log("trytimes" + info.tryTimes);
            // Switching to a fallback zeroes currentLength because a partial file from another
            // source cannot be resumed. Uri.encode keeps the listed URL characters and existing
            // percent escapes, encoding the rest (a space becomes %20).
            switch (info.tryTimes) {
                case 0:
                    downloadurl = Uri.encode(info.url.trim(), "@#&=*+-_.,:!?()/~'%");

                    httpCon = (HttpURLConnection) new URL(downloadurl.trim()).openConnection();
                    break;
                case 1:
                    if (!TextUtils.isEmpty(info.reurl)) {

                        downloadurl = Uri.encode(info.reurl.trim(), "@#&=*+-_.,:!?()/~'%");
                        httpCon = (HttpURLConnection) new URL(downloadurl.trim()).openConnection();
                        info.currentLength = 0;//切换备用链接时，从头开始下载
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(info.reurl2)) {

                        downloadurl = Uri.encode(info.reurl2.trim(), "@#&=*+-_.,:!?()/~'%");
                        httpCon = (HttpURLConnection) new URL(downloadurl.trim()).openConnection();
                        info.currentLength = 0;//切换备用链接时，从头开始下载
                    }
                    break;
                default:
                    downloadurl = Uri.encode(info.url.trim(), "@#&=*+-_.,:!?()/~'%");
                    httpCon = (HttpURLConnection) new URL(downloadurl.trim()).openConnection();
                    break;
            }
            // Reached when the chosen fallback URL is empty; the primary URL is used, and in that
            // case currentLength is left as it was.
            if (httpCon == null) {
                downloadurl = Uri.encode(info.url.trim(), "@#&=*+-_.,:!?()/~'%");
                httpCon = (HttpURLConnection) new URL(downloadurl.trim()).openConnection();
            }
            // Records the URL actually requested on this pass.
            info.tempUrl = downloadurl;
            blockIndex = info.currentLength - 1;
            if (info.totalLength > 0 && blockIndex >= 0) {
                if (blockIndex > info.totalLength - 1) {
                    blockIndex = 0;
                }
            } else {
                blockIndex = 0;
            }

            httpCon.setDefaultUseCaches(false);
            httpCon.setUseCaches(false);
            httpCon.setDoOutput(false);
            httpCon.setDoInput(true);
            // Redirects are not followed, so a 3xx reply lands in the non-200/206 branch and
            // counts as a failed try.
            httpCon.setInstanceFollowRedirects(false);

            httpCon.setRequestMethod("GET");
            // A timeout throws a SocketTimeoutException, an IOException, which goes through the
            // retry path in the IOException handler.
            httpCon.setConnectTimeout(5000);
            httpCon.setReadTimeout(5000);
            httpCon.setRequestProperty("Connection", "close");
            // Identity encoding keeps Content-Length equal to the bytes written to disk.
            httpCon.setRequestProperty("Accept-Encoding", "identity");
            if (info.currentLength != 0) {
                // Example: with 1000 bytes on disk this sends "bytes=1000-" and a server that
                // supports ranges replies 206 with the rest.
                httpCon.setRequestProperty("Range", "bytes=" + info.currentLength + "-");
            }
            DebugLog.log("currentLength:" + info.currentLength);
            httpCon.connect();
            responseCode = httpCon.getResponseCode();
            responseMessage = httpCon.getResponseMessage();
            DebugLog.log("responseCode:" + responseCode);
            // Runs a shell chmod 644 on the target path; a failure is only printed.
            try {
                String filePathDir = targetFile.getPath();
                String command = "chmod 644 " + filePathDir;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 检测磁盘空间（仅当文件存放在缓存目录时）
            long availableSpace = StorageUtils.getAvailableSpace(config.getFilePath());
            // The check applies only under the cache dir and needs 64 MiB plus twice
            // Content-Length: 10,000,000 bytes needs 87,108,864 free. The "space" message is
            // matched in the IOException handler.
            if (config.getFilePath().contains(config.getContext().getCacheDir().toString()) &&
                    availableSpace < (67108864/*64M*/ + (httpCon.getContentLength() * 2))) {
                throw new IOException("space");
            }
            if (responseCode == 206 || responseCode == 200) {
                if (responseCode == 302 && info.tryTimes == maxTryTimes - 1 && callback != null) {
                    // 回调接口未定义任何处理
                }

                // A 200 to a ranged request means the whole file is being sent again, so writing
                // restarts at offset 0.
                if (responseCode == 200 && info.currentLength != 0) {
                    info.currentLength = 0;
                    info.totalLength = 0;
                }
                // On a 206 resume Content-Length counts only the remaining bytes, so a total
                // stored earlier is kept.
                if (info.totalLength == 0) {
                    info.totalLength = httpCon.getContentLength();
                }
                tmpAccessFile = new RandomAccessFile(targetFile, "rw");

                fileChannel = tmpAccessFile.getChannel();
                int filesize = httpCon.getContentLength();
                // 映射
                MappedByteBuffer mappedByteBuffer = filesize < 0 ? null : fileChannel.map(FileChannel.MapMode.READ_WRITE, info.currentLength, filesize);
                if (mappedByteBuffer == null) {
                    tmpAccessFile.seek(info.currentLength);
                }


                byte[] buf = new byte[3072];
                inputStream = httpCon.getInputStream();//通过httpUrlConnection获得输入流
                bufferedInputStream = new BufferedInputStream(inputStream);//利用bufferedInputStream进行对httpUrlConnection获得的输入流进行包装
                int size = 0;
                // Reads 3 KB chunks until end of stream, checking the cancelled and paused flags
                // before each read; every chunk adds to currentLength and reports the running
                // total.
                while (!info.cancelled && !info.paused) {
                    size = bufferedInputStream.read(buf, 0, buf.length);
                    if (size == -1) {
                        break;
                    }
                    if (mappedByteBuffer != null) {
                        mappedByteBuffer.put(buf, 0, size);
                    } else {
                        tmpAccessFile.write(buf, 0, size);
                    }
                    info.currentLength += size;
                    listener.onProgress(info.currentLength);
                }

                // With an unknown length (-1), the bytes received become the total so the length
                // check below can pass.
                if (size == -1 && info.totalLength < 0) {
                    info.totalLength = info.currentLength;
                }
                // 下载完毕关闭流
                bufferedInputStream.close();
                // 文件未下载完且已暂停或取消时不做校验
                if (!(info.currentLength != info.totalLength && (info.paused || info.cancelled))) {

                    if (targetFile.length() == info.totalLength) {
                            // md5校验
                            if (!TextUtils.isEmpty(info.md5v)) {
                                // computeMd5 yields lowercase hex and equals is case-sensitive, so
                                // md5v must be lowercase to match.
                                String md5 = computeMd5(targetFile);
                                if (!md5.equals(info.md5v))
                                    DownloadErrorReporter.report(config.getContext(), info.url, responseCode, responseMessage);
                                if (md5.equals(info.md5v)) {
                                    info.progress = 100.0;
                                    info.status = DownloadStatus.completed;
                                } else if (info.tryTimes >= maxTryTimes - 1) {
                                    if (info.tryTimes == maxTryTimes - 1 && callback != null) {
                                        // 回调接口未定义任何处理
                                    }
                                    info.progress = 0.0;
                                    info.currentLength = 0;
                                    info.totalLength = 0;
                                    info.extra = "";
                                    info.status = DownloadStatus.error;
                                    finished = true;
                                } else {
                                    switchToNextUrl(info, targetFile);
                                }
                            } else {
                                info.progress = 100.0;
                                info.status = DownloadStatus.completed;
                            }
                        } else {
                            // A length mismatch discards the data and tries the next URL, or
                            // pauses on the last try; it is reported either way.
                            if (info.tryTimes < maxTryTimes - 1) {
                                switchToNextUrl(info, targetFile);
                            } else {
                                pauseAfterFailure();
                            }
                            DownloadErrorReporter.report(config.getContext(), downloadurl, responseCode, responseMessage);
                        }


                }
            } else {
                // Other status codes are reported and advance tryTimes without deleting the
                // partial file.
                DownloadErrorReporter.report(config.getContext(), downloadurl, responseCode, responseMessage);
                if (info.tryTimes < maxTryTimes - 1) {
                    finished = false;
                    info.tryTimes++;
                } else {
                    pauseAfterFailure();
                }
            }

            // Order matters: a pause with incomplete data wins over cancel, and only a completed
            // entry notifies the listener.
            if (info.paused && (info.currentLength != info.totalLength)) {
                info.status = DownloadStatus.paused;
                finished = true;
            } else if (info.cancelled) {
                info.status = DownloadStatus.cancelled;
                finished = true;
            } else if (info.status == DownloadStatus.completed) {
                listener.onDownloadFinished(info);
                finished = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (e.toString().contains("space") || e.toString().contains("No such file")) {
                if (callback != null) {
                    // 回调接口未定义任何处理
                }
                // switchToNextUrl deletes the file and increments tryTimes; the decrement cancels
                // that, so the increment below gives a net step of one.
                switchToNextUrl(info, targetFile);
                info.tryTimes--;
            }
            if (info.tryTimes < maxTryTimes - 1) {
                finished = false;
                info.tryTimes++;
            } else {
                pauseAfterFailure();
            }
        } catch (NullPointerException e) {
            // Resets the entry to waiting with tryTimes 0 and ends the loop instead of retrying.
            info.progress = 0.0;
            info.currentLength = 0;
            info.totalLength = 0;
            info.status = DownloadStatus.waiting;
            info.tryTimes = 0;
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (info.tryTimes < maxTryTimes - 1) {
                finished = false;
                // Any other failure discards the partial file and moves to the next URL, or pauses
                // on the last try.
                switchToNextUrl(info, targetFile);
            } else {
                pauseAfterFailure();
            }
        } finally {
            // 关闭资源
            try {
                if (inputStream != null)
                    inputStream.close();

                if (bufferedInputStream != null)
                    bufferedInputStream.close();

                if (tmpAccessFile != null)
                    tmpAccessFile.close();

                if (fileChannel != null)
                    fileChannel.close();
            } catch (Exception e) {
            }
            // 任务已结束时重置重试次数
            if (info != null && (info.status == DownloadStatus.paused || info.status == DownloadStatus.cancelled
                    || info.status == DownloadStatus.completed || info.status == DownloadStatus.error)) {
                // Resetting tryTimes when the task has ended means a later run starts again from
                // the primary URL.
                info.tryTimes = 0;
            }
            // Runs after every pass, including passes that will be retried.
            cleanupAfterDownload(targetFile);
        }
    }

    /**
     * Setting paused makes the final status check record paused. The finally block then resets
     * tryTimes, so resuming starts over from the primary URL.
     */
    private void pauseAfterFailure() {
        info.paused = true;
        info.status = DownloadStatus.paused;
        finished = true;
        DebugLog.log("全部失败暂停");
    }

    /**
     * Discards partial data and advances tryTimes. The status stays downloading, so the finally
     * block keeps the new count.
     */
    private static void switchToNextUrl(DownloadEntry info, File targetFile) {
        info.progress = 0.0;
        info.currentLength = 0;
        info.totalLength = 0;
        info.status = DownloadStatus.downloading;
        info.tryTimes++;
        if (targetFile.exists()) {
            info.extra = "";
            targetFile.delete();
        }
        DebugLog.log("切换下载链接：" + info.url);
    }

    /**
     * A cancel clears the counters and deletes the file, and an error deletes it. Any other status
     * stores the file's absolute path in extra, whether the file is partial or complete.
     */
    private void cleanupAfterDownload(File file) {
        if (info.status == DownloadStatus.cancelled) {

            info.progress = 0.0;
            info.currentLength = 0;
            info.totalLength = 0;

            if (file.exists()) {
                info.extra = "";
                file.delete();
            }
        } else if (info.status == DownloadStatus.error) {
            if (file.exists())
                file.delete();
        } else {
            if (file.exists())
                info.extra = file.getAbsolutePath();
        }
    }


    /**
     * Hashes the file in 10 KB chunks as two hex digits per byte (0x0a becomes "0a"). Any
     * exception returns an empty string, which then fails the comparison with a non-empty md5v.
     */
    private static String computeMd5(File f) {
        String value = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");

            FileInputStream in = new FileInputStream(f);

            int len = -1;
            byte[] buf = new byte[10240];
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            byte[] info = digest.digest();

            StringBuffer sb = new StringBuffer();
            int v;
            for (byte b : info) {
                v = (int) b & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() == 1) sb.append("0");
                sb.append(hv);
            }
            value = sb.toString();
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Both methods are called on the thread running the task: onProgress after each chunk with the
     * cumulative byte count, and onDownloadFinished once the entry completes.
     */
    public interface DownloadListener {

        /**
         * 实时更新出当前已下载的字节数
         */
        void onProgress(int currentlength);

        /**
         * 下载完成
         */
        void onDownloadFinished(DownloadEntry info);
    }
}
