/*
 * Builds a play package from a local file or directory tree and, when the provider parameter
 * needload is true, adds titles and video thumbnails from the Android media store. load() walks
 * the path, makes a program for each media file and builds a PlayGroup tree whose ranges index the
 * flat program list, recording each program by absolute path. With needload it then reads titles
 * from the Files table, sends untitled files to the media scanner and waits on mProgramsByPath
 * until the scanner has connected and every scan has reported back. Video ids found there drive
 * the thumbnail pass. mScanWait is shared by these phases: it counts pending scans first and holds
 * the id being thumbnailed afterwards.
 */
package com.ixraren.player.provider;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Video;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.debug.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class LocalPlayProvider extends BasePlayProvider implements
        MediaScannerConnectionClient {
    private static final String TAG = "LocalPlayProvider";

    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler;
    private String mPath;
    /**
     * Keyed by absolute file path; this map is also the lock and monitor guarding mScanWait during
     * scanning.
     */
    private Map<String, LocalPlayProgram> mProgramsByPath = new TreeMap<String, LocalPlayProgram>();
    /**
     * Media-store ids of video programs, filled by the Files query; being a TreeMap, it is walked
     * in ascending id order for thumbnails.
     */
    private Map<Integer, LocalPlayProgram> mProgramsById = new TreeMap<Integer, LocalPlayProgram>();
    /**
     * Set to one past the highest Files id of the first media-store pass and later raised by the
     * thumbnail table; blocking thumbnail requests start above it.
     */
    private int mMaxId = 0;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * Starts at 1 so the first wait in loadFromMediaStore holds until onMediaScannerConnected
     * resets it to 0.
     */
    private int mScanWait = 1;
    /**
     * Read from the provider.needload URL parameter; false skips every media-store, scanner and
     * thumbnail step.
     */
    private boolean mNeedLoad;

    private static class LocalPlayProgram extends PlayProgram {
        /**
         * The play URL is the absolute path, the duration defaults to 15000, and sibling files
         * with the same base name and a subtitle suffix are attached as text URLs.
         */
        LocalPlayProgram(File f, String type) {
            Log.d(TAG, "LocalPlayProgram file=" + f);
            String mpath = f.getAbsolutePath();
            setProp(PROP_PLAY_URL, mpath);
            // Keeps the path up to and including the last dot, e.g. /m/a.mp4 becomes /m/a. so
            // adding srt tests /m/a.srt; with no dot the whole path is kept and each suffix is
            // appended directly.
            mpath = mpath.substring(0, mpath.lastIndexOf('.') == -1 ? mpath.length() : mpath
                    .lastIndexOf('.') + 1);
            List<String> urls = new ArrayList<String>();
            for (String suffix : sTextSuffixs) {
                File file = new File(mpath + suffix);
                if (file.isFile())
                    urls.add(file.getPath());
            }
            setProp(PROP_MINE_TYPE, type);
            setProp(PROP_DURATION, 15000);
            if (!urls.isEmpty())
                setProp(PROP_TEXT_URLS, urls.toArray(new String[urls.size()]));
        }

        /**
         * Picks the MIME type from the suffix; an unknown suffix leaves the type null and the
         * duration at 15000, while images drop to 5000.
         */
        public LocalPlayProgram(File f) {
            this(f, null);
            String fname = f.getName();
            // Suffix matching ignores case, so "MP4" is recognised as video.
            String suffix = fname.substring(fname.lastIndexOf('.') + 1)
                    .toLowerCase(Locale.US);
            if (Arrays.asList(sVideoSuffixs).contains(suffix)) {
                setProp(PROP_MINE_TYPE, "video/*");
            } else if (Arrays.asList(sAudioSuffixs).contains(suffix)) {
                setProp(PROP_MINE_TYPE, "audio/*");
            } else if (Arrays.asList(sImageSuffixs).contains(suffix)) {
                setProp(PROP_MINE_TYPE, "image/*");
                setProp(PROP_DURATION, 5000);
            }
        }

        void setThumbnail(String thumbnail) {
            setProp(PROP_IMAGE_URL, thumbnail);
        }

        public void setTitle(String title) {
            setProp(PROP_TITLE, title);
        }
    }

    /**
     * Suffixes are compared with the lowercased text after a file's last dot; no suffix appears in
     * more than one of these lists.
     */
    private static String[] sVideoSuffixs = {
            "mp4", "avi", "mkv", "ts",
            "flv", "asf", "mpeg", "mpg", "wmv", "rmvb", "rm", "ogm", "vob",
            "m2ts", "webm", "tp",
    };
    private static String[] sAudioSuffixs = {
            "mpa", "mp3", "wma", "pcm",
            "aac", "ac3", "aif", "amr", "ape", "awb", "dff", "dsf", "dts",
            "flac", "m4a", "mid", "mka", "mp1", "mp2", "ogg", "ra", "wav"
    };
    private static String[] sImageSuffixs = {
            "jpg", "gif", "bmp", "jpeg", "png"
    };
    /**
     * Subtitle files looked for beside each media file.
     */
    private static String[] sTextSuffixs = {
            "idx", "ass", "ssa", "srt", "smi", "sub", "txt"
    };

    public LocalPlayProvider(PlayTaskBox player, String url) {
        super(url);
        // A distinct value already given through a prop. URL parameter is kept; otherwise it
        // defaults to true.
        if (!mPackage.hasProp(PlayPackage.PROP_DISTINCT))
            mPackage.setProp(PlayPackage.PROP_DISTINCT, true);
        mContext = player.getContext();
        mPath = getUriPath();
        // Scanner connection is asynchronous, so load later waits for onMediaScannerConnected
        // before scanning; the handler posts to the main looper for the thumbnail watchdog.
        mNeedLoad = getProviderParam("needload", false);
        if (mNeedLoad) {
            mResolver = mContext.getContentResolver();
            mMediaScannerConnection = new MediaScannerConnection(mContext, this);
            mMediaScannerConnection.connect();
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void load() {
        Log.d(TAG, "init");
        List<PlayProgram> programs = new ArrayList<PlayProgram>();
        mPackage.setProgramList(programs);
        File file = new File(mPath);
        if (file.isDirectory()) {
            PlayGroup root = visitDir(file, programs);
            mPackage.setRootGroup(root);
            // Turns the path into a SQL LIKE pattern for everything below the directory, e.g.
            // /sdcard/Movies becomes /sdcard/Movies/%; a single file keeps its plain path for the
            // same queries.
            mPath = file.getAbsolutePath() + "/%";
        } else {
            // A single file is added even when its suffix matches none of the lists.
            LocalPlayProgram program = new LocalPlayProgram(file);
            mProgramsByPath.put(file.getAbsolutePath(), program);
            programs.add(program);
        }
        if (mNeedLoad) {
            loadFromMediaStore();
            loadThumbnail();
            // The scanner is needed only during load and is released once titles and thumbnails
            // are done.
            if (mMediaScannerConnection.isConnected())
                mMediaScannerConnection.disconnect();
        }
    }

    /**
     * Depth-first walk that appends media files to programs and returns a group spanning from the
     * list size at entry to the size after the subtree, or null when the subtree holds no media.
     * E.g. starting at size 0, a folder with two videos and a subfolder with one song gives
     * children <Direct files> 0–2 and the subfolder 2–3, and itself 0–3.
     */
    private PlayGroup visitDir(File dir, List<PlayProgram> programs) {
        PlayGroup result = null;
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, which yields no group.
        if (files != null) {
            int start = programs.size();
            int ndirs = 0;
            // Files are handled in this first loop so a directory's own files come before those of
            // its subdirectories in the list.
            for (int i = 0; i < files.length; ++i) {
                File f = files[i];
                if (f.isDirectory()) {
                    ndirs++;
                } else {
                    String fname = f.getName();
                    String suffix = fname.substring(fname.lastIndexOf('.') + 1)
                            .toLowerCase(Locale.US);
                    LocalPlayProgram program = null;
                    if (Arrays.asList(sVideoSuffixs).contains(suffix)) {
                        program = new LocalPlayProgram(f, "video/*");
                    } else if (Arrays.asList(sAudioSuffixs).contains(suffix)) {
                        program = new LocalPlayProgram(f, "audio/*");
                    } else if (Arrays.asList(sImageSuffixs).contains(suffix)) {
                        program = new LocalPlayProgram(f, "image/*");
                    }
                    if (program != null) {
                        mProgramsByPath.put(f.getAbsolutePath(), program);
                        programs.add(program);
                    }
                    // Clearing every plain file, media or not, leaves only subdirectories for the
                    // second loop.
                    files[i] = null;
                }
            }
            int end = programs.size();
            if (ndirs == 0 && end == start) {
                // empty
            } else if (ndirs == 0) {
                // A directory without subdirectories gets a group with no children.
                result = new PlayGroup(dir.getName(), start, end);
            } else {
                List<PlayGroup> children = new ArrayList<PlayGroup>();
                // Direct files get their own child group only when subdirectories exist beside
                // them.
                if (end > start)
                    children.add(new PlayGroup("<Direct files>", start, end));
                for (File child : files) {
                    if (child != null) {
                        PlayGroup group = visitDir(child, programs);
                        if (group != null)
                            children.add(group);
                    }
                }
                end = programs.size();
                // A directory whose whole subtree holds no media gets no group even if it has
                // subdirectories.
                if (end > start)
                    result = new PlayGroup(dir.getName(), start, end, children);
            }
        }
        return result;
    }

    /**
     * Runs in three steps: a first query gives titles for files already indexed, untitled files go
     * to the scanner and are awaited, then a second query reads only rows added since. It blocks
     * the calling thread until the scanner connects and until every scan completes.
     */
    void loadFromMediaStore() {
        int max_id = 0;
        // Returns one past the highest id read, e.g. rows up to id 540 give 541, so the final
        // query starts at 541 and skips rows already read.
        max_id = loadFromMediaStore(mPath, max_id);
        mMaxId = max_id;
        Log.d(TAG, "loadFromMediaStore wait onMediaScannerConnected (mScanWait == 0)");
        synchronized (mProgramsByPath) {
            // Loops until the scanner connects; an interruption is logged and waiting simply
            // continues.
            while (mScanWait > 0) {
                try {
                    mProgramsByPath.wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "loadFromMediaStore", e);
                }
            }
        }
        // Each program still without a title, meaning the first query did not find it, is sent for
        // scanning and counts as one pending callback.
        for (String path : mProgramsByPath.keySet()) {
            LocalPlayProgram program = mProgramsByPath.get(path);
            if (program.getProp(PlayProgram.PROP_TITLE) == null) {
                // The increment happens under the lock because scanner callbacks may already be
                // decrementing it.
                synchronized (mProgramsByPath) {
                    mScanWait++;
                }
                mMediaScannerConnection.scanFile(path, null);
            }
        }
        Log.d(TAG, "loadFromMediaStore wait mScanWait == 0");
        synchronized (mProgramsByPath) {
            // Waits until onScanCompleted has counted every queued scan back to 0; with nothing
            // queued it does not block.
            while (mScanWait > 0) {
                try {
                    mProgramsByPath.wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "loadFromMediaStore", e);
                }
            }
        }
        // Titles and video ids of newly scanned files come only from this pass; its returned id is
        // not kept.
        loadFromMediaStore(mPath, max_id);
    }

    /**
     * Pages through the query 128 rows at a time, each page starting one past the highest id of
     * the previous page, until a page is empty or the query fails; returns the next id to read.
     */
    int loadFromMediaStore(String path, int start) {
        int from = start;
        for (int max_id = 0; (max_id = loadFromMediaStore(path, from, 128)) != -1;
                from = max_id + 1) {
        }
        return from;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    int loadFromMediaStore(String path, int first, int limit) {
        Log.d(TAG, "loadFromMediaStore: from=" + first + ", limit=" + limit);
        int max_id = 0;
        Uri uri = Files.getContentUri("external");
        String[] props = {
                Files.FileColumns._ID, Files.FileColumns.DATA,
                Files.FileColumns.MEDIA_TYPE, Files.FileColumns.TITLE
        };
        String where = Files.FileColumns._ID + " >= ?" +
                " AND " + Files.FileColumns.DATA + " LIKE ?";
        String[] bindargs = {
                String.valueOf(first), path
        };
        // Appending LIMIT to the sort clause caps the page size.
        String order = Files.FileColumns._ID + " LIMIT " + limit;
        Cursor cursor = mResolver.query(uri, props, where, bindargs, order);
        if (cursor == null)
            max_id = -1;
        else if (cursor.getCount() == 0) {
            max_id = -1;
            cursor.close();
        } else {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(0);
                String file = cursor.getString(1);
                int type = cursor.getInt(2);
                String title = cursor.getString(3);
                Log.d(TAG, "loadFromMediaStore" +
                        " id=" + id +
                        ", type=" + type +
                        ", title=" + title +
                        ", file=" + file);
                LocalPlayProgram program = mProgramsByPath.get(file);
                // Rows for files outside this package still raise max_id so paging moves past
                // them.
                if (id > max_id)
                    max_id = id;
                if (program != null) {
                    // Only videos are indexed by id, since only they get thumbnails, while any
                    // matched file gets its title.
                    if (type == Files.FileColumns.MEDIA_TYPE_VIDEO)
                        mProgramsById.put(id, program);
                    program.setTitle(title);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return max_id;
    }

    /**
     * First maps existing mini thumbnails onto video programs, then requests the remaining ones
     * one by one while a main-looper watchdog cancels any request that stalls.
     */
    void loadThumbnail() {
        Log.d(TAG, "loadThumbnail");
        int max_id = 0;
        for (int from = 0; (max_id = loadThumbnail(from, 128)) != -1; from = max_id + 1) {
        }
        // -1 means no request is in progress yet; from here on mScanWait holds the video id being
        // requested, not a scan count.
        mScanWait = -1;
        // cancels a thumbnail request that stays on the same id for five checks
        final Runnable mCheckThumbnail = new Runnable() {
            // The watchdog runs on the main looper. If the same id stays in progress for five
            // one-second checks (about 5 s), it cancels that blocking thumbnail request. The
            // runnable reposts itself until the thumbnail pass ends.
            private int mLast = mScanWait;
            private int mCount = 0;

            @Override
            public void run() {
                int current = mScanWait;
                if (mLast < 0 || mLast != current) {
                    mCount = 0;
                } else {
                    mCount++;
                    Log.d(TAG, "loadThumbnail check id=" + mLast + ", count=" + mCount);
                    if (mCount == 5) {
                        loadThumbnailCancel(mLast);
                    }
                }
                mLast = current;
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(mCheckThumbnail, 1000);
        loadThumbnail(mMaxId + 1);
        // Once the blocking requests have returned, a main-looper task removes the watchdog so it
        // stops reposting itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mCheckThumbnail);
            }
        });
    }

    /**
     * Reads one page of mini-kind video thumbnails by thumbnail id and attaches each to the
     * program with the matching video id; returns the highest thumbnail id or -1.
     */
    int loadThumbnail(int first, int limit) {
        Log.d(TAG, "loadThumbnail: from=" + first + ", limit=" + limit);
        int max_id = 0;
        Uri uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] props = { Video.Thumbnails._ID, Video.Thumbnails.VIDEO_ID, Video.Thumbnails.DATA };
        String where = Video.Thumbnails._ID + " >= ?" +
                " AND " + Video.Thumbnails.KIND + " = " + Video.Thumbnails.MINI_KIND;
        String[] bindargs = { String.valueOf(first) };
        String order = Video.Thumbnails._ID + " LIMIT " + limit;
        Cursor cursor = mResolver.query(uri, props, where, bindargs, order);
        if (cursor == null)
            max_id = -1;
        else if (cursor.getCount() == 0) {
            max_id = -1;
            cursor.close();
        } else {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(0);
                int vid = cursor.getInt(1);
                String file = cursor.getString(2);
                LocalPlayProgram program = mProgramsById.get(vid);
                if (program != null) {
                    String path = program.getProp(PlayProgram.PROP_PLAY_URL);
                    Log.d(TAG, "loadThumbnail" +
                            " id=" + id +
                            ", vid=" + vid +
                            ", path=" + path +
                            ", file=" + file);
                    program.setThumbnail("file://" + file);
                } else {
                    Log.d(TAG, "loadThumbnail" +
                            " id=" + id +
                            ", vid=" + vid +
                            ", path=<missing>" +
                            ", file=" + file);
                }
                if (id > max_id)
                    max_id = id;
                // Raises mMaxId to the largest video id that already has a thumbnail row, so the
                // blocking pass starts above it.
                if (vid > mMaxId)
                    mMaxId = vid;
            } while (cursor.moveToNext());
            cursor.close();
        }
        return max_id;
    }

    /**
     * Walks video programs in ascending id from from, asking for each thumbnail through a query
     * URI carrying blocking=1 and orig_id; mScanWait is set to the id first so the watchdog can
     * cancel a request that hangs.
     */
    void loadThumbnail(int from) {
        Log.d(TAG, "loadThumbnail: from=" + from);
        Uri uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projs = { Video.Thumbnails.DATA };
        for (Integer id : mProgramsById.keySet()) {
            if (id < from)
                continue;
            LocalPlayProgram program = mProgramsById.get(id);
            String path = program.getProp(PlayProgram.PROP_PLAY_URL);
            Log.d(TAG, "loadThumbnail id=" + id + ", path=" + path);
            mScanWait = id;
            Uri blockingUri = uri.buildUpon().appendQueryParameter("blocking", "1")
                    .appendQueryParameter("orig_id", String.valueOf(id))
                    .appendQueryParameter("group_id",
                            String.valueOf(0)).build();
            Cursor cursor = mResolver.query(blockingUri, projs, null, null, null);
            // A null cursor or any row count other than one leaves the program without a
            // thumbnail.
            if (cursor == null || cursor.getCount() != 1) {
                Log.d(TAG, "loadThumbnail   failed!");
            } else {
                cursor.moveToFirst();
                String file = cursor.getString(0);
                Log.d(TAG, "loadThumbnail   file=" + file);
                // A returned path with no file behind it is logged but still stored.
                if (!new File(file).isFile())
                    Log.e(TAG, "loadThumbnail file not exists, file=" + file);
                program.setThumbnail("file://" + file);
            }
            if (cursor != null)
                cursor.close();
        }
    }

    protected void loadThumbnailCancel(int id) {
        Log.d(TAG, "loadThumbnailCancel id=" + id);
        long group_id = 0;
        // Group id 0 matches the group_id placed in the blocking query URI.
        Video.Thumbnails.cancelThumbnailRequest(mResolver, id, group_id);
    }

    @Override
    public void onMediaScannerConnected() {
        Log.d(TAG, "onMediaScannerConnected");
        synchronized (mProgramsByPath) {
            // Setting 0 here, rather than decrementing, ends the initial wait no matter how far
            // the counter had moved.
            mScanWait = 0;
            mProgramsByPath.notify();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d(TAG, "onScanCompleted path=" + path + ", uri=" + uri);
        synchronized (mProgramsByPath) {
            // Each finished scan lowers the pending count, and the waiting loader is woken only
            // when it reaches 0.
            if (--mScanWait == 0)
                mProgramsByPath.notify();
        }
    }

    public static class Factory extends PlayProviderFactory {
        @Override
        public PlayProvider create(PlayTaskBox player, String url) {
            return new LocalPlayProvider(player, url);
        }
    }
}
