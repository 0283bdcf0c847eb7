/*
 * Opens the app's SQLite database at version 2 and hands table creation and upgrades to
 * PlayHistoryFactory, so the play_history table is built on first open and migrated when an older
 * version is found.
 */
package com.ixraren.wallpaperplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库管理者
 */
public class LocalOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pptv_player.db";
    private static final int DATABASE_VERSION = 2;

    public LocalOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PlayHistoryFactory.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PlayHistoryFactory.updateTable(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade only runs CREATE TABLE IF NOT EXISTS, so an existing play_history table is
        // kept as it is.
        onCreate(db);
    }
}
