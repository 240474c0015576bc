/*
 * SQLiteOpenHelper over collections.db, with a collections table holding one row per name and a
 * collection_recipes table holding one row per collection and recipe, plus a synced flag. The db
 * field records whether openWritable has pinned the database open. use() returns that handle or
 * opens one, and done() closes the helper only when nothing is pinned, so every public method
 * pairs use() with done(). readAllCollections counts each collection's recipes in the same query.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

/**
 * The user's collections and the recipes in them (keyed by the recipe's original short code).
 * Most callers never open it, so each method opens the database when it is not open and closes it
 * again afterwards; between openWritable() and close() it stays open.
 */
public class DB_Sqlite_Operations_Collections extends SQLiteOpenHelper {
    /**
     * Non-null only between openWritable() and close(); done() checks whether it is null.
     */
    private SQLiteDatabase db;

    public DB_Sqlite_Operations_Collections(Context context) {
        super(context, "collections.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collections (name TEXT PRIMARY KEY, img_url TEXT, added_time TEXT)");
        db.execSQL("CREATE TABLE collection_recipes (collection TEXT, short_code TEXT, img_url TEXT,"
                + " recipe_name TEXT, added_time TEXT, synced INTEGER DEFAULT 0, PRIMARY KEY (collection, short_code))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openWritable() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Clearing db first makes later calls go back to opening and closing the database per
        // call.
        db = null;
        super.close();
    }

    private SQLiteDatabase use() {
        // getWritableDatabase serves reads as well, so one handle covers every method.
        return db != null ? db : getWritableDatabase();
    }

    private void done() {
        // While openWritable has pinned the database, the handle stays open for the next call.
        if (db == null) super.close();
    }

    private ArrayList<String> names(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        // The cursor closes before done(), because done() may close the database under it.
        try (Cursor c = use().rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        done();
        return list;
    }

    /** Marks the recipe's membership of the collection as sent to the server. */
    public void insertSyncedCollections(String collectionName, String shortCodeOriginal) {
        ContentValues v = new ContentValues();
        v.put("synced", 1);
        // Only an existing membership row changes; nothing is inserted when no row matches.
        use().update("collection_recipes", v, "collection = ? AND short_code = ?", new String[]{collectionName, shortCodeOriginal});
        done();
    }

    public ArrayList<String> getAllCollectionNames() {
        return names("SELECT name FROM collections ORDER BY rowid");
    }

    /** Creates the collection (its image is the recipe's, or a planner drawable) holding the recipe. */
    public void insertCollection(Collection c, String imgUrl, String shortCodeOriginal, String recipeName, String timeStamp) {
        ContentValues v = new ContentValues();
        v.put("name", c.getName());
        // A null or empty image URL stores "planner_dinner" for the collection, while the
        // membership row below keeps the raw imgUrl.
        v.put("img_url", imgUrl == null || imgUrl.isEmpty() ? "planner_dinner" : imgUrl);
        v.put("added_time", timeStamp);
        // CONFLICT_IGNORE keeps an existing collection's image and time, so adding to a known name
        // only adds the recipe.
        use().insertWithOnConflict("collections", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        // The database stays open from the insert above into this call, whose done() closes it
        // when nothing is pinned.
        insertRecipeToCollection(c.getName(), shortCodeOriginal, imgUrl, recipeName, timeStamp);
    }

    public ArrayList<String> getCollectionsofRecipe(String shortCodeOriginal) {
        return names("SELECT collection FROM collection_recipes WHERE short_code = ? ORDER BY rowid", shortCodeOriginal);
    }

    /**
     * Both callers (the favourite sheet) pass true and draw one card per collection, ticking those
     * that getCollectionsofRecipe names: true selects every collection, false only the collections
     * that hold shortCodeOriginal.
     */
    public ArrayList<Collection> readAllCollections(boolean allCollections, String shortCodeOriginal) {
        ArrayList<Collection> list = new ArrayList<>();
        // The correlated subquery fills each collection's recipe count: a collection with two
        // membership rows gets 2, and an empty one gets 0. With allCollections false, the IN
        // filter keeps only the collections that hold shortCodeOriginal.
        String sql = "SELECT c.name, c.img_url, c.added_time, (SELECT COUNT(*) FROM collection_recipes r WHERE r.collection = c.name)"
                + " FROM collections c" + (allCollections ? "" : " WHERE c.name IN (SELECT collection FROM collection_recipes WHERE short_code = ?)")
                + " ORDER BY c.rowid";
        // The args array is null when the SQL has no placeholder, because rawQuery rejects bind
        // arguments that have no placeholder to match.
        try (Cursor cursor = use().rawQuery(sql, allCollections ? null : new String[]{shortCodeOriginal})) {
            while (cursor.moveToNext()) {
                Collection c = new Collection();
                c.setName(cursor.getString(0));
                c.setImgUrl(cursor.getString(1));
                c.setAdded_time(cursor.getString(2));
                c.setRecipeCount(cursor.getInt(3));
                list.add(c);
            }
        }
        done();
        return list;
    }

    public void deleteRecipeFromCollection(String collectionName, String shortCodeOriginal) {
        use().delete("collection_recipes", "collection = ? AND short_code = ?", new String[]{collectionName, shortCodeOriginal});
        done();
    }

    public void insertRecipeToCollection(String collectionName, String shortCodeOriginal, String imgUrl, String recipeName, String time) {
        ContentValues v = new ContentValues();
        v.put("collection", collectionName);
        v.put("short_code", shortCodeOriginal);
        v.put("img_url", imgUrl);
        v.put("recipe_name", recipeName);
        v.put("added_time", time);
        // CONFLICT_REPLACE on (collection, short_code) refreshes the name, image and time of a
        // recipe already in the collection. It also resets synced to its default of 0, since that
        // column is not in the values.
        use().insertWithOnConflict("collection_recipes", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        done();
    }

    public void deleteRecipeFromAllCollections(String shortCodeOriginal) {
        // Removes membership rows only; the collections themselves remain, with lower counts.
        use().delete("collection_recipes", "short_code = ?", new String[]{shortCodeOriginal});
        done();
    }

    /** The recipes of one collection, newest first: short code (original), name and image filled. */
    public ArrayList<Recipe> getRecipesInCollection(String collectionName) {
        ArrayList<Recipe> list = new ArrayList<>();
        try (Cursor c = use().rawQuery("SELECT short_code, recipe_name, img_url FROM collection_recipes"
                + " WHERE collection = ? ORDER BY added_time DESC", new String[]{collectionName})) {
            while (c.moveToNext()) {
                Recipe r = new Recipe();
                r.setShortCode(c.getString(0));
                // Both short-code fields get the stored code, which is the original code that
                // collections key by.
                r.setShort_code_original(c.getString(0));
                r.setRecipeName(c.getString(1));
                r.setImgUrl(c.getString(2));
                list.add(r);
            }
        }
        done();
        return list;
    }
}
