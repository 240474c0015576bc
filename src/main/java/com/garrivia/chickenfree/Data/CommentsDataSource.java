/*
 * Stores the shopping list in its own SQLite database file, with a single table. It answers the
 * questions the shopping screens ask: whether a recipe or one of its ingredients is already
 * listed, adding or removing ingredients, and reading everything grouped by recipe. Rows are
 * matched by recipe name, not by short code. The auto-increment id gives the insertion order that
 * the grouped read relies on.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The shopping list: one row per ingredient, with its recipe's name and short code. */
public class CommentsDataSource extends SQLiteOpenHelper {

    public CommentsDataSource(Context context) {
        super(context, "shoppinglist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shopping (id INTEGER PRIMARY KEY AUTOINCREMENT, ingredient TEXT, recipe_name TEXT, short_code TEXT)");
    }

    /**
     * Version 1 is the only schema, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        getWritableDatabase();
    }

    /**
     * where is pasted into the SQL text and comes only from the fixed conditions below; the values
     * are passed as bound arguments.
     */
    private boolean exists(String where, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM shopping WHERE " + where, args)) {
            // True as soon as one row matches; no count is needed.
            return c.moveToFirst();
        }
    }

    public boolean checkRecipeInShoppingList(String recipeName) {
        return exists("recipe_name = ?", recipeName);
    }

    public boolean checkDuplicate(String ingredient, String recipeName) {
        return exists("ingredient = ? AND recipe_name = ?", ingredient, recipeName);
    }

    /**
     * Inserts without looking for an existing row; checkDuplicate answers that question
     * separately.
     */
    public void addIngredient(String ingredient, String recipeName, String shortCode) {
        ContentValues v = new ContentValues();
        v.put("ingredient", ingredient);
        v.put("recipe_name", recipeName);
        v.put("short_code", shortCode);
        getWritableDatabase().insert("shopping", null, v);
    }

    public void deleteIngredient(String recipeName, String ingredient) {
        getWritableDatabase().delete("shopping", "recipe_name = ? AND ingredient = ?", new String[]{recipeName, ingredient});
    }

    public void deleteRecipeIngredients(String recipeName) {
        getWritableDatabase().delete("shopping", "recipe_name = ?", new String[]{recipeName});
    }

    /** Recipe name -> its ingredients, both in the order they were added. */
    public LinkedHashMap<String, ArrayList<String>> getShoppingListByRecipe() {
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
        // Ordering by id keeps insertion order, and the LinkedHashMap keeps the order in which
        // recipes first appear: adding A1, B1, A2 gives A -> [A1, A2], then B -> [B1].
        try (Cursor c = getReadableDatabase().rawQuery("SELECT recipe_name, ingredient FROM shopping ORDER BY id", null)) {
            while (c.moveToNext()) {
                map.computeIfAbsent(c.getString(0), k -> new ArrayList<>()).add(c.getString(1));
            }
        }
        return map;
    }
}
