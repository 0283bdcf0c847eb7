package com.youku.player;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.VideoPlayType;

import java.util.Map;

/**
 * Everything the player tells the app: loading, playback states and progress, buffering, adverts,
 * definition and language switches, errors.
 */
public interface PlayerMonitor {
    void onStartLoading();

    void onLoadSuccess();

    void onLoadFail(LoadFailure failure, Map<?, ?> errorMap);

    void onPlayItemChanged(PlayItemBuilder item, int index);

    void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext);

    void onPreparing();

    void onPrepared();

    void onPlay();

    void onPause();

    void onStop();

    void onComplete();

    void onPlayOver(PlayItemBuilder item);

    void onSeekComplete();

    void onProgressUpdated(int position, int bufferPercentage, int duration);

    void onBuffering(int percentage, boolean needUpdate, int bufferCount);

    void onBufferingSize(int size);

    void onError(PlayerError error, PlayerErrorInfo info, int code);

    void onDecodeChanged(boolean isSystemDecode, int decodeTime, int needUpdate);

    void onDefinitionChanged(int result);

    void onLanguageChanged(int result);

    void onVideoType(VideoPlayType type);

    void onSkipHeader(int time);

    void onSkipTail(int time);

    void onAdvertPlay(AdvertType type, AdvertShow show);

    void onMidAdvertWillPlay();

    void onShowPauseAdvert();

    void onDismissPauseAdvert();

    void onVideoClick();
}
