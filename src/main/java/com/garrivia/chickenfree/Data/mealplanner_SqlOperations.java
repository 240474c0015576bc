/*
 * Keeps meal plans in a separate SQLite database with one table. insert_mealplan adds a row, and
 * checkPlannerExist tells whether a plan with a given name is already stored.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Meal plans: an event name with its recipe, date (dd/MM/yy), time (HH:mm) and image. */
public class mealplanner_SqlOperations extends SQLiteOpenHelper {

    public mealplanner_SqlOperations(Context context) {
        super(context, "mealplanner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mealplans (id INTEGER PRIMARY KEY AUTOINCREMENT, event_name TEXT, recipe_name TEXT,"
                + " short_code TEXT, date TEXT, time TEXT, img_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        getWritableDatabase();
    }

    /** The caller strips apostrophes and commas from the name; stored names are compared the same way. */
    public boolean checkPlannerExist(String eventName) {
        // '''' is one escaped apostrophe in SQL, so a stored "Sunday's roast, big" is compared as
        // "Sundays roast big"; the argument matches only if it was stripped the same way.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM mealplans WHERE REPLACE(REPLACE(event_name, '''', ''), ',', '') = ?",
                new String[]{eventName})) {
            return c.moveToFirst();
        }
    }

    /**
     * Date and time are stored as the text passed in, so their dd/MM/yy and HH:mm formats are not
     * checked here.
     */
    public void insert_mealplan(String eventName, String recipeName, String shortCode, String date, String time, String imgUrl) {
        ContentValues v = new ContentValues();
        v.put("event_name", eventName);
        v.put("recipe_name", recipeName);
        v.put("short_code", shortCode);
        v.put("date", date);
        v.put("time", time);
        v.put("img_url", imgUrl);
        getWritableDatabase().insert("mealplans", null, v);
    }
}
