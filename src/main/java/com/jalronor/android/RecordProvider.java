/*
 * Serves four read-only lists under the authority com.jalronor.provider.record: web video history,
 * web video favorites, VOD playlist history and VOD playlist favorites. A shared static UriMatcher
 * turns each path into a code, and both getType and query switch on that code, throwing
 * IllegalArgumentException for anything unmatched. Each query builds a fresh in-memory
 * MatrixCursor from the model classes, with the same five columns id, title, label, icon and uri
 * in every case. The uri column is a moli link whose type is 0 for playlists and 1 for videos and
 * whose value is the record id. Writes are accepted but change nothing.
 */
package com.jalronor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

public class RecordProvider extends ContentProvider {

    /**
     * Built once in the static block and shared by all instances. Only the four bare paths are
     * registered, so a path with an extra segment such as video_history/5 gets NO_MATCH and is
     * rejected.
     */
    private static UriMatcher uriMatcher;
    private static final int VIDEO_HISTORY = 1;
    private static final int VIDEO_FAVORITE = 2;
    private static final int VODPLAYLIST_HISTORY = 3;
    private static final int VODPLAYLIST_FAVORITE = 4;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.jalronor.provider.record", "video_history", VIDEO_HISTORY);
        uriMatcher.addURI("com.jalronor.provider.record", "video_favorite", VIDEO_FAVORITE);
        uriMatcher.addURI("com.jalronor.provider.record", "vodplaylist_history", VODPLAYLIST_HISTORY);
        uriMatcher.addURI("com.jalronor.provider.record", "vodplaylist_favorite", VODPLAYLIST_FAVORITE);
    }

    public RecordProvider() {
    }

    /**
     * Nothing is deleted; the result always reports zero affected rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * All four paths report a vnd.android.cursor.dir type because each returns a list of records
     * rather than a single item.
     */
    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (uriMatcher.match(uri)) {

            case VIDEO_HISTORY:
                type = "vnd.android.cursor.dir/vnd.jalronor.videohistory";
                break;

            case VIDEO_FAVORITE:
                type = "vnd.android.cursor.dir/vnd.jalronor.videofavorite";
                break;

            case VODPLAYLIST_HISTORY:
                type = "vnd.android.cursor.dir/vnd.jalronor.vodplaylisthistory";
                break;

            case VODPLAYLIST_FAVORITE:
                type = "vnd.android.cursor.dir/vnd.jalronor.vodplaylistfavorite";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Nothing is loaded here; records are read from the model classes on every query.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Projection, selection, selection arguments and sort order are all ignored: rows come back in
     * the order the model returns them, with all five columns. The result is null, not an empty
     * cursor, when the chosen list has no records.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        switch (uriMatcher.match(uri)) {

            case VIDEO_HISTORY:
                cursor = getVideoHistoryCursor();
                break;

            case VIDEO_FAVORITE:
                cursor = getVideoFavoriteCursor();
                break;

            case VODPLAYLIST_HISTORY:
                cursor = getPlayListHistoryCursor();
                break;

            case VODPLAYLIST_FAVORITE:
                cursor = getPlayListFavoriteCursor();
                break;

            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return cursor;
    }

    /**
     * Reads the playlist history and maps the playlist description into the label column and the
     * thumbnail into the icon column. It returns null when the history is null or empty.
     */
    private static MatrixCursor getPlayListHistoryCursor() {
        MatrixCursor cursor = null;
        ArrayList<WebVideoPlayList> histories = VodPlayListHistory.getAllVodPlayListHistories();
        if (histories != null && histories.size() > 0) {
            cursor = new MatrixCursor(new String[]{"id", "title", "label", "icon", "uri"});
            for (WebVideoPlayList playlist : histories) {
                String id = String.valueOf(playlist.getId());
                String title = playlist.getTitle();
                String desc = playlist.getDesc();
                String icon = playlist.getThumbnail();
                String uri = String.format("moli://moli.tv?type=%d&value=%d",
                        0, playlist.getId());
                Object[] values = new Object[]{id, title, desc, icon, uri};
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /**
     * The favorites call returns a plain Object. It is accepted only when it is an ArrayList, and
     * its elements are then read as WebVideoPlayList. Null entries are skipped, and null is
     * returned when the list is missing or empty.
     */
    private static MatrixCursor getPlayListFavoriteCursor() {
        Object obj = MyFavorite.getAllFavoriteRecords(VideoDataType.VodPlayList);
        if (obj != null && obj instanceof ArrayList<?>) {
            ArrayList<WebVideoPlayList> favorites = (ArrayList<WebVideoPlayList>)obj;
            if (favorites != null && favorites.size() > 0) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "label", "icon", "uri"});
                for (WebVideoPlayList playlist : favorites) {
                    if (playlist != null) {
                        String id = String.valueOf(playlist.getId());
                        String title = playlist.getTitle();
                        String desc = playlist.getDesc();
                        String icon = playlist.getThumbnail();
                        String uri = String.format("moli://moli.tv?type=%d&value=%d",
                                0, playlist.getId());
                        Object[] values = new Object[]{id, title, desc, icon, uri};
                        cursor.addRow(values);
                    }
                }
                return cursor;
            }
        }
        return null;
    }

    /**
     * History videos are read through their public fields: name becomes title, label stays label,
     * and icon stays icon. Null entries are skipped.
     */
    private static MatrixCursor getVideoHistoryCursor() {
        MatrixCursor cursor = null;
        ArrayList<WebVideo> histories = WebPlayHistory.getAllPlayHistories();
        if (histories != null && histories.size() > 0) {
            cursor = new MatrixCursor(new String[]{"id", "title", "label", "icon", "uri"});
            for (WebVideo video : histories) {
                if (video != null) {
                    String id = String.valueOf(video.id);
                    String title = video.name;
                    String desc = video.label;
                    String icon = video.icon;
                    String uri = String.format("moli://moli.tv?type=%d&value=%d",
                            1, video.id);
                    Object[] values = new Object[]{id, title, desc, icon, uri};
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    /**
     * Same flow as the playlist favorites but for the WebVideo data type. The result is null
     * unless a non-empty ArrayList comes back.
     */
    private static MatrixCursor getVideoFavoriteCursor() {
        Object obj = MyFavorite.getAllFavoriteRecords(VideoDataType.WebVideo);
        if (obj != null && obj instanceof ArrayList<?>) {
            ArrayList<WebVideo> favorites = (ArrayList<WebVideo>)obj;
            if (favorites != null && favorites.size() > 0) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "label", "icon", "uri"});
                for (WebVideo video : favorites) {
                    if (video != null) {
                        String id = String.valueOf(video.id);
                        String title = video.name;
                        String desc = video.label;
                        String icon = video.icon;
                        String uri = String.format("moli://moli.tv?type=%d&value=%d",
                                1, video.id);
                        Object[] values = new Object[]{id, title, desc, icon, uri};
                        cursor.addRow(values);
                    }
                }
                return cursor;
            }
        }
        return null;
    }

    /**
     * Nothing is updated; the result always reports zero affected rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
