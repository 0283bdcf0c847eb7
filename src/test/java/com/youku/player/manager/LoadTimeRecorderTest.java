package com.youku.player.manager;

import static org.junit.Assert.assertNull;

import com.youku.player.manager.datasource.PlayerDataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player's control of a play list: play info that came while the user did not want playing is
 * kept until play(), and belongs to the item it came for.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTimeRecorderTest {
    private PlayerDataSource source;

    @After
    public void tearDown() {
        LoadTimeRecorder.getInstance().setDataSource(null);
        if (source != null) {
            source.release();
        }
    }

    @Test
    public void playAfterSwitchingItemDoesNotPlayTheOldKeptInfo() {
        LoadTimeRecorder recorder = LoadTimeRecorder.getInstance();
        recorder.init(RuntimeEnvironment.getApplication());
        source = new PlayerDataSource(RuntimeEnvironment.getApplication());
        recorder.setDataSource(source);
        recorder.setUserPlaying(false);

        // The info of the current item arrives while the user does not want playing: it is kept.
        recorder.onPlayInfo(PlayInfo.fromUri("http://127.0.0.1/first.m3u8", "first"));
        // The user moves to the next item, then presses play before its info arrives.
        recorder.next(false);
        recorder.play();
        ShadowLooper.idleMainLooper();

        assertNull(recorder.getPlayInfo());
    }
}
