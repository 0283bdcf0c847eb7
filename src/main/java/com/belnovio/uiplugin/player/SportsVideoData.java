/*
 * Loads a catalogue of sports videos and target videos from a remote JSON list, falling back to a
 * local JSON file when either list comes back empty. It indexes the videos by tag and keeps an
 * ordered tag list. initData starts at most one background load at a time, and readiness and the
 * callback follow only when both lists end up non-empty. checkValid reloads stale or failed data.
 * Query methods look up videos by id or tag, or pick the least-played video with a random
 * tie-break. Every public method except isReady locks the instance.
 */
package com.belnovio.uiplugin.player;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportsVideoData {
    final private String LOG_TAG = "SportsVideoData";

    private ArrayList<SportsVideo> mVideos = new ArrayList<SportsVideo>();
    private ArrayList<TargetVideo> mTargets = new ArrayList<TargetVideo>();
    private ArrayList<String> mTags = new ArrayList<String>();
    final public static String kVideoListUrl = "http://api.player.example/v20/tv/LightExercise.aspx";
    /**
     * Maps each tag to the videos carrying it, in list order. A video with several tags appears in
     * several lists, and getVideo(mVideos) ignores this map.
     */
    private Map<String, ArrayList<SportsVideo>> mVideoMaps = new HashMap<String, ArrayList<SportsVideo>>();

    /**
     * Both flags are volatile because the loader thread writes them outside the lock, and isReady
     * reads mIsReady without locking.
     */
    private volatile boolean mIsIniting = false;
    private volatile boolean mIsReady = false;

    private String mDefaultJsonFile = null;
    /**
     * Start time of the latest load, read by checkValid to decide when to reload.
     */
    private long mLastInitTime = 0;

    private Runnable mCallback = null;

    public SportsVideoData(String defaultJsonFile, Runnable callback) {
        mDefaultJsonFile = defaultJsonFile;
        mCallback = callback;
    }

    public synchronized void initData() {
        if(mIsReady || mIsIniting) {
            return;
        }
        Utility.LogD(LOG_TAG, "initData");
        // The flag is set before the collections are cleared and the loader starts. A second
        // initData call, or checkValid, therefore returns at once until the loader clears it.
        mIsIniting = true;
        mLastInitTime = System.currentTimeMillis();
        mVideos.clear();
        mTargets.clear();
        mVideoMaps.clear();
        mTags.clear();
        Utility.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonString = HttpRequest.httpRequestString(kVideoListUrl);
                    boolean ready;
                    // Parsing and the fallback run under the instance lock, so synchronized
                    // readers see either the empty collections or a fully built catalogue.
                    synchronized (SportsVideoData.this) {
                        initData(jsonString);

                        // Remote data is kept only if both videos and targets were parsed.
                        // Otherwise everything is cleared before the local file is parsed, because
                        // a partial remote parse may have left some videos, tags or map entries
                        // behind.
                        if(mVideos.size() == 0 || mTargets.size() == 0) {
                            Utility.LogD(LOG_TAG, "initData use mDefaultJsonFile");
                            mVideos.clear();
                            mTargets.clear();
                            mVideoMaps.clear();
                            mTags.clear();
                            initData(Utility.readFile(mDefaultJsonFile));
                        }

                        if(mVideos.size() == 0) {
                            Utility.LogD(LOG_TAG, "mVideos is empty");
                        }
                        if(mTargets.size() == 0) {
                            Utility.LogD(LOG_TAG, "mTargets is empty");
                        }
                        ready = mVideos.size() > 0 && mTargets.size() > 0;
                    }

                    // mIsReady and the callback are set outside the lock, on the loader thread.
                    // The callback runs only after a load that produced both lists.
                    if(ready) {
                        mIsReady = true;

                        if(mCallback != null) {
                            mCallback.run();
                        }
                    }
                } catch (Throwable e) {
                }
                // Reached after success, failure and any swallowed exception, so a failed load
                // leaves mIsReady false and a later checkValid can retry.
                mIsIniting = false;
            }
        });
    }

    public synchronized void checkValid() {
        if(mIsIniting) {
            return;
        }

        Utility.LogD(LOG_TAG, "checkValid");
        // A load that never became ready is retried once 1000*60*5 = 300000 ms have passed since
        // it started. Ready data is refreshed after 1000*60*60*2 = 7200000 ms.
        if(!mIsReady && (System.currentTimeMillis() - mLastInitTime) > 1000 * 60 * 5) {
            resetData();
        } else if(mIsReady && (System.currentTimeMillis() - mLastInitTime) > 1000 * 60 * 60 * 2) {
            resetData();
        }
    }

    /**
     * Called from checkValid with the instance lock held. Because the lock is reentrant, the
     * nested synchronized initData call does not block.
     */
    private void resetData() {
        if(mIsIniting) {
            return;
        }

        mVideos.clear();
        mTargets.clear();
        mVideoMaps.clear();
        mTags.clear();

        mIsIniting = false;
        mIsReady = false;

        initData();
    }

    /**
     * Appends to the collections without clearing them, so callers clear first. An exception stops
     * parsing partway and keeps whatever was already added.
     */
    private void initData(String jsonString) {
        Utility.LogD(LOG_TAG, "initData jsonString");
        Object object = Utility.parseJSONObject(jsonString);
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            try {
                JSONArray dataJsonArray = jsonObject.getJSONArray("list");
                if (dataJsonArray != null) {
                    // Collects each tag once, in the order it first appears across the video list.
                    ArrayList<String> tags = new ArrayList<String>();
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject item = dataJsonArray.getJSONObject(i);
                        SportsVideo video = new SportsVideo(item);
                        for(String tag : video.tags) {
                            ArrayList<SportsVideo> videoTags;
                            if(mVideoMaps.containsKey(tag)) {
                                videoTags = mVideoMaps.get(tag);
                            } else {
                                videoTags = new ArrayList<SportsVideo>();
                                mVideoMaps.put(tag, videoTags);
                                tags.add(tag);
                            }
                            videoTags.add(video);
                        }
                        mVideos.add(video);
                    }

                    // The optional tags array sets the display order and keeps only tags that some
                    // video uses. For example, tags [b, z, a] with videos tagged a and b give [b,
                    // a].
                    if(jsonObject.has("tags")) {
                        JSONArray dataJsonArray2 = jsonObject.getJSONArray("tags");
                        for (int i = 0; i < dataJsonArray2.length(); i++) {
                            String tag = dataJsonArray2.getString(i);
                            if(tags.contains(tag)) {
                                mTags.add(tag);
                            }
                        }
                    }

                    // When there is no tags array, or none of its tags are used, the tags appear
                    // in the order they were first seen.
                    if(mTags.size() == 0 && tags.size() > 0) {
                        mTags.addAll(tags);
                    }

                    // If videos is missing, getJSONArray throws. Parsed videos and tags are kept,
                    // but there are no targets, so the load counts as not ready.
                    JSONArray dataJsonArray3 = jsonObject.getJSONArray("videos");
                    if (dataJsonArray3 != null) {
                        for (int i = 0; i < dataJsonArray3.length(); i++) {
                            JSONObject item = dataJsonArray3.getJSONObject(i);
                            TargetVideo target = new TargetVideo(item);
                            mTargets.add(target);
                        }
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        } else {
            Utility.LogD(LOG_TAG, "object is null or not JSONObject");
        }
    }

    public boolean isReady() {
        return mIsReady;
    }

    public synchronized int getCount() {
        return mVideos.size();
    }

    /**
     * When the category is empty or has no tag list, the whole video list is searched. The result
     * is null when no video has the id.
     */
    public synchronized SportsVideo getVideo(int id, String category) {
        SportsVideo videoRet = null;
        ArrayList<SportsVideo> videos = null;
        if(!Utility.stringIsEmpty(category)) {
            videos = mVideoMaps.get(category);
        }
        if(videos == null) {
            videos = mVideos;
        }
        for(SportsVideo item : videos) {
            if(item.id == id) {
                videoRet = item;
                break;
            }
        }
        return videoRet;
    }

    public synchronized int getVideoIndex(SportsVideo video, String category) {
        ArrayList<SportsVideo> videos = null;
        if(!Utility.stringIsEmpty(category)) {
            videos = mVideoMaps.get(category);
        }
        if(videos == null) {
            videos = mVideos;
        }
        return videos.indexOf(video);
    }

    public synchronized SportsVideo getVideo() {
        return getVideo(mVideos);
    }

    /**
     * A minDuration of 0 or more drops videos whose duration is longer than it, and a negative
     * value turns the limit off. For example, 60 keeps durations 45 and 60 and drops 90. A
     * non-empty id list on the target also limits the result to those ids.
     */
    public synchronized SportsVideo getVideo(TargetVideo target, int minDuration) {
        ArrayList<SportsVideo> videos = new ArrayList<SportsVideo>();
        for(SportsVideo video : mVideos) {
            if(minDuration >= 0 && video.duration > minDuration) {
                continue;
            }
            if(target != null && target.sportsVideoIds != null && target.sportsVideoIds.size() != 0 && !target.sportsVideoIds.contains(video.id)) {
                continue;
            }
            videos.add(video);
        }
        return getVideo(videos);
    }

    /**
     * Returns null for an empty list. Otherwise it returns a video with the lowest playTimes,
     * chosen at random among ties. For example, playTimes [3, 1, 1] picks index 1 or 2 with equal
     * odds.
     */
    private SportsVideo getVideo(ArrayList<SportsVideo> videos) {
        SportsVideo ret = null;

        if(videos.size() == 0) {

        } else if(videos.size() == 1) {
            ret = videos.get(0);
        } else {
            int minTimes = -1;
            for(SportsVideo item : videos) {
                if(minTimes < 0) {
                    minTimes = item.playTimes;
                } else if(minTimes > item.playTimes) {
                    minTimes = item.playTimes;
                }
            }

            ArrayList<Integer> indexList = new ArrayList<Integer>();
            for(int index = 0; index < videos.size(); index++){
                if(videos.get(index).playTimes == minTimes) {
                    indexList.add(index);
                }
            }

            if(indexList.size() == 0) {
                ret = videos.get(0);
            } else if(indexList.size() == 1) {
                ret = videos.get(indexList.get(0));
            } else {
                Random rnd = new Random();
                int index = rnd.nextInt(indexList.size());
                ret = videos.get(indexList.get(index));
            }
        }
        return ret;
    }

    public synchronized String[] getVideoTitles(String category) {
        ArrayList<SportsVideo> videos = null;
        if(!Utility.stringIsEmpty(category)) {
            videos = mVideoMaps.get(category);
        }
        if(videos == null) {
            videos = mVideos;
        }
        String[] results = new String[videos.size()];
        for(int i = 0; i < videos.size(); i++) {
            results[i] = videos.get(i).title;
        }
        return results;
    }

    public synchronized String[] getVideoDesc(String category) {
        ArrayList<SportsVideo> videos = null;
        if(!Utility.stringIsEmpty(category)) {
            videos = mVideoMaps.get(category);
        }
        if(videos == null) {
            videos = mVideos;
        }
        String[] results = new String[videos.size()];
        for(int i = 0; i < videos.size(); i++) {
            results[i] =videos.get(i).desc;
        }
        return results;
    }

    /**
     * Each entry is a new map holding the requested category exactly as passed, the video id, and
     * opt fixed at 4. The category is kept as passed even when the lookup fell back to all videos.
     */
    public synchronized Object[] getVideoValues(String category) {
        ArrayList<SportsVideo> videos = null;
        if(!Utility.stringIsEmpty(category)) {
            videos = mVideoMaps.get(category);
        }
        if(videos == null) {
            videos = mVideos;
        }
        Object[] results = new Object[videos.size()];
        for(int i = 0; i < videos.size(); i++) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("tag", category);
            values.put("id", videos.get(i).id);
            values.put("opt", 4);
            results[i] =values;
        }
        return results;
    }

    public synchronized String[] getAllTags() {
        return mTags.toArray(new String[0]);
    }

    public synchronized boolean hasTags() {
        return mTags.size() > 0;
    }

    /**
     * Returns -1 when Utility.stringIsEmpty judges the tag empty or when mTags does not contain
     * it. Otherwise it returns the tag's position in display order.
     */
    public synchronized int getTagIndex(String tag) {
        return Utility.stringIsEmpty(tag) ? -1 : mTags.indexOf(tag);
    }

    /**
     * Linear search that returns the first target with the id, or null if none matches.
     */
    public synchronized TargetVideo getTargetVideo(int id) {
        TargetVideo targetRet = null;
        for(TargetVideo video : mTargets) {
            if(video.id == id) {
                targetRet = video;
                break;
            }
        }
        return targetRet;
    }

}
