/*
 * The scene shows locally recorded videos or play lists, either recent history or favorites
 * depending on listType, and answers data requests from the scene engine through onDataReady.
 * Storage reads, deletions and clears run on new threads and return their results through
 * dataReadyAsync, delete dialogs are posted to the main handler, and single item updates run on
 * the GL thread. Four observer keys feed notify, which sets refreshPending and posts
 * refreshRunnable with a 300 ms delay. The flag, the paused state and onResume work together so
 * that a refresh asked for while paused still runs after resume. dataType is set by each storage
 * load and decides which delete actions and notifications apply.
 */
package com.jalronor.android.scene;

import android.view.View;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists locally recorded videos: recent history when the list type is Category.WEBVIDEORECENT,
 * favorites when it is Category.MYFAV.
 */
public final class LocalRecordVideoListScene extends BaseScene
    implements MRObserver
{

    /**
     * The layout path depends on an integer comparison of the game version: for example version
     * 201506049 gets the local record layout and 201506050 gets the user video list layout.
     */
    public LocalRecordVideoListScene(Cocos2dRootActivity activity, int listType, boolean isRoot)
    {
        // Builds before 201506050 load the older layout file; later ones use the user video list
        // layout.
        super(activity,
                SceneManager.instance.getGameVersion() < 201506050 ? "MoliTVUI/localrecordvideolist.json" : "MoliTVUI/uservideolist.json",
                3, null, isRoot);
       // listType is compared only with Category.WEBVIDEORECENT and Category.MYFAV; any other
       // value still loads data but gets no long-press dialog and no first-load update request.
       this.listType = listType;
       // These observers are removed in onDestroy; a scene that is never destroyed stays
       // registered.
       ObserverManager.getInstance().addObserver("notify_myfavorite_changed", this);
       ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
       ObserverManager.getInstance().addObserver("notify_singlewebvideo_changed", this);
       // The flip-topic key only triggers a refresh when the recent list is showing play lists.
       ObserverManager.getInstance().addObserver("notify_fliptopic_playitem_recent", this);
    }

    /**
     * Cleared by the first background load, so the update request for up to 20 ids goes out once
     * per scene instance; it is read and cleared on the loading thread.
     */
    private boolean firstLoad = true;
    /**
     * Holds the category passed to the constructor and is never changed afterwards; it picks both
     * the stored list that is read and the dialog that a long press shows.
     */
    private int listType;

    @Override
    public final void onCreated()
    {
        // The base scene is set up before the view event is sent, so sceneType already holds its
        // value when it is reported.
        super.onCreated();
        TvAppContext.getInstance();
        // The event reports listType as the id and the base scene's sceneType as the type, using
        // parallel key and value arrays of equal length.
        TvAppContext.sendStatEvent(activity, "viewStatus", "localRecordVideoListScene", new String[] {
            "id", "type"
        }, new Object[] {
            Integer.valueOf(listType), Integer.valueOf(sceneType)
        });
    }

    public final boolean isRecent()
    {
        // Only the recent list returns true; favorites and any other list type return false.
        return listType == Category.WEBVIDEORECENT;
    }

    @Override
    public final void onResume()
    {
        // refreshRunnable checks paused again when it fires, so a refresh that lands while still
        // paused is dropped but keeps refreshPending set for the next resume.
        super.onResume();
        // A refresh requested while paused is replayed here after 300 ms.
        if(refreshPending && activity != null && activity.MainHandler != null)
            activity.MainHandler.postDelayed(refreshRunnable, 300L);
    }

    @Override
    public final void onDestroy()
    {
        // Removing this scene from every key before the base teardown stops later notifications
        // from reaching notify on a destroyed scene.
        ObserverManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Dispatches on nodeType: type 1 is answered with the user navigation JSON string, the local
     * record list is loaded from storage, clearing recent history wipes it, a user menu click
     * opens a delete dialog, and image videos and unknown types go to the base scene. Every node
     * id reaching the switch is first recorded in loadedImageIds.
     */
    @Override
    public final void onDataReady(final long dataId, final int nodeId, final int extra1, final int nodeType, final int extra3, final int subId, final String title)
    {
        // Returns before loadedImageIds is touched, so a scene whose activity is gone records
        // nothing and starts no threads.
        if(isActivityGone())
        {
            return;
        }
        // Each node id is recorded once so the set holds no duplicates.
        if(!loadedImageIds.contains(Integer.valueOf(nodeId)))
        {
            loadedImageIds.add(Integer.valueOf(nodeId));
        }
        switch(nodeType)
        {
        case 1:
            // The string resource is passed as the data itself, with an empty string as the first
            // argument where the background paths pass null.
            dataReadyAsync("", dataId, nodeId, extra1, nodeType, activity.getString(R.string.user_nav_json), false, false, 0);
            break;

        case DataType.DATATYPE_IMAGE_VIDEO:
            super.onDataReady(dataId, nodeId, extra1, nodeType, extra3, subId, title);
            break;

        case DataType.DATATYPE_LOCALRECORD_VIDEOLIST:
            // Loads from storage on a background thread; while paused or when data was supplied up
            // front, the request is kept as the pending image instead.
            if(!startedWithData && !paused)
            {
                // Each load starts its own thread, so two quick requests can both run and the
                // later dataReadyAsync call wins.
                new Thread() {

                    @Override
                    public final void run()
                    {
                        // Checked again on the worker thread because the activity may have gone
                        // between the request and the start of the thread.
                        if(isActivityGone()) {
                            return;
                        }
                        String str;
                        // A title of "2" selects play lists, anything else web videos; dataType
                        // then decides how later delete actions and refreshes behave.
                        if("2".equals(title))
                        {
                            str = WebVideoPlayList.getLocalRecordWebVideoData(listType);
                            dataType = VideoDataType.VodPlayList;
                        } else
                        {
                            str = WebVideo.getLocalRecordWebVideoData(listType);
                            dataType = VideoDataType.WebVideo;
                        }
                        // dataType is assigned just before this call, so any later menu click acts
                        // on the type of the most recently loaded list.
                        dataReadyAsync(null, dataId, nodeId, extra1, nodeType, str, false, false, 0);
                        // The first load also asks for updates on at most 20 ids, e.g. 35 recent
                        // ids send only the first 20; an empty list sends an empty sublist.
                        if(firstLoad)
                        {
                            // Cleared before the update request is sent, so a reload of this
                            // instance never sends the request again.
                            firstLoad = false;
                            if(listType == Category.WEBVIDEORECENT)
                            {
                                ArrayList<Integer> recentIds = WebVideo.getRecentlyWebVideoIds();
                                // Results come back under notify_singlewebvideo_changed, which
                                // this scene observes, so each refreshed video flows back through
                                // notify as a single-item update.
                                WebVideoContext.shareInstance.getUpgradeAttentionAndRecentlyVideoList(recentIds.subList(0, Math.min(20, recentIds.size())), null, "notify_singlewebvideo_changed");
                            } else
                            if(listType == Category.MYFAV)
                            {
                                ArrayList<Integer> favoriteIds = WebVideo.getMyFavoriteWebVideoIds();
                                WebVideoContext.shareInstance.getUpgradeAttentionAndRecentlyVideoList(favoriteIds.subList(0, Math.min(20, favoriteIds.size())), null, "notify_singlewebvideo_changed");
                            }
                        }
                    }
                }.start();
                break;
            }
            // the scene is not ready yet, keep the request for later
            pendingImage = new PendingImage(dataId, nodeId, extra1, nodeType, extra3, subId, title);
            break;

        // Clearing recent history runs off the calling thread; once the wipe is done the node is
        // answered with an empty string and other observers hear
        // notify_webvideoplayhistory_changed.
        case DataType.DATATYPE_CLEARRECENTLY:
            (new Thread() {

                @Override
                public final void run()
                {
                    // The list is read before history is cleared so each former entry can still be
                    // checked afterwards.
                    ArrayList arraylist = WebVideo.getRecentWebVideo();
                    WebPlayHistory.clearHistory();
                    // A null or empty list skips the per-item checks, but the empty reply and the
                    // notification are still sent.
                    if(arraylist != null && arraylist.size() > 0)
                    {
                        int i = 0;
                        int j = arraylist.size();
                        while(i < j)
                        {
                            WebVideo webvideo = (WebVideo)arraylist.get(i);
                            if(webvideo != null)
                            {
                                // Each former entry is checked after its history row is gone; null
                                // entries are skipped.
                                WebVideo.checkWebVideo(webvideo.id);
                            }
                            i++;
                        }
                    }
                    dataReadyAsync(null, dataId, nodeId, extra1, nodeType, "", false, false, 0);
                    ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
                }
            }).start();
            break;

        case DataType.DATATYPE_USER_MENUCLICKED:
            // A positive sub id and a non-empty title are required; otherwise the long press does
            // nothing.
            if(subId > 0 && !Utility.stringIsEmpty(title) && activity != null && activity.MainHandler != null)
            {
                if(listType == Category.WEBVIDEORECENT)
                {
                    // Dialogs must be built on the main thread; storage work runs on separate
                    // threads to keep the UI responsive.
                    activity.MainHandler.post(new Runnable() {

                        @Override
                        public final void run()
                        {
                            // Skipped if the activity is finishing, since showing a dialog then
                            // would fail.
                            if(activity != null && !activity.isFinishing())
                            {
                                // Any exception while building or showing the dialog is swallowed,
                                // so a failed dialog leaves the stored data untouched.
                                try
                                {
                                    (new DialogBuilder(activity, R.layout.dialog_simple_layout)).setTitle(title).setButton(R.id.DialogButton1,
                                            dataType == VideoDataType.VodPlayList ? R.string.user_deletevodplaylist : R.string.user_deletevideoitem,
                                            new View.OnClickListener() {

                                        @Override
                                        public final void onClick(View view)
                                        {
                                            (new Thread() {

                                                @Override
                                                public final void run()
                                                {
                                                    // The branch is chosen when the button is clicked,
                                                    // not when the dialog opens, so a reload in between
                                                    // changes what gets deleted; a dataType other than
                                                    // these two deletes nothing but still sends both
                                                    // notifications.
                                                    if(dataType == VideoDataType.WebVideo)
                                                    {
                                                        // The history row is removed before checkWebVideo
                                                        // runs, so the check already sees the video without
                                                        // it.
                                                        WebPlayHistory.deletePlayHistory(subId);
                                                        WebVideo.checkWebVideo(subId);
                                                    } else
                                                    if(dataType == VideoDataType.VodPlayList)
                                                    {
                                                        VodPlayListHistory.deleteHistory(subId);
                                                        WebVideoPlayList.checkVodPlayList(subId);
                                                    }
                                                    try
                                                    {
                                                        // Failures here are ignored so the history-changed
                                                        // notification is still sent.
                                                        SceneManager.instance.SceneDataChangedNotify();
                                                    }
                                                    catch(Throwable throwable) { }
                                                    ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
                                                }
                                            }).start();
                                        }
                                    }).setButton(R.id.DialogButton2, R.string.user_deleteallvideos, new View.OnClickListener() {

                                        @Override
                                        public final void onClick(View view)
                                        {
                                            (new Thread() {

                                                @Override
                                                public final void run()
                                                {
                                                    // Delete all repeats the clear-recent steps for web
                                                    // videos: read the list, clear the history, then
                                                    // check each former entry.
                                                    ArrayList arraylist;
                                                    if(dataType == VideoDataType.WebVideo)
                                                    {
                                                        arraylist = WebVideo.getRecentWebVideo();
                                                        WebPlayHistory.clearHistory();
                                                        if(arraylist != null && arraylist.size() > 0)
                                                        {
                                                            int i = 0;
                                                            int j = arraylist.size();
                                                            while(i < j)
                                                            {
                                                                WebVideo webvideo = (WebVideo)arraylist.get(i);
                                                                if(webvideo != null)
                                                                {
                                                                    WebVideo.checkWebVideo(webvideo.id);
                                                                }
                                                                i++;
                                                            }
                                                        }
                                                    } else
                                                    if(dataType == VideoDataType.VodPlayList)
                                                    {
                                                        // Clearing all play lists always reads the recent
                                                        // list, whatever the current list type.
                                                        ArrayList<WebVideoPlayList> playListArray = WebVideoPlayList.getLocalWebVideoPlayList(Category.WEBVIDEORECENT);
                                                        // The history is cleared only after the list has
                                                        // been read, so the ids of the former play lists are
                                                        // still available for checking.
                                                        VodPlayListHistory.clearHistory();
                                                        if(playListArray != null)
                                                        {
                                                            WebVideoPlayList webvideoplaylist;
                                                            // The update clause calls checkVodPlayList after
                                                            // each next(), so every play list in the list is
                                                            // checked exactly once; a null list skips the loop.
                                                            for(Iterator<WebVideoPlayList> iterator = playListArray.iterator(); iterator.hasNext(); WebVideoPlayList.checkVodPlayList(webvideoplaylist.getId()))
                                                            {
                                                                webvideoplaylist = iterator.next();
                                                            }

                                                        }
                                                    }
                                                    // Node type 6 is passed so the reloaded data uses
                                                    // the empty history layout.
                                                    dataReadyAsync(null, dataId, nodeId, extra1, 6, "", false, false, 0);
                                                    // Unlike the single delete, this path calls no
                                                    // SceneDataChangedNotify; the emptied node is
                                                    // answered directly through dataReadyAsync.
                                                    ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
                                                }
                                            }).start();
                                        }
                                    }).createDialog(((View.OnClickListener) (null))).show();
                                } catch(Throwable throwable)
                                {
                                }
                            }
                        }
                    });
                    break;
                }
                // Favorites get a cancel-favorite button and a back button with no listener, which
                // only closes the dialog.
                if(listType == Category.MYFAV)
                {
                    activity.MainHandler.post(new Runnable() {

                        @Override
                        public final void run()
                        {
                            if(activity != null && !activity.isFinishing())
                            {
                                try
                                {
                                    (new DialogBuilder(activity, R.layout.dialog_simple_layout)).setTitle(title).setButton(R.id.DialogButton1, R.string.user_cancel_attention, new View.OnClickListener() {

                                        @Override
                                        public final void onClick(View view)
                                        {
                                            (new Thread() {

                                                @Override
                                                public final void run()
                                                {
                                                    // As in the recent list, a dataType other than
                                                    // WebVideo or VodPlayList removes nothing but still
                                                    // sends the notification and the scene refresh.
                                                    if(dataType == VideoDataType.WebVideo)
                                                    {
                                                        MyFavorite.deleteFavorite(subId, VideoDataType.WebVideo);
                                                        WebVideo.checkWebVideo(subId);
                                                    } else
                                                    if(dataType == VideoDataType.VodPlayList)
                                                    {
                                                        MyFavorite.deleteFavorite(subId, VideoDataType.VodPlayList);
                                                        WebVideoPlayList.checkVodPlayList(subId);
                                                    }
                                                    // The "notifyed" marker makes this scene's own
                                                    // notify handler ignore the change, since the
                                                    // refresh is triggered directly below.
                                                    ObserverManager.getInstance().notify("notify_myfavorite_changed", "notifyed", null);
                                                    // This call has no try around it, unlike the recent
                                                    // branch, so a throw here ends the worker thread
                                                    // after the favorite notification has already gone
                                                    // out.
                                                    SceneManager.instance.SceneDataChangedNotify();
                                                }
                                            }).start();
                                        }
                                    }).setButton(R.id.DialogButton2, R.string.back, ((View.OnClickListener) (null))).createDialog(((View.OnClickListener) (null))).show();
                                }
                                catch(Throwable throwable) { }
                            }
                        }
                    });
                }
            }
            break;

        // Node types not handled above, including type 6 sent by delete all, are passed to the
        // base scene unchanged.
        default:
            super.onDataReady(dataId, nodeId, extra1, nodeType, extra3, subId, title);
            break;
        }
    }

    /**
     * Each branch either sets refreshPending and schedules refreshRunnable, or pushes one video
     * update to the scene manager on the GL thread; keys not listed here are ignored.
     */
    @Override
    public final void notify(String key, Object data, Object extra)
    {
        // Defaults to 1 when the notification carries no Integer data.
        int value=1;
        // A closing activity drops the notification entirely, so no flag is set and nothing is
        // replayed on resume.
        if(isActivityGone()) {
            return;
        }
        // Favorite changes refresh only the favorites list; changes this scene sent itself are
        // skipped.
        if("notify_myfavorite_changed".equals(key) && listType == Category.MYFAV && !"notifyed".equals(data))
        {
            refreshPending = true;
            // While paused only the flag is set and onResume schedules the refresh; otherwise any
            // queued refresh is replaced so bursts of changes cause one refresh 300 ms after the
            // last.
            if(activity != null && activity.MainHandler != null && !paused)
            {
                activity.MainHandler.removeCallbacks(refreshRunnable);
                activity.MainHandler.postDelayed(refreshRunnable, 300L);
            }
        } else
        if("notify_webvideoplayposition_changed".equals(key) && listType == Category.WEBVIDEORECENT && !"notifyed".equals(data))
        {
            // Play position changes matter only while the recent list shows web videos; for play
            // lists they are ignored and refreshPending is left as it is.
            if(dataType == VideoDataType.WebVideo)
            {
                refreshPending = true;
                if(activity != null && activity.MainHandler != null && !paused)
                {
                    activity.MainHandler.removeCallbacks(refreshRunnable);
                    activity.MainHandler.postDelayed(refreshRunnable, 300L);
                }
            }
        } else
        if("notify_singlewebvideo_changed".equals(key))
        {
            // Needs a WebVideo in extra; other payloads are ignored.
            if(activity != null && extra != null && (extra instanceof WebVideo))
            {
                WebVideo webvideo = (WebVideo)extra;
                // The video fields are copied into final locals so the GL-thread runnable can
                // capture them without reading the shared WebVideo object later.
                final int id;
                final String label;
                final String name;
                final String icon;
                final int finalI;
                // For example Integer data 2 passes 2 as the update flag and rules out the
                // label-only fallback, while null or non-Integer data passes 1.
                if(data != null && (data instanceof Integer))
                {
                    value = ((Integer)data).intValue();
                    finalI = value;
                } else
                {
                    finalI = 1;
                }
                id=webvideo.id;
                label=webvideo.label;
                name=webvideo.name;
                icon=webvideo.icon;
                // Ids of zero or below are ignored.
                if(id > 0 && activity != null)
                {
                    // The scene manager is called on the GL thread; the paused check happens
                    // there, at run time, rather than when the notification arrives.
                    activity.runOnGLThread(new Runnable() {

                        @Override
                        public final void run()
                        {
                            if(activity != null)
                            {
                                // When paused, the update is replaced by a full refresh on resume.
                                if(paused)
                                {
                                    refreshPending = true;
                                } else
                                {
                                	// Null fields become strings before reaching the scene
                                	// manager.
                                	String correctLable = Utility.correctNullString(label);
                                	String correctName=Utility.correctNullString(name);
                                	String correctIcon=Utility.correctNullString(icon);
                                    try
                                    {
                                        SceneManager.instance.webVideoUpdate(id, correctLable, correctName, correctIcon, finalI);
                                    }
                                    catch(Throwable throwable)
                                    {
                                        // If the full update throws and the flag is 1, a
                                        // label-only update is tried.
                                        if(finalI == 1)
                                        {
                                            try
                                            {
                                                SceneManager.instance.webVideoUpdated(id, correctLable);
                                            }
                                            catch(Throwable e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else
        if("notify_fliptopic_playitem_recent".equals(key) && listType == Category.WEBVIDEORECENT && dataType == VideoDataType.VodPlayList)
        {
            // Flip-topic play changes refresh only the recent list while it shows play lists,
            // using the same 300 ms debounce as the other keys.
            refreshPending = true;
            if(activity != null && activity.MainHandler != null && !paused)
            {
                activity.MainHandler.removeCallbacks(refreshRunnable);
                activity.MainHandler.postDelayed(refreshRunnable, 300L);
            }
        }
    }

    /**
     * Set whenever new data arrives; cleared only when a refresh is actually issued.
     */
    boolean refreshPending = false;
    // retries while the scene manager is busy, otherwise refreshes the scene data
    private final Runnable refreshRunnable = new Runnable() {

        // Reads refreshPending and paused when it fires, so a refresh posted earlier still
        // respects a pause that started after it was queued.
        @Override
        public final void run()
        {
            // Does nothing unless a refresh is pending and the scene is active; a paused scene
            // keeps the flag so onResume can post the refresh again.
            if(refreshPending && activity != null && !paused)
            {
                // Queued copies are removed first so the retry below does not stack on top of
                // refreshes already waiting in the handler.
                activity.MainHandler.removeCallbacks(LocalRecordVideoListScene.this.refreshRunnable);
                // While no scene type is set the refresh retries every 100 ms and keeps the
                // pending flag.
                if(SceneManager.instance.isSceneTypeNone())
                {
                    if(activity != null && activity.MainHandler != null)
                        activity.MainHandler.postDelayed(LocalRecordVideoListScene.this.refreshRunnable, 100L);
                } else
                {
                    // The flag is cleared just before the notify; a throw from
                    // SceneDataChangedNotify is swallowed and the flag stays cleared, so that
                    // refresh is not retried.
                    refreshPending = false;
                    try
                    {
                        SceneManager.instance.SceneDataChangedNotify();
                    }
                    catch(Throwable throwable) { }
                }
            }
        }
    };
    /**
     * Starts as web videos until the first load picks the type from the title.
     */
    private VideoDataType dataType = VideoDataType.WebVideo;
}
