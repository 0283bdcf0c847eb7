/*
 * Central storage path constants and helpers. Most constants are fixed at class load from the
 * external storage directory, while the cross paths come from the cache directory of
 * AtvUtils.sContext, so that context must be set before PathUtils is first used. The getters
 * create their directory on demand. For images and logs, they first wipe the matching deprecated
 * directory tree through delAllFile on every call.
 */
package com.ixraren.epg.utils;

import android.os.Environment;

import java.io.File;

public class PathUtils {

    public static final String DOWNLOAD_DIR_91 = "/pptv/download/91/";
    public static final String ROM_SAVE_DIR = "/cache";

    /** 文件根目录 */
    public static final String cRootDirectory = Environment.getExternalStorageDirectory() + "/pptv_launcher/";
    /** 图片缓存 */
    public static final String cImageCacheDirectory = cRootDirectory + "images/";
    /** 缓存文件夹 */
    public static final String cTempDirectory = cRootDirectory + "tmp/";
    /** 更新文件夹 */
    public static final String cUpdateDirectory = cRootDirectory + "update/";
    /**
     * Evaluated during static initialization: a null AtvUtils.sContext throws here and fails class
     * loading, which makes every member of PathUtils unusable.
     */
    public static final String cCrossRootDirectory = AtvUtils.sContext.getCacheDir().getAbsolutePath();
    public static final String cCrossDirectory = cCrossRootDirectory + "/cross/";
    public static final String cCrossDataDirectory = cCrossDirectory + "/data/";
    public static final String cCrossImageDirectory = cCrossDirectory + "/images/";
    public static final String cCrossFlagDirectory = cCrossDirectory + "/finish/";

    // 外部存储根目录
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/";
    // 投放素材保存文件路径
    public static final String AD_DIR = ROOT_DIR + "";
    // 下载路径文件夹
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    /** pad 下位机保存的app目录为download/pad/，盒子为download */
    public static final String PAD_DOWNLOAD_DIR = ROOT_DIR + "download/pad/";
    @Deprecated
    public static final String APP_DOWNLOAD_DIR = ROOT_DIR + "app/";

    private static final String LOG_DIR = ROOT_DIR + ".log/";
    /** 本地检测输出文件路径 */
    public static final String CHECK_LOG_DIR = ROOT_DIR + ".checklog/";
    public static final String PLAYER_CHECK_LOG = CHECK_LOG_DIR + "player.log";
    /** 本地字幕文件路径 */
    public static final String SUBTITLE_DIR = ROOT_DIR + "subtitles/";

    /** 日志路径文件夹 pad */
    private static final String LOG_DIR_PAD = ROOT_DIR + "";

    // ************* 废弃命名 ******************//
    @Deprecated
    private static final String DEPRECATED_LOG_DIR = ROOT_DIR + "log/";
    /** 隐藏目录 */
    public static final String IMAGE_DIR = ROOT_DIR + ".image/";
    public static final String VAST_AD_DIR = ROOT_DIR + "vast_ad/";
    @Deprecated
    private static final String DEPRECATED_IMAGE_DIR = ROOT_DIR + "image/";
    // ************* 废弃命名 ******************//

    private static final String MP4_CACHE_DIR = ".cache/mp4";

    /** 在ROOT_DIR下获取mp4缓存目录，失败时返回空字符串 */
    public static String getMp4CacheDir() {
        // Resolves the relative .cache/mp4 under ROOT_DIR, for example <external
        // storage>/.cache/mp4.
        File file = new File(ROOT_DIR, MP4_CACHE_DIR);
        if (file.exists()) {
            if (file.isDirectory()) {
                return file.getAbsolutePath();
            } else if (file.isFile()) {
                if (!file.delete()) {
                    return "";
                }
            }
        }

        // Reached when nothing existed at the path or a file there was removed. mkdirs also
        // creates missing parents and returns false on failure, which gives an empty result.
        if (!file.mkdirs()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取小图存储路径
     */
    public static final String getImageDir() {
        // Removes the whole deprecated image tree on every call, not just once. The mkdirs result
        // is ignored, so the returned absolute path may name a directory that does not exist.
        delAllFile(DEPRECATED_IMAGE_DIR);
        File archiveFile = new File(IMAGE_DIR);
        if (!archiveFile.exists()) {
            archiveFile.mkdirs();
        }
        return archiveFile.getAbsolutePath();
    }

    /**
     * 获取app下log的存储路径
     */
    public static final String getAppLogPath() {
        // Follows the same pattern as getImageDir: the old log tree is deleted on each call, and
        // the returned path is not guaranteed to exist.
        delAllFile(DEPRECATED_LOG_DIR); // 删除废弃路径
        File file = new File(LOG_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath(); // 物理路径
    }

    public static final String getPadAppLogPath() {
        delAllFile(DEPRECATED_LOG_DIR); // 删除废弃路径
        // Identical to getAppLogPath except that it resolves LOG_DIR_PAD.
        File file = new File(LOG_DIR_PAD);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath(); // 物理路径
    }

    // Allows for deletion of sub folders nested within. All files and folders
    // within a given folder.
    public static void delAllFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    // Depth-first walk: files are deleted directly, each subdirectory is emptied
                    // by recursion before its own delete, and finally the directory itself goes.
                    // Deleting a holding b/c.txt and d.txt removes c.txt, then b and d.txt in
                    // listing order, then a. If list returns null, the loop throws and the catch
                    // ends the walk, leaving the rest in place; all failures are silent.
                    String[] tempList = file.list();
                    File temp = null;
                    for (String name : tempList) {
                        temp = new File(file, name);
                        if (temp.isFile()) {
                            temp.delete();
                        } else if (temp.isDirectory()) {
                            delAllFile(temp.getAbsolutePath());
                            // The recursive call already deletes temp, so this second delete
                            // usually just returns false.
                            temp.delete();
                        }
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void delAllFileExcludeThis(String path) {
        try {
            // Performs the same walk as delAllFile but keeps the top directory and removes only
            // its contents. A path naming a plain file is still deleted.
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    String[] tempList = file.list();
                    File temp = null;
                    for (String name : tempList) {
                        temp = new File(file, name);
                        if (temp.isFile()) {
                            temp.delete();
                        } else if (temp.isDirectory()) {
                            delAllFile(temp.getAbsolutePath());
                            temp.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
