/*
 * Checks a server for a newer build of the player's native libraries, and if one exists downloads,
 * verifies, unpacks and loads it. The process reports to an optional listener at each step. The
 * flow starts in startSoUpdate, which runs loadPlayerSoHttp on a worker thread. Valid metadata is
 * kept in mPlayerSoUpdate and the listener is asked to confirm. A positive onComfirm starts a
 * LibDownloadRunnable thread, and onDownloadonComplete then checks the MD5, unzips and loads. Call
 * getInstance first, because it sets the download root. Call initSoLoadListener before
 * startSoUpdate, or no results are reported.
 */
package com.youku.player.base.solib;

import android.content.Context;

import com.youku.player.YoukuLibLoadListener;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.ZipUtil;
import com.youku.player.entity.PlayerSoUpdate;
import com.youku.player.entity.RequestResult;
import com.youku.player.manager.AppContext;
import com.youku.player.utils.SoUpdateUtils;
import com.youku.player.utils.SystemInfo;

import java.io.File;

public class SoUpdateManager implements DownloadLibComfirmListener {

    /**
     * Created lazily, and only once, inside getInstance.
     */
    private static SoUpdateManager mInstance;

    public Context mContext;

    /**
     * The app's files directory: downloads go under "sodownload" and extracted libraries under
     * "solib". It is assigned only when the singleton is first created.
     */
    private static String mLibDownloadPath;

    public static final int DOWNLOAD_SUCCESS = 100;
    public static final int DOWNLOAD_FAILED = 101;

    /**
     * Set only when a server reply passes checkSoUpdateEnable, and cleared on any other outcome.
     * The URL, zip name and expected MD5 all come from it.
     */
    private PlayerSoUpdate mPlayerSoUpdate = null;
    /**
     * Stays null until initSoLoadListener runs; every callback checks for null, so without a
     * listener the update runs without reporting anything.
     */
    public LibLoadNotify mLibloadListener;
    private static final String TAG = SoUpdateManager.class.getSimpleName();
    public static boolean isSoPrepared = false;

    /**
     * Byte counts for one download; onProgressUpdate passes downloadedSize first and totalSize
     * second.
     */
    public static class DownloadProgressEntity {
        public long totalSize;
        public long downloadedSize;

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getDownloadedSize() {
            return downloadedSize;
        }

