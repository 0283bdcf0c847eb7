/*
 * Plays a list of PlaybackInfo items in a loop on one OTTVideoView. playItemIndex stops the view,
 * hands it the chosen item with the list name, queues a copy of the following item as a preload
 * (wrapping to the first), then starts playback. The listener hears about item changes only after
 * start() has been called, and start() reports the current index once. setPlayList or
 * appendPlayList must supply items before any index can be played.
 */
package com.yunos.tv.player.media;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.media.view.OTTVideoView;
import com.yunos.tv.player.top.PlaybackInfo;

import java.util.List;

/**
 * 输轮列表播放
 *
 */
public class CarouselListPlayer implements IListPlayer {

    private static final String TAG = CarouselListPlayer.class.getSimpleName();


    public static final int INVALID_INDEX = -1;
    private List<PlaybackInfo> playList = null;
    /**
     * Stays INVALID_INDEX until a valid playItemIndex call, and that is what the listener receives
     * if start() runs first.
     */
    private int currentIndex = INVALID_INDEX;
    private OTTVideoView videoView = null;
    private PlaylistListener playlistListener = null;
    private String playlistName = null;
    private boolean started = false;

    public CarouselListPlayer(OTTVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void setPlayList(List<PlaybackInfo> playList, String listName) {
        this.playList = playList;
        this.playlistName = listName;
    }

    @Override
    public int getCurrentItemIndex() {
        return currentIndex;
    }

    @Override
    public void playItemIndex(int indexId) {
        YLog.i(TAG, " current play carousel index == " + indexId);
        if (isValidIndex(indexId)) {
            this.currentIndex = indexId;
            if (started) {
                notifyItemChanged();
            }
            videoView.stopPlayback();
            PlaybackInfo v = playList.get(indexId);
            videoView.setVideoInfo(v, playlistName);
            preloadNextVideo2(indexId);
            videoView.start();
        } else if (hasPlayList() && indexId == playList.size()) {
            playItemIndex(0);
        }

    }

    @Override
    public void playItemIndex(int indexId, int position) {
        if (isValidIndex(indexId)) {
            PlaybackInfo v = playList.get(indexId);
            // The position is stored on the list's own PlaybackInfo object before it is played.
            v.putValue("position", position);
            playItemIndex(indexId);
        }
    }

    private void preloadNextVideo2(int indexId) {
        YLog.d(TAG, "preloadNextVideo() called with: index = [" + indexId + "]");
        try {
            PlaybackInfo nextVideo = getNextPlaybackInfo(indexId);
            if (nextVideo != null) {
                // A new PlaybackInfo is built from the item's string form, so the preload flags
                // below land on that object and not on the list entry.
                PlaybackInfo pi = new PlaybackInfo(nextVideo.toString());
                pi.putValue("pre_load_video", true);
                pi.putValue("default_preload", true);
                if (videoView != null) {
                    videoView.setPreLoadVideoInfo(pi);
                } else {
                    YLog.w(TAG, "preloadNextVideo index=" + indexId + ", videoview is null.");
                }
            }
        } catch (Exception e) {
            YLog.w(TAG, "preloadNextVideo index=" + indexId + ",", e);
        }
    }

    private PlaybackInfo getNextPlaybackInfo(int indexId) {
        PlaybackInfo v = null;
        if (isValidIndex(indexId)) {
            // With 3 items, index 2 yields index 0, so the last item preloads the first.
            int nextIndex = (indexId == playList.size() - 1) ? 0 : indexId + 1;
            v = playList.get(nextIndex);
        }
        return v;
    }

    @Override
    public void appendPlayList(List<PlaybackInfo> playList) {
        if (playList != null) {
            if (hasPlayList()) {
                // Appends into the existing list object, so that list must be mutable; an empty or
                // null current list is replaced by the given one instead.
                this.playList.addAll(playList);
            } else {
                this.playList = playList;
            }
        }
    }

    @Override
    public void setPlaylistListener(PlaylistListener listener) {
        this.playlistListener = listener;
    }

    /**
     * 标记已开始，首次调用时通知当前播放项
     */
    public void start() {
        if (!started) {
            notifyItemChanged();
        }
        started = true;
    }

    private void notifyItemChanged() {
        if (playlistListener != null) {
            playlistListener.onPlayItemChanged(getCurrentItemIndex());
        }
    }

    private boolean isValidIndex(int indexId) {
        return hasPlayList() && indexId >= 0 && indexId < playList.size();
    }

    private boolean hasPlayList() {
        return playList != null && !playList.isEmpty();
    }

}
