/*
 * Property set whose setters do more than store a value: each known key drives the test bed's play
 * view or player as soon as it is set. The value is stored first through the superclass, then the
 * key is matched by identity against the static keys. The option arrays on the keys give the
 * values offered for each control.
 */
package com.ixraren.wallpaperplayer.test;

import android.graphics.Rect;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.widget.WallpaperView;
import com.ixraren.wallpaperplayer.util.ViewUtils;

public class CtrlSet extends PropertySet {
    public static final PropKey<Boolean> PROP_PAUSE = new PropKey<Boolean>("暂停");
    public static final PropKey<String> PROP_STOP = new PropKey<String>("停止", new String[] {"停止"});
    /**
     * The first option is null, and it is passed on unchanged to ViewUtils.setPosition. The other
     * options are two window rectangles, one of which lies partly off screen.
     */
    public static final PropKey<Rect> PROP_SMALL_WINDOW = new PropKey<Rect>("小窗口", new Rect[] {
            null,
            new Rect(200, 200, 920, 605),
            new Rect(-200, -200, 1080, 520),
            });
    public static final PropKey<Integer> PROP_SEEK = new PropKey<Integer>("拖动",
            new Integer[] {10000, 100000, 10000000});
    public static final PropKey<Integer> PROP_VIDEO_CTRLS = new PropKey<Integer>("显示视频控制",
            new Integer[] {4, 8, 16, 12, 20, 24, 28});

    private TestBed mTestBed;

    CtrlSet(TestBed testBed) {
        mTestBed = testBed;
    }

    @Override
    public synchronized <E> void setProp(PropKey<E> key, E value) {
        super.setProp(key, value);
        if (key == PROP_SMALL_WINDOW) {
            ViewUtils.setPosition(mTestBed.mPlayView, (Rect) value);
        } else if (key == PROP_PAUSE) {
            // The value is unboxed, so it must not be null. true pauses the player and false
            // resumes it.
            if ((Boolean) value) {
                mTestBed.mWallpaperPlayer.pause();
            } else {
                mTestBed.mWallpaperPlayer.resume();
            }
        } else if (key == PROP_SEEK) {
            // The chosen option is passed as the second argument of seekTo, with -1 as the first.
            mTestBed.mWallpaperPlayer.seekTo(-1, (Integer) value);
        } else if (key == PROP_STOP) {
            mTestBed.mWallpaperPlayer.remove();
        } else if (key == PROP_VIDEO_CTRLS) {
            // For any other kind of play view the value is still stored, but nothing is shown.
            if (mTestBed.mPlayView instanceof WallpaperView) {
                ((WallpaperView) mTestBed.mPlayView).showVideoCtrls((Integer) value);
            }
        }
    }

}