        public void setDownloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
        }

    }

    private SoUpdateManager() {

    }

    /**
     * Synchronized so that two first calls at once still create one instance; the context and the
     * download path are set only at that first creation.
     */
    public synchronized static SoUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new SoUpdateManager();
            mInstance.mContext = AppContext.getContext();
            mLibDownloadPath = AppContext.getContext().getFilesDir().getAbsolutePath();
        }
        return mInstance;
    }

    public void initSoLoadListener(YoukuLibLoadListener soLoadNotifyListner) {
        mLibloadListener = new LibLoadNotify(soLoadNotifyListner);
    }

    private String buildAbsoluteDirPath(String dir, String name) {
        return dir + File.separator + name;
    }

    /**
     * The save path and the URL are read from mPlayerSoUpdate at this moment, so this must run
     * after the metadata is stored.
     */
    private void startDownloadlibs() {
        LG.d(TAG, "mLidDownloadPath:" + mLibDownloadPath);
        new Thread(new LibDownloadRunnable(SoUpdateManager.this, this.getSoDownloadSaveFilePath(),
                getSoDownloadURL())).start();
    }

    /**
     * A refusal reports onLoadResult(false) at once and starts no download.
     */
    private void isAgreeDownload(boolean isOK) {
        LG.d(TAG, "isAgreeDownload:" + isOK);
        if (isOK) {
            startDownloadlibs();
        } else {
            if (mLibloadListener != null) {
                mLibloadListener.onLoadResult(false);
            }
            return;
        }
    }

    public String getSoDownloadURL() {
        return mPlayerSoUpdate != null ? mPlayerSoUpdate.url : "";
    }

    public String getSoDownloadFileName() {
        return mPlayerSoUpdate != null ? (mPlayerSoUpdate.version + ".zip") : "";
    }

    /**
     * Builds <files>/sodownload/<version>.zip through FileUtil and returns "" if FileUtil gives
     * back null. checkSoMd5 and unZipFile each rebuild the path, so they reach the same file only
     * while mPlayerSoUpdate stays the same.
     */
    public String getSoDownloadSaveFilePath() {
        File saveFile = FileUtil.makeDIRAndCreateFile(buildAbsoluteDirPath(mLibDownloadPath,
                "sodownload") + File.separator
                + getSoDownloadFileName());
        return (saveFile != null) ? saveFile.getAbsolutePath() : "";
    }

    public void onProgressUpdate(DownloadProgressEntity progressEntity) {
        if (mLibloadListener != null) {
            mLibloadListener.onProgressUpdate(progressEntity.downloadedSize, progressEntity.totalSize);
        }
    }

    public void onFailed() {
        if (mLibloadListener != null) {
            mLibloadListener.onFailed();
        }
    }

    /**
     * Runs as a fixed chain: report the finished download, check the MD5, unzip, then load. The
     * first step that fails reports onLoadResult(false) and stops, so onLoadResult(true) is sent
     * only once all three libraries have loaded.
     */
    public void onDownloadonComplete() {
        boolean unZipFileReslut = false;
        LG.d(TAG, "so download completed, going to unzipfile  and loadlibrary...");
        if (mLibloadListener != null) {
            mLibloadListener.onDownloadComplete();
        }

        if (!checkSoMd5()) {
            LG.e(TAG, " checkSoMd5 no pass!");
            if (mLibloadListener != null) {
                mLibloadListener.onLoadResult(false);
            }
            return;
        }

        unZipFileReslut = unZipFile();
        LG.d(TAG, " unZipFile result : " + unZipFileReslut);
        if (!unZipFileReslut) {
            if (mLibloadListener != null) {
                mLibloadListener.onLoadResult(false);
            }
            return;
        }
        // UnsatisfiedLinkError is an Error, not an Exception, so it must be caught by name; if a
        // later load fails, the libraries loaded before it stay loaded.
        try {
            loadLibSo();
        } catch (UnsatisfiedLinkError e) {
            LG.e(TAG, "loadLibSo failed: " + e.getMessage());
            if (mLibloadListener != null) {
                mLibloadListener.onLoadResult(false);
            }
            return;
        }
        if (mLibloadListener != null) {
            mLibloadListener.onLoadResult(true);
        }
    }

    /**
     * If SoUpdateUtils gives a non-empty directory, the three libraries are loaded as absolute
     * files from it. Otherwise they are loaded by short name from the app's default native library
     * directory. In both cases a failure stops the libraries after it.
     */
    private static void loadLibSo() {
        String soLoadPath = SoUpdateUtils.getSoLoadPath();
        if (!StringUtil.isEmpty(soLoadPath)) {

            String math_codecs_path = soLoadPath + File.separator + "libmath_codecs.so";
            String smartlangdet_path = soLoadPath + File.separator + "libsmartlangdet.so";
            String stream_ghost_path = soLoadPath + File.separator + "libstream_ghost.so";

            LG.d(TAG, "soload specified path. math_codecs_path : " + math_codecs_path);
            LG.d(TAG, "soload specified path. smartlangdet_path : " + smartlangdet_path);
            LG.d(TAG, "soload specified path. stream_ghost_path : " + stream_ghost_path);

            System.load(math_codecs_path);
            System.load(smartlangdet_path);
            System.load(stream_ghost_path);
        } else {
            LG.d(TAG, "soload specified path.  package /data/data/lib default.");

            System.loadLibrary("math_codecs");
            System.loadLibrary("smartlangdet");
            System.loadLibrary("stream_ghost");

        }

    }

    /**
     * Returns false if the file's hash is empty, if there is no metadata, or if the hashes differ.
     * String.equals is case-sensitive, so the server's md5 text must match MD5Utils' format
     * exactly.
     */
    private boolean checkSoMd5() {
        boolean checkResult = false;
        File saveFile = new File(this.getSoDownloadSaveFilePath());
        String downloadFileMd5 = MD5Utils.md5sum(saveFile.getAbsolutePath());
        if (StringUtil.isEmpty(downloadFileMd5)) {
            LG.d(TAG, "checkSoMd5 downloadFileMd5 is null.");
        } else if (mPlayerSoUpdate == null) {
            LG.d(TAG, "checkSoMd5 mPlayerSoUpdate is null.");
        } else {
            if (downloadFileMd5.equals(mPlayerSoUpdate.md5)) {
                checkResult = true;
                LG.d(TAG, "downloadFileMd5 check success.");
            } else {
                checkResult = false;
                LG.d(TAG, "downloadFileMd5 check failed.");
            }
        }
        return checkResult;
    }

    /**
     * Extracts into <files>/solib/ and returns false without extracting if that folder cannot be
     * created.
     */
    public boolean unZipFile() {
        String zipFilePath = getSoDownloadSaveFilePath();
        String targetPath = buildAbsoluteDirPath(mLibDownloadPath, "solib")
                + File.separator;
        boolean createTargetDir = FileUtil.makeFolders(targetPath);
        LG.d(TAG, "zipFilePath : " + zipFilePath + " ,targetPath : " + targetPath
                + " ,createTargetDir : " + createTargetDir);
        return createTargetDir ? ZipUtil.unZipFile(zipFilePath, targetPath) : false;
    }

    /**
     * Receives the listener's answer to the download prompt sent by loadPlayerSoHttp.
     */
    @Override
    public void onComfirm(boolean isOk) {
        isAgreeDownload(isOk);
    }

    /**
     * Moves the network request off the caller's thread.
     */
    public void startSoUpdate() {
        Runnable r = new Runnable() {
            public void run() {
                loadPlayerSoHttp();
            }
        };
        ThreadTools.getInstance().startNormalThread(r, "startSoUpdate");
    }

    private void loadPlayerSoHttp() {
        PlayerSoUpdate soUpdate = null;
        try {
            RequestParam<RequestResult<PlayerSoUpdate>> request = YoukuPlayerClient.getLibVersion("2.1.0.200");
            RequestResult result = AppContext.getInstance().getPlayerClient()
                    .request(request);

            if (result.isSuccess()) {
                soUpdate = (PlayerSoUpdate) result.getResult(PlayerSoUpdate.class);
                LG.d("loadPlayerSoHttp", "loadPlayerSoHttp success.");
                if (checkSoUpdateEnable(soUpdate)) {
                    mPlayerSoUpdate = soUpdate;
                    if (mLibloadListener != null) {
                        mLibloadListener.onAskForDownload(true);
                    }
                    return;
                }
            }
            LG.d("loadPlayerSoHttp", "loadPlayerSoHttp failed.");
        } catch (Exception e) {
            LG.e("loadPlayerSoHttp", "loadPlayerSoHttp Exception:");
        }
        mPlayerSoUpdate = null;
        if (mLibloadListener != null) {
            mLibloadListener.onAskForDownload(false);
        }
    }

    /**
     * Accepts an update only if version, user_agent, url and md5 are all non-empty, user_agent
     * equals the device model exactly, and the server version is numerically greater than the
     * local one.
     */
    private boolean checkSoUpdateEnable(PlayerSoUpdate soUpdate) {
        String soUserAgent;
        String localSoVersion;
        String soDownlaodURl;
        String soMd5;
        String tmpSoUpdate;
        String tmpSoVersion;

        int iTmpSoVersion;
        int iTmpSoUpdate;

        if (soUpdate == null) {
            LG.e(TAG, "checkSoUpdateEnable soUpdate is null.");
            return false;
        }

        tmpSoVersion = soUpdate.version;
        if (StringUtil.isEmpty(tmpSoVersion)) {
            LG.e(TAG, "checkSoUpdateEnable version is null.");
            return false;
        }

        soUserAgent = soUpdate.user_agent;
        if (StringUtil.isEmpty(soUserAgent)) {
            LG.e(TAG, "checkSoUpdateEnable user_anent is null.");
            return false;
        }

        soDownlaodURl = soUpdate.url;
        if (StringUtil.isEmpty(soDownlaodURl)) {
            LG.e(TAG, "checkSoUpdateEnable url is null.");
            return false;
        }

        soMd5 = soUpdate.md5;
        if (StringUtil.isEmpty(soMd5)) {
            LG.e(TAG, "checkSoUpdateEnable md5 is null.");
            return false;
        }

        // Must match the version sent in the request made by loadPlayerSoHttp.
        localSoVersion = "2.1.0.200";
        if (!soUserAgent.equals(SystemInfo.getDeviceModel())) {
            LG.e(TAG, "checkSoUpdateEnable ua no match.");
            return false;
        }
        // compare versions as plain numbers with the dots removed
        tmpSoUpdate = tmpSoVersion.replace(".", "");
        tmpSoVersion = localSoVersion.replace(".", "");
        iTmpSoVersion = StringUtil.string2Int(tmpSoUpdate);
        iTmpSoUpdate = StringUtil.string2Int(tmpSoVersion);
        // If either parsed value is zero or negative, the update is rejected, as is an equal or
        // lower server version.
        if ((iTmpSoUpdate > 0 && iTmpSoVersion > 0 && iTmpSoVersion > iTmpSoUpdate)) {
            LG.d(TAG, "checkSoUpdateEnable tmpSoUpdate: " + tmpSoUpdate + " ,tmpSoVersion : " + tmpSoVersion
                    + " ,downlaodURl : " + soDownlaodURl);
        } else {
            LG.d(TAG, "checkSoUpdateEnable no update.");
            return false;
        }

        return true;
    }

}
