/*
 * Stores push messages in the evo_msg table and reads them back by message id, through one shared
 * store per process. getInstance builds the store lazily and opens a writable database that stays
 * open for the store's lifetime. saveMessages writes each model's text form into the info column,
 * and queryMessages parses that column back with JsonUtils.fromJson2, so the stored text must be
 * parseable by it.
 */
package com.rensatia.alicashier.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensatia.alicashier.model.PushModel;
import com.rensatia.alicashier.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PushMessageStore {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built store.
     */
    private static volatile PushMessageStore instance = null;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private PushMessageStore(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context is used; contexts passed to later calls are ignored.
     */
    public static PushMessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PushMessageStore.class) {
                if (instance == null) {
                    instance = new PushMessageStore(context);
                }
            }
        }
        return instance;
    }

    public void saveMessages(List<PushModel> pushModels) {
        // The batch commits as a whole only if the loop finishes; endTransaction in the finally
        // block rolls it back otherwise, and an empty list commits nothing.
        database.beginTransaction();
        try {
            for (PushModel pushMessage : pushModels) {
                ContentValues values = new ContentValues();
                values.put("msg_id", pushMessage.getMsg_id());
                values.put("info", pushMessage.toString());
                database.insert("evo_msg", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<PushModel> queryMessages(String msgId) {
        List<PushModel> pushModels = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM evo_msg where msg_id=?", new String[]{String.valueOf(msgId)});
        while (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("info"));
            pushModels.add(JsonUtils.fromJson2(json, PushModel.class));
        }
        cursor.close();

        return pushModels;
    }
}
