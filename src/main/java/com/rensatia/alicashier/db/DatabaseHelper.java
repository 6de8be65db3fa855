/*
 * Opens evo_push.db through SQLiteOpenHelper. The helper calls onCreate the first time the file is
 * opened and onUpgrade when the stored version is lower than DB_VERSION.
 */
package com.rensatia.alicashier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push message database: table evo_msg keeps each received message's id and JSON text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "evo_push.db";
    /**
     * Raising this number makes onUpgrade drop evo_msg, which deletes every stored message before
     * the table is recreated empty.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msg_id has no unique constraint, so the same message id can be stored more than once.
        db.execSQL("CREATE TABLE evo_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS evo_msg");
        onCreate(db);
    }
}
