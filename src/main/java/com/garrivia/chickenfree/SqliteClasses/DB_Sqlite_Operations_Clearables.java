/*
 * SQLiteOpenHelper over clearables.db with one table of followed categories keyed by dbname.
 * Following means a row is present: insertFollowing with true upserts the row, with false deletes
 * it, and isFollowing checks for it. Each call fetches the database from the helper.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The categories the user follows. isFollowing opens the database itself when it is not open. */
public class DB_Sqlite_Operations_Clearables extends SQLiteOpenHelper {

    public DB_Sqlite_Operations_Clearables(Context context) {
        super(context, "clearables.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE following (dbname TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openWritable() {
        getWritableDatabase();
    }

    public boolean isFollowing(String categoryDbname) {
        // Only the presence of a row is checked; the stored name is never read here.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM following WHERE dbname = ?", new String[]{categoryDbname})) {
            return c.moveToFirst();
        }
    }

    /** With following true the follow is stored; with false it is removed. */
    public void insertFollowing(String categoryDbname, String name, boolean following) {
        if (following) {
            ContentValues v = new ContentValues();
            v.put("dbname", categoryDbname);
            v.put("name", name);
            // CONFLICT_REPLACE makes a repeat follow update the stored name instead of failing;
            // deleting a category that is not followed changes nothing.
            getWritableDatabase().insertWithOnConflict("following", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            getWritableDatabase().delete("following", "dbname = ?", new String[]{categoryDbname});
        }
    }
}
