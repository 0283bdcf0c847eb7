package com.youku.player.manager;

import android.content.Context;

import com.youku.player.entity.LanguageBean;
import com.youku.player.manager.datasource.DataSource;
import com.youku.player.widget.YoukuScreenView;
import com.youku.upsplayer.module.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * What YoukuVideoPlayer asks of the player controller: the data source and screen it works with,
 * playback commands, and the state, positions (ms), definitions and adverts of the played item.
 * States are PlayEvent.PE_STATE_*.
 */
public interface PlayerControl {
    void init(Context context);

    void setDataSource(DataSource dataSource);

    void setScreenView(YoukuScreenView screenView);

    void setAdViewListener(PlayEvent.AdViewListener listener);

    void play();

    void pause();

    /**
     * Stops playback. notifyOver tells the listeners the item is over; forNewSource forgets the
     * item's play info because another source follows.
     */
    void stop(boolean notifyOver, boolean forNewSource);

    void next(boolean isAuto);

    void previous();

    void playIndex(int index);

    boolean seekTo(int msec);

    boolean fastForward(int sec);

    boolean fastBackward(int sec);

    int adjustVolume(boolean up);

    boolean canPause();

    boolean canSeekForward();

    boolean canSeekBackward();

    int getState();

    int getCurrentPosition();

    int getDuration();

    int getVideoDuration();

    int getBufferPercentage();

    int getDefinition();

    List<Integer> getSupportDefinitions();

    boolean changeDefinition(int definition);

    boolean changeLanguage(LanguageBean language);

    ArrayList<Attachment> getSubtitleLangs();

    void setSubtitleLang(String langcode);

    int getDecodeType();

    boolean isAdvertInPlayback();

    boolean isPreAdvertInPlayback();

    PlayInfo getPlayInfo();
}
