package com.ixraren.wallpaperplayer;

import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import com.ixraren.player.IWallpaperPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WallpaperPlayerManager binds WallpaperService and reaches the wallpaper player manager through
 * the binder the service returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    @Test
    public void boundServiceAnswersWallpaperPlayerManager() {
        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        IBinder binder = service.onBind(new Intent());

        IWallpaperPlayerManager manager = IWallpaperPlayerManager.Stub.asInterface(binder);

        assertSame(WallpaperPlayerManagerService.getInstance(), manager);
    }
}
