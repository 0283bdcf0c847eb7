/*
 * Opens the app's SQLite database at schema version 5 and hands table creation to one factory per
 * feature. onCreate builds every feature table on a fresh install. onUpgrade runs version-gated
 * steps chosen by the stored version. onDowngrade drops the tables it lists and then calls
 * onCreate to rebuild.
 */
package com.ixraren.epg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixraren.epg.cms.home.HomeLocalFactory;
import com.ixraren.epg.db.dac.DACLocalFactory;
import com.ixraren.epg.db.history.VodHistoryFactory;
import com.ixraren.epg.db.history.tv.TVLiveHistoryFactory;
import com.ixraren.epg.db.history.tvLoop.TVLoopHistoryFactory;
import com.ixraren.epg.db.localapp.LocalAppDBFactory;
import com.ixraren.epg.db.store.VodStoreFactory;
import com.ixraren.epg.db.store.tv.TVLiveStoreFactory;
import com.ixraren.epg.notificationcenter.NotificationFactory;

public class LocalOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "pptv_launcher.db";
	/**
	 * Raising this number makes existing installs go through onUpgrade on next open; a lower
	 * number than the stored one sends them through onDowngrade instead.
	 */
	private static final int DATABASE_VERSION = 5;

    public LocalOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        VodHistoryFactory.createDB(db);
        HomeLocalFactory.createDB(db);
		LocalAppDBFactory.createDB(db);
        VodStoreFactory.createDB(db);// 用户订阅
        DACLocalFactory.createDB(db);
        NotificationFactory.createDB(db);// 创建消息中心表
        TVLiveHistoryFactory.createDB(db);
        TVLiveStoreFactory.createDB(db);
        TVLoopHistoryFactory.createDB(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are separate ifs, not else-if, so each step runs for every older version; for
		// example oldVersion 3 runs both the duration column step and the 4 to 5 step.
		if (oldVersion <= 2) {
            VodHistoryFactory.dropTable(db, "channel_history");
            HomeLocalFactory.dropTable(db, "home_store");
            LocalAppDBFactory.dropTable(db, "localapp_info");
            VodStoreFactory.dropTable(db,  "channel_store");
            onCreate(db);
		}
		
		// 3 --> 4 modify
		if(oldVersion <= 3) {
            // Databases from version 3 get the duration column added to the existing history
            // table, so their rows are kept.
            VodHistoryFactory.add_column_duration(db);
		}
        // 4 --> 5
        if (oldVersion <= 4) {
            // Version 4 databases have no loop history table, so only that table is created here.
            TVLoopHistoryFactory.createDB(db);
        }
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards the data in these tables before onCreate rebuilds the schema.
        VodStoreFactory.dropTable(db, "channel_store");
        VodHistoryFactory.dropTable(db, "channel_history");
        HomeLocalFactory.dropTable(db, "home_store");
        DACLocalFactory.dropTable(db, "Dac_Failed");
        TVLiveHistoryFactory.dropTable(db, "tv_live_history");
        TVLiveStoreFactory.dropTable(db, "tv_live_store");
        NotificationFactory.dropTable(db, "notification_mine");
        onCreate(db);
	}
}
