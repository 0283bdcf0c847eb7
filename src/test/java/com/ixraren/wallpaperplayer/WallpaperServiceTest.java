package com.ixraren.wallpaperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.ixraren.player.IWallpaperPlayerManager;
import com.ixraren.player.core.PlayHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void historyOfTheFirstDatabaseVersionIsKeptByTheUpgrade() throws Exception {
        // a play history saved by the first database version, whose table has no package column
        RuntimeEnvironment.getApplication().deleteDatabase("pptv_player.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("pptv_player.db"), null);
        db.execSQL("CREATE TABLE play_history (_id integer primary key, ctime integer, playurl varchar,"
                + " programindex integer, programposition integer)");
        db.execSQL("INSERT INTO play_history (ctime, playurl, programindex, programposition)"
                + " VALUES (1000, 'pptv:///vid/100', 0, 5000)");
        db.setVersion(1);
        db.close();

        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        IWallpaperPlayerManager manager = IWallpaperPlayerManager.Stub.asInterface(service.onBind(new Intent()));

        PlayHistory[] histories = manager.getHistories("pptv:///vid/100", 0, -1, -1);
        assertEquals(1, histories.length);
        assertEquals(5000, histories[0].mStatus.getPosition());
    }
}
