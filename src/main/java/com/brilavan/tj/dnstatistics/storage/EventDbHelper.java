package com.brilavan.tj.dnstatistics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the analytics database; its one table dn_statistics holds the events waiting for upload.
 */
public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id; keys and values are kept as text.
        db.execSQL("CREATE TABLE dn_statistics(id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT, event_values TEXT)");
    }

    /**
     * A raised version keeps the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
