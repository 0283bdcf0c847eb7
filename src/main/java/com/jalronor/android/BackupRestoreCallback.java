/*
 * Handles the server's reply to a restore request by replacing the local user data in webvideo.db
 * with the backed-up favorites, play histories and exercise history. RequestComplete parses the
 * JSON, clears the tables and reinserts each section through the model classes' static insert
 * methods. It then stores the WebVideo and playlist details that those entries refer to by
 * fetching them. The outcome is shown as a toast on the UI thread through the activity, and a
 * successful restore also notifies observers so that favorite and play-position views can refresh.
 * RequestError only reports failure.
 */
package com.jalronor.android;

import android.view.Gravity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class BackupRestoreCallback implements AsyncRequest {

    /**
     * Owns the loading indicator and the toast; when it is null the result is applied with no user
     * feedback.
     */
    final MRBaseActivity activity;

    BackupRestoreCallback(MRBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void RequestComplete(Object sender, Object result) {
        // Reused for both the fav_pl and the sports arrays.
        JSONArray array;
        // Becomes true only after every step below runs without throwing; any exception or missing
        // piece leaves it false and leads to the error toast.
        boolean success = false;
        if (result != null) {
            try {
                Object parsed;
                // Only a String reply that parses to a JSONObject is accepted; every other result
                // falls through to the error toast.
                if ((result instanceof String) && (parsed = JsonParser.parseJSONObject((String) result)) != null && (parsed instanceof JSONObject)) {
                    JSONObject response = (JSONObject) parsed;
                    // Without a result object nothing is deleted and the error toast is shown.
                    if (response.has("result")) {
                        JSONObject resultObject = response.getJSONObject("result");
                        // If the database cannot be opened, the local data stays as it was and
                        // success stays false.
                        LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
                        if (database != null) {
                            // Wipe local user data before restoring it from the backup
                            database.executeNonQuery("delete from VodPlayListFavorite");
                            database.executeNonQuery("delete from MyFavorite");
                            database.executeNonQuery("delete from WebPlayHistory");
                            database.executeNonQuery("delete from VodPlayListHistory");
                            database.executeNonQuery("delete from WebVideo");
                            database.executeNonQuery("delete from VodPlayList");
                            database.executeNonQuery("delete from LightExerciseHistory");
                            // The handle is closed before any reinsert, because the inserts below
                            // go through static methods on the model classes rather than through
                            // this handle.
                            database.close();
                            // Ids that restored entries refer to are kept unique with a linear
                            // contains check, so each video or playlist is fetched only once at
                            // the end; a video that appears in both fav and history is added once.
                            ArrayList videoIds = new ArrayList();
                            ArrayList playListIds = new ArrayList();
                            if (resultObject.has("fav")) {
                                JSONArray favArray = resultObject.getJSONArray("fav");
                                for (int i = 0; i < favArray.length(); i++) {
                                    JSONObject item = favArray.getJSONObject(i);
                                    // A missing or non-positive id reads as 0 and the entry is
                                    // skipped.
                                    int parseInt = JsonUtil.getJsonInt(item, UserDataSync.getIdKey(VideoDataType.WebVideo), 0);
                                    if (parseInt > 0) {
                                        if (!videoIds.contains(Integer.valueOf(parseInt))) {
                                            videoIds.add(Integer.valueOf(parseInt));
                                        }
                                        // Each restored favorite gets the restore time as its
                                        // timestamp, not a time taken from the backup.
                                        MyFavorite.insertFavorite(parseInt, System.currentTimeMillis(), VideoDataType.WebVideo, false);
                                    }
                                }
                            }
                            if (resultObject.has("fav_pl")) {
                                array = resultObject.getJSONArray("fav_pl");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    // Playlist favorites are read with the VodPlayList id key
                                    // rather than the WebVideo key, and their ids go to the
                                    // playlist list.
                                    int parseInt2 = JsonUtil.getJsonInt(item, UserDataSync.getIdKey(VideoDataType.VodPlayList), 0);
                                    if (parseInt2 > 0) {
                                        if (!playListIds.contains(Integer.valueOf(parseInt2))) {
                                            playListIds.add(Integer.valueOf(parseInt2));
                                        }
                                        MyFavorite.insertFavorite(parseInt2, System.currentTimeMillis(), VideoDataType.VodPlayList, false);
                                    }
                                }
                            }
                            if (resultObject.has("history")) {
                                JSONArray historyArray = resultObject.getJSONArray("history");
                                for (int i = 0; i < historyArray.length(); i++) {
                                    JSONObject item = historyArray.getJSONObject(i);
                                    // The history record is built from the JSON item, and its
                                    // videoId decides both whether it is kept and which video must
                                    // be fetched.
                                    WebPlayHistory webPlayHistory = new WebPlayHistory(item);
                                    if (webPlayHistory.videoId > 0) {
                                        if (!videoIds.contains(Integer.valueOf(webPlayHistory.videoId))) {
                                            videoIds.add(Integer.valueOf(webPlayHistory.videoId));
                                        }
                                        WebPlayHistory.insertHistory(webPlayHistory.videoId, webPlayHistory.url, webPlayHistory.position, webPlayHistory.duration, webPlayHistory.season, webPlayHistory.episode, webPlayHistory.episodeId, webPlayHistory.episodeTitle, webPlayHistory.episodeDesc, webPlayHistory.paidContent, false);
                                    }
                                }
                            }
                            if (resultObject.has("history_pl")) {
                                JSONArray playListHistoryArray = resultObject.getJSONArray("history_pl");
                                for (int i = 0; i < playListHistoryArray.length(); i++) {
                                    JSONObject item = playListHistoryArray.getJSONObject(i);
                                    // Playlist history ids join the same list as playlist
                                    // favorites, so each playlist is fetched once.
                                    VodPlayListHistory vodPlayListHistory = new VodPlayListHistory(item);
                                    if (vodPlayListHistory.id > 0) {
                                        if (!playListIds.contains(Integer.valueOf(vodPlayListHistory.id))) {
                                            playListIds.add(Integer.valueOf(vodPlayListHistory.id));
                                        }
                                        VodPlayListHistory.insertHistory(vodPlayListHistory.id, vodPlayListHistory.itemId, vodPlayListHistory.episodeId, vodPlayListHistory.position, vodPlayListHistory.duration, false);
                                    }
                                }
                            }
                            if (resultObject.has("sports")) {
                                array = resultObject.getJSONArray("sports");
                                for (int i = 0; i < array.length(); i++) {
                                    // Exercise entries are handed one by one to
                                    // SettingActionHandler and add no ids to fetch.
                                    SettingActionHandler.saveLightExerciseHistory(array.getJSONObject(i));
                                }
                            }
                            if (videoIds.size() > 0) {
                                // Details for all collected video ids are fetched in a single
                                // call, and each non-null result is stored to refill the WebVideo
                                // table cleared above.
                                ArrayList videos = WebVideoContext.getVideos(videoIds);
                                if (videos != null && videos.size() > 0) {
                                    Iterator it = videos.iterator();
                                    while (it.hasNext()) {
                                        WebVideo webVideo = (WebVideo) it.next();
                                        if (webVideo != null) {
                                            WebVideo.insert(webVideo);
                                        }
                                    }
                                }
                            }
                            if (playListIds.size() > 0) {
                                // Playlist details come from one HTTP request built from all
                                // collected ids; a null or empty parse result still counts as
                                // success, with no playlist rows stored.
                                String playListResponse = HttpRequest.httpRequestString(AppSettings.buildPlaylistIdsUrl((Integer[]) playListIds.toArray(new Integer[0])));
                                ArrayList parseWebVideoPlayList = WebVideoPlayList.parseWebVideoPlayList(playListResponse);
                                if (parseWebVideoPlayList != null && parseWebVideoPlayList.size() > 0) {
                                    Iterator it2 = parseWebVideoPlayList.iterator();
                                    while (it2.hasNext()) {
                                        WebVideoPlayList webVideoPlayList = (WebVideoPlayList) it2.next();
                                        WebVideoPlayList.insert(webVideoPlayList);
                                    }
                                }
                            }
                            success = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        final int messageId = success ? R.string.toast_restore_completed : R.string.toast_restore_error;
        if (this.activity != null) {
            // The loading indicator is dismissed on every outcome, before the toast is queued.
            this.activity.dismissLoadingDelayed();
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    // messageId is a final local so that the runnable can read the chosen message.
                    BackupRestoreCallback.this.activity.showToast(BackupRestoreCallback.this.activity.getString(messageId), Gravity.BOTTOM);
                }
            });
        }
        if (success) {
            // Observers are notified only after a completed restore.
            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
            ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
        }
    }

    @Override
    public final void RequestError(Object sender, int code, String message) {
        // A request error leaves local data untouched; it only dismisses the loading indicator and
        // shows the same error toast as a failed parse.
        if (this.activity != null) {
            this.activity.dismissLoadingDelayed();
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    BackupRestoreCallback.this.activity.showToast(BackupRestoreCallback.this.activity.getString(R.string.toast_restore_error), Gravity.BOTTOM);
                }
            });
        }
    }
}
