/*
 * Holds download settings and turns a URL into the local file that receives its bytes. resolveFile
 * picks the folder under external storage when storage is mounted, the folder is writable and more
 * than SDCARD_RESERVER megabytes are free. Otherwise it uses the app cache directory. In both
 * cases it creates the folder and an empty file named by StorageUtils.hashFileName of the URL.
 * Each resolution records the chosen directory in filePath, so getFilePath reflects a real
 * location only after getFile or resolveFile has run once. The Builder starts from the same
 * defaults as the field initializers and lets only the folder name be changed.
 */
package com.dalsaria.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dalsaria.storage.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 下载配置
 * 收集配置信息
 */
public final class DownloadConfig {

    /**
     * 文件保存的跟目录
     */
    private String folderName = "/DBDownload";

    /**
     * 最大下载任务数量。
     */
    private int maxDownloadTasks = 2;

    /**
     * 最大下载线程数量
     */
    private int maxDownloadThreads = 1;

    /**
     * 下载间隔时间
     */
    private int minOperateInterval = 1000;

    /**
     * 是否在开始时恢复下载
     */
    private boolean recoverDownloadWhenStart = true;

    /**
     * Directory chosen by the last resolveFile call, ending in a separator; it stays empty until
     * that call.
     */
    private String filePath = "";

    /**
     * Free-space threshold in megabytes, compared against getAvailableSpaceMb; external storage is
     * used only when free space is strictly above it.
     */
    private final int SDCARD_RESERVER = 200;
    private Context context;

    public DownloadConfig(String folderName, int maxTasks, int maxThreads, int minInterval, boolean recoverWhenStart, Context context) {

        DownloadConfig.this.folderName = folderName;
        DownloadConfig.this.maxDownloadTasks = maxTasks;
        DownloadConfig.this.maxDownloadThreads = maxThreads;
        DownloadConfig.this.minOperateInterval = minInterval;
        DownloadConfig.this.recoverDownloadWhenStart = recoverWhenStart;
        DownloadConfig.this.context = context;
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 解析URL为文件名
     *
     * @param url 下载链接
     * @return 文件名的绝对路径
     */
    public File getFile(String url) {
        return resolveFile(url, context);
    }

    /**
     * 获取下载文件的存储配置
     * 获取store的优先级：
     * 内部sd卡的DBDownload目录->报错直接放到cache里面
     */
    public File resolveFile(String url, Context context) {
        // A null argument falls back to the context given at construction, and that context is
        // then used for the cache directory.
        if (context == null)
            context = this.context;
        boolean isSdcardReady = false;
        // 判断SD卡是否准备好
        String sd = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(sd) && sd.equals(Environment.MEDIA_MOUNTED))
            isSdcardReady = true;
        String osSDFilePathDir = Environment.getExternalStorageDirectory().toString().trim() + File.separator + DownloadConfig.this.folderName;

        boolean ableWrite = (StorageUtils.canWrite(osSDFilePathDir));

        String child;
        // Example: 51200 free blocks of 4096 bytes give exactly 200 MB, which is not above the 200
        // reserve, so the cache directory is chosen. If getAvailableSpaceMb fails it returns 0,
        // and the cache is chosen too.
        if (isSdcardReady && ableWrite && (getAvailableSpaceMb() > SDCARD_RESERVER)) {
            this.filePath = osSDFilePathDir +
                    File.separator;
            child = osSDFilePathDir + File.separator;
        } else {
            String cacheFilePathDir = context.getCacheDir().toString() + File.separator;
            this.filePath = cacheFilePathDir;
            child = cacheFilePathDir;

        }
        File path = new File(child);
        // The mkdirs result is not checked; a failure only shows later, when the file is created
        // or opened.
        if (!path.exists())
            path.mkdirs();
        makeWorldWritable(path.getPath());
        String fileName = StorageUtils.hashFileName(url);

        File file = new File(child, fileName);
        // An existing file keeps its contents, so a partial download can continue into it.
        // Creation failures are only printed, and the File is returned regardless.
        try {
            if (!file.exists())
                file.createNewFile();
            makeWorldWritable(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Starts chmod go-w on the path as a separate process without waiting for it or reading its
     * exit status; only an IOException from starting it is caught and printed.
     */
    private static void makeWorldWritable(String path) {
        try {
            String command = "chmod go-w " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Free space on external storage in whole megabytes: available blocks times block size,
     * divided by 1024 twice. Any exception leaves the result at 0.
     */
    private static long getAvailableSpaceMb() {
        long availableSpace = 0;
        try {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blocSize = statfs.getBlockSize();
            availableSpace = (statfs.getAvailableBlocks() * blocSize) / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSpace;
    }

    @Override
    public String toString() {
        return "DownloadConfig{" +
                "filePathDir='" + filePath + '\'' +
                ", folderName='" + folderName + '\'' +
                ", max_download_tasks=" + maxDownloadTasks +
                ", max_download_threads=" + maxDownloadThreads +
                ", min_operate_interval=" + minOperateInterval +
                ", recoverDownloadWhenStart=" + recoverDownloadWhenStart +
                ", mContext=" + context +
                ", SDCARD_RESERVER=" + SDCARD_RESERVER +
                '}';
    }

    /**
     * Collects constructor arguments. Every value except folderName and context starts at the
     * outer class's defaults, and folderName stays null unless setFolderName is called.
     */
    public final static class Builder {
        /**
         * 文件保存的跟目录
         */
        private String folderName;
        /**
         * 最大下载任务数量。
         */
        private int maxDownloadTasks;

        /**
         * 最大下载线程数量
         */
        private int maxDownloadThreads;

        /**
         * 操作间隔时间
         */
        private int minOperateInterval;

        /**
         * 初始化时是否恢复下载(暂停/等待/异常)的任务
         */
        private boolean recoverDownloadWhenStart;

        private Context context;

        public Builder(Context context) {
            this.context = context;
            this.maxDownloadTasks = 2;
            this.maxDownloadThreads = 1;
            this.minOperateInterval = 1000;
            this.recoverDownloadWhenStart = true;

        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return Builder.this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this.folderName,
                    this.maxDownloadTasks,
                    this.maxDownloadThreads,
                    this.minOperateInterval,
                    this.recoverDownloadWhenStart,
                    this.context);
        }
    }
}
