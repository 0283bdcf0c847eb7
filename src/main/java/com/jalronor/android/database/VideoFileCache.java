/*
 * Caches in static lists the video files and folders read from VideoFileStore, and answers
 * extension, lookup and folder-content queries from them. The lists load lazily on first use and
 * are handed out as shallow copies, so callers can sort or filter them freely while the FileItem
 * objects stay shared with the cache. updateMediaInfo writes to both video tables and patches the
 * cached item, and refreshFolderStats recomputes folder totals from the file list, stores them and
 * marks the folders for reload.
 */
package com.jalronor.android.database;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public final class VideoFileCache {
    private static ArrayList<FileItem> folders = new ArrayList();
    private static ArrayList<FileItem> files = new ArrayList();
    /**
     * Filled on first use from VideoFileStore.getVideoFormats; an empty result is fetched again on
     * the next call.
     */
    private static TreeSet<String> cachedExtensions = new TreeSet();
    /**
     * A list reloads only when it is empty and its flag is set; after a load the flag stays false,
     * so an empty store result is not queried again until clearFiles or refreshFolderStats sets
     * the flag back.
     */
    private static boolean foldersStale = true;
    private static boolean filesStale = true;
    /**
     * Built-in extension list, created on first use by hasVideoExtension.
     */
    private static TreeSet<String> videoExtensions = null;

    /**
     * Orders files by name, ignoring case.
     */
    public static Comparator<File> nameComparator = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
             File f1 = (File)first;
             File f2 = (File)second;

            if(f1==null || f2 ==null)
                return -1;

            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };


    /**
     * Only the file list is emptied; the next getFiles call reloads it from the store.
     */
    public static void clearFiles() {
        files.clear();
        filesStale = true;
    }

    private static TreeSet<String> getCachedExtensions() {
        if (cachedExtensions.size() == 0) {
            cachedExtensions = VideoFileStore.getVideoFormats();
        }

        // Returns a copy so callers cannot alter the cached set.
        return (TreeSet) cachedExtensions.clone();
    }

    public static boolean isVideoFile(String fileName) {
        return hasVideoExtension(fileName, false);
    }

    /**
     * fromDatabase selects the stored format list; otherwise the built-in list is used, which also
     * holds audio extensions such as mp3 and wav.
     */
    public static boolean hasVideoExtension(String fileName, boolean fromDatabase) {
        boolean found = false;
        String extension = Utility.getExtension(fileName);
        if (!(extension == null || extension == "")) {
            // Lowercasing first makes clip.MKV match mkv.
            String lowerExtension = extension.toLowerCase();
            TreeSet videoFormats;
            if (fromDatabase) {
                videoFormats = getCachedExtensions();
            } else {
                // built-in list used when the stored formats are not requested
                if (videoExtensions == null) {
                    videoExtensions = new TreeSet();
                    videoExtensions.add("3gp");
                    videoExtensions.add("asf");
                    videoExtensions.add("asx");
                    videoExtensions.add("avi");
                    videoExtensions.add("f4v");
                    videoExtensions.add("flac");
                    videoExtensions.add("flv");
                    videoExtensions.add("m2t");
                    videoExtensions.add("m2ts");
                    videoExtensions.add("hlv");
                    videoExtensions.add("mid");
                    videoExtensions.add("mkv");
                    videoExtensions.add("mov");
                    videoExtensions.add("mp3");
                    videoExtensions.add("mp4");
                    videoExtensions.add("mpeg");
                    videoExtensions.add("mpg");
                    videoExtensions.add("rm");
                    videoExtensions.add("rma");
                    videoExtensions.add("rmvb");
                    videoExtensions.add("ts");
                    videoExtensions.add("vob");
                    videoExtensions.add("wav");
                    videoExtensions.add("webm");
                    videoExtensions.add("wm");
                    videoExtensions.add("wma");
                    videoExtensions.add("wmv");
                }
                videoFormats = videoExtensions;
            }
            found = videoFormats.contains(lowerExtension);
        }
        return found;
    }

    public static boolean isMediaExtension(String extension) {
        boolean found = false;
        if (!(extension == null || extension == "")) {
            // Unlike hasVideoExtension, this takes a bare extension and always checks the stored
            // formats.
            found = getCachedExtensions().contains(extension.toLowerCase());
        }
        return found;
    }

    public static boolean isMusicFile(String fileName) {
        boolean music = false;
        // Looks the file up in the store on each call rather than in the cached list; an unknown
        // file counts as not music.
        FileItem fileItem = VideoFileStore.findByFileName(fileName);
        if (fileItem != null) {
            music = fileItem.isMusic();
        }
        return music;
    }

    private static ArrayList<FileItem> getFolders() {
        if (folders.size() == 0 && foldersStale) {
            folders = VideoFileStore.getVideoFolders();
            foldersStale = false;
        }

        return (ArrayList) folders.clone();
    }

    public static ArrayList<FileItem> getFiles() {
        if (files.size() == 0 && filesStale) {
            files = VideoFileStore.getAllVideoFiles();
            filesStale = false;
        }

        return (ArrayList) files.clone();
    }

    /**
     * Case-insensitive linear search over a copy of the cached list; a null or empty path returns
     * null without loading anything.
     */
    public static FileItem findFileByPath(String targetPath) {
        if (Utility.stringIsEmpty(targetPath)) {
            return null;
        }
        ArrayList files = getFiles();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) != null && ((FileItem) files.get(i)).FilePath != null && ((FileItem) files.get(i)).FilePath.equalsIgnoreCase(targetPath)) {
                return (FileItem) files.get(i);
            }
        }
        return null;

    }

    /**
     * Keeps the files that lie in none of the cached folders, as judged by FileItem.isSubFolder,
     * so each file is tested against every folder.
     */
    public static ArrayList<FileItem> getTopLevelFiles() {
        ArrayList result = new ArrayList();
        ArrayList files = getFiles();
        ArrayList folders = getFolders();
        Iterator fileIterator = files.iterator();
        while (fileIterator.hasNext()) {
            FileItem fileItem = (FileItem) fileIterator.next();
            boolean insideFolder;
            Iterator folderIterator = folders.iterator();
            // This loop body runs only once; it resets insideFolder and then scans all folders for
            // the current file.
            while (true) {
                insideFolder = false;
                while (folderIterator.hasNext()) {
                    if (FileItem.isSubFolder(((FileItem) folderIterator.next()).FilePath, fileItem.FilePath)) {
                        insideFolder = true;
                    }
                }
                break;
            }
            if (!insideFolder) {
                result.add(fileItem);
            }
        }
        return result;
    }

    /**
     * Updates the RecentVideoFile and VideoFile rows by file name, then the cached item;
     * findFileByPath returns the shared object, so the change is visible in the cache.
     */
    public static void updateMediaInfo(String fileName, int duration, String sample, String mediaInfo) {
        LocalDatabase.executeSql("update RecentVideoFile set Duration=?, Sample=?, MediaInfo=? where FileName=?", new Object[]{Integer.valueOf(duration), sample, mediaInfo, fileName});
        LocalDatabase.executeSql("update VideoFile set Duration=?, Sample=?, MediaInfo=? where FileName=?", new Object[]{Integer.valueOf(duration), sample, mediaInfo, fileName});
        FileItem fileItem = findFileByPath(fileName);
        if (fileItem != null) {
            fileItem.Duration = duration;
            fileItem.Sample = sample;
            fileItem.MediaInfo = mediaInfo;
        }
    }

    // Recomputes duration, sample, count and size of each folder and stores the changed ones.
    public static void refreshFolderStats() {
        boolean changed = false;
        ArrayList files = getFiles();
        // Sorting the copy by name means the folder sample is taken from the first file by name
        // that has one.
        Collections.sort(files, FileItem.compareByName);
        ArrayList folders = getFolders();
        int i = 0;
        while (i < folders.size()) {
            FileItem folder = (FileItem) folders.get(i);
            if (folder != null) {
                int fileCount = 0;
                long totalSize = 0;
                String sample = null;
                // Only positive durations are added, so files with unknown durations of 0 or less
                // do not lower the total.
                int totalDuration = 0;
                for (int index = 0; index < files.size(); index++) {
                    FileItem file = (FileItem) files.get(index);
                    if (FileItem.isSubFolder(folder.FilePath, file.FilePath)) {
                        fileCount++;
                        if (file.Duration > 0) {
                            totalDuration += file.Duration;
                        }
                        totalSize += file.FileSize;
                        if (sample == null && file.Sample != null && file.Sample.length() > 0) {
                            sample = file.Sample;
                        }
                    }
                }
                // A folder is written whenever it has any duration or sample, even if those match
                // what is stored, or when its count or size differs from the cached values.
                if (totalDuration > 0 || sample != null || fileCount != folder.FileCount || totalSize != folder.FileSize) {
                    String folderPath = folder.FilePath;
                    // A database connection is opened and closed for each written folder; if it
                    // cannot be opened the write is skipped, yet changed is still set.
                    LocalDatabase localDatabase = LocalDatabase.openDefault();
                    if (localDatabase != null) {
                        localDatabase.executeNonQuery("update VideoFolder set Duration=?, Sample=?, FileCount=?, FileSize=? where FileName=?", new Object[]{Integer.valueOf(totalDuration), sample, Integer.valueOf(fileCount), Long.valueOf(totalSize), folderPath});
                        localDatabase.close();
                    }
                    changed = true;
                }
            }
            i++;
        }
        if (changed) {
            // Emptying the cached folders and setting the flag makes the next getFolders call
            // reload the stored totals.
            VideoFileCache.folders.clear();
            foldersStale = true;
        }
    }
}
