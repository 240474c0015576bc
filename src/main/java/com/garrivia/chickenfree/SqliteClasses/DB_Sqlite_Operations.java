/*
 * SQLiteOpenHelper over recipes.db with three tables: recipes, categories and favourites. On first
 * creation, onCreate builds the tables, and seed() fills recipes and categories from the raw JSON
 * resource through fromJson and then values. Reads go through recipes() and fromCursor, so the
 * column names in onCreate, values and fromCursor must match. Favourites are rows keyed by short
 * code with a status and a synced flag, and forks are ordinary recipe rows with is_fork set to 1.
 * Every method fetches the database from the helper itself, which opens the file on first use.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

import tasty.egg.recipes.offline.R;

/**
 * The offline recipes (seeded from res/raw/recipes.json when the database is first created),
 * their categories, the favourites and the forks. Callers open before a call and close after.
 */
public class DB_Sqlite_Operations extends SQLiteOpenHelper {
    /**
     * Application context, so the helper holds no Activity; only seed uses it, to read the raw
     * resource.
     */
    private final Context context;

    public DB_Sqlite_Operations(Context context) {
        super(context, "recipes.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // short_code is the primary key. A duplicate code makes the plain insert in seed return -1
        // and skip the row, while insertFork replaces the existing row. is_fork defaults to 0.
        db.execSQL("CREATE TABLE recipes (short_code TEXT PRIMARY KEY, name TEXT, category TEXT, duration TEXT,"
                + " servings TEXT, rating REAL, img_url TEXT, thumb_url TEXT, ingredients TEXT, directions TEXT,"
                + " carb TEXT, prot TEXT, fat TEXT, cal TEXT, c_strength TEXT, c_origin TEXT, c_pot_size TEXT,"
                + " c_baking_methods TEXT, c_diet_type TEXT, c_difficulty TEXT, c_temperature TEXT,"
                + " c_description TEXT, c_equipment TEXT, pop_in_ad TEXT, is_fork INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE categories (dbname TEXT PRIMARY KEY, name TEXT, img_url TEXT)");
        db.execSQL("CREATE TABLE favourites (short_code TEXT PRIMARY KEY, status INTEGER, synced INTEGER)");
        // SQLiteOpenHelper runs onCreate inside a transaction when the file is first made, so the
        // seed runs once, along with the table creation.
        seed(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void seed(SQLiteDatabase db) {
        try (InputStream in = context.getResources().openRawResource(R.raw.recipes)) {
            // The whole resource is read into one UTF-8 string and parsed at once; the top-level
            // object needs "categories" and "recipes" arrays, or getJSONArray throws.
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            JSONArray categories = seed.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject o = categories.getJSONObject(i);
                ContentValues v = new ContentValues();
                // dbname and name are required, because getString throws when either is absent; a
                // missing imgUrl becomes an empty string through optString.
                v.put("dbname", o.getString("dbname"));
                v.put("name", o.getString("name"));
                v.put("img_url", o.optString("imgUrl"));
                db.insert("categories", null, v);
            }
            JSONArray recipes = seed.getJSONArray("recipes");
            for (int i = 0; i < recipes.length(); i++) {
                // Each recipe goes JSON to Recipe to ContentValues, the same values() mapping that
                // insertFork uses, so a column added to values is seeded too.
                db.insert("recipes", null, values(fromJson(recipes.getJSONObject(i))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shortCode, name, category, ingredients and directions are required, and a missing one throws
     * and ends the seed. optString without a default stores "" for an absent duration, servings
     * value or image URL. The nutrition and cocktail keys default to null, which is stored as
     * NULL.
     */
    private static Recipe fromJson(JSONObject o) throws Exception {
        Recipe r = new Recipe();
        r.setShortCode(o.getString("shortCode"));
        r.setRecipeName(o.getString("name"));
        r.setCategory(o.getString("category"));
        r.setDuration(o.optString("duration"));
        r.setServings(o.optString("servings"));
        // An absent rating becomes 0.
        r.setRating((float) o.optDouble("rating", 0));
        r.setImgUrl(o.optString("imgUrl"));
        r.setThumb_url(o.optString("thumbUrl"));
        r.setIngredients(join(o.getJSONArray("ingredients")));
        r.setDirections(join(o.getJSONArray("directions")));
        r.setCarbValue(o.optString("carb", null));
        r.setProtValue(o.optString("prot", null));
        r.setFatValue(o.optString("fat", null));
        r.setCalValue(o.optString("cal", null));
        // Without a "cocktail" object, every cocktail field stays null.
        JSONObject cocktail = o.optJSONObject("cocktail");
        if (cocktail != null) {
            r.setCocktailStrength(cocktail.optString("strength", null));
            r.setCocktailOrigin(cocktail.optString("origin", null));
            r.setCocktailpot_size(cocktail.optString("pot_size", null));
            r.setCocktailbaking_methods(cocktail.optString("baking_methods", null));
            r.setCocktaildiet_type(cocktail.optString("diet_type", null));
            r.setCocktailCooking_difficulty(cocktail.optString("difficulty", null));
            r.setCocktailcooking_temperature(cocktail.optString("temperature", null));
            r.setCocktailDescription(cocktail.optString("description", null));
            r.setCocktailEquipment(cocktail.optString("equipment", null));
        }
        JSONObject ad = o.optJSONObject("popInAd");
        // The promotion object is stored as JSON text, which RecipeFragment parses back into its
        // fields.
        if (ad != null) r.setmPopInAdString(ad.toString());
        return r;
    }

    /**
     * Joins with \n so that Recipe's line splitting can undo it: ["a","b"] becomes "a\nb", and an
     * empty array gives "".
     */
    private static String join(JSONArray a) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(a.getString(i));
        }
        return sb.toString();
    }

    /**
     * One entry per column of the recipes table; is_fork becomes 1 or 0.
     */
    private static ContentValues values(Recipe r) {
        ContentValues v = new ContentValues();
        v.put("short_code", r.getShortCode());
        v.put("name", r.getRecipeName());
        v.put("category", r.getCategory());
        v.put("duration", r.getDuration());
        v.put("servings", r.getServings());
        v.put("rating", r.getRating());
        v.put("img_url", r.getImgUrl());
        v.put("thumb_url", r.getThumb_url());
        v.put("ingredients", r.getIngredients());
        v.put("directions", r.getDirections());
        v.put("carb", r.getCarbValue());
        v.put("prot", r.getProtValue());
        v.put("fat", r.getFatValue());
        v.put("cal", r.getCalValue());
        v.put("c_strength", r.getCocktailStrength());
        v.put("c_origin", r.getCocktailOrigin());
        v.put("c_pot_size", r.getCocktailpot_size());
        v.put("c_baking_methods", r.getCocktailbaking_methods());
        v.put("c_diet_type", r.getCocktaildiet_type());
        v.put("c_difficulty", r.getCocktailCooking_difficulty());
        v.put("c_temperature", r.getCocktailcooking_temperature());
        v.put("c_description", r.getCocktailDescription());
        v.put("c_equipment", r.getCocktailEquipment());
        v.put("pop_in_ad", r.getmPopInAdString());
        v.put("is_fork", r.isFork() ? 1 : 0);
        return v;
    }

    private static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws when a column is missing, so a name that differs from the
        // schema fails at once instead of reading another column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static Recipe fromCursor(Cursor c) {
        Recipe r = new Recipe();
        r.setShortCode(string(c, "short_code"));
        r.setRecipeName(string(c, "name"));
        r.setCategory(string(c, "category"));
        r.setDuration(string(c, "duration"));
        r.setServings(string(c, "servings"));
        r.setRating(c.getFloat(c.getColumnIndexOrThrow("rating")));
        r.setImgUrl(string(c, "img_url"));
        r.setThumb_url(string(c, "thumb_url"));
        r.setIngredients(string(c, "ingredients"));
        r.setDirections(string(c, "directions"));
        r.setCarbValue(string(c, "carb"));
        r.setProtValue(string(c, "prot"));
        r.setFatValue(string(c, "fat"));
        r.setCalValue(string(c, "cal"));
        r.setCocktailStrength(string(c, "c_strength"));
        r.setCocktailOrigin(string(c, "c_origin"));
        r.setCocktailpot_size(string(c, "c_pot_size"));
        r.setCocktailbaking_methods(string(c, "c_baking_methods"));
        r.setCocktaildiet_type(string(c, "c_diet_type"));
        r.setCocktailCooking_difficulty(string(c, "c_difficulty"));
        r.setCocktailcooking_temperature(string(c, "c_temperature"));
        r.setCocktailDescription(string(c, "c_description"));
        r.setCocktailEquipment(string(c, "c_equipment"));
        r.setmPopInAdString(string(c, "pop_in_ad"));
        // Any value other than 1 reads as not a fork.
        r.setFork(c.getInt(c.getColumnIndexOrThrow("is_fork")) == 1);
        return r;
    }

    /**
     * selection and args go straight to query, and a null selection returns every row; rows come
     * back ordered by rowid.
     */
    private ArrayList<Recipe> recipes(String selection, String... args) {
        ArrayList<Recipe> list = new ArrayList<>();
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor c = getReadableDatabase().query("recipes", null, selection, args, null, null, "rowid")) {
            while (c.moveToNext()) list.add(fromCursor(c));
        }
        return list;
    }

    public void openReadable() {
        getReadableDatabase();
    }

    public void openWritable() {
        getWritableDatabase();
    }

    public boolean isFavourited(Recipe r) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM favourites WHERE short_code = ? AND status = 1", new String[]{r.getShortCode()})) {
            // A row with status 0 counts as not favourited, the same as no row at all.
            return c.moveToFirst();
        }
    }

    /** Status is 1 for a favourite and 0 for none; synced is 0 when stored locally only and 1 when the server has it. */
    public void insertFavourite(Recipe r, int status, int synced) {
        ContentValues v = new ContentValues();
        v.put("short_code", r.getShortCode());
        v.put("status", status);
        v.put("synced", synced);
        // CONFLICT_REPLACE makes this an upsert on short_code, so a call with status 0 overwrites
        // an earlier 1 instead of adding a second row.
        getWritableDatabase().insertWithOnConflict("favourites", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateIngredientsServings(String ingredients, String servings, String shortCode) {
        ContentValues v = new ContentValues();
        v.put("ingredients", ingredients);
        v.put("servings", servings);
        // Only the matching row is updated, so an unknown short code changes nothing; servings is
        // stored as text, as Recipe keeps it.
        getWritableDatabase().update("recipes", v, "short_code = ?", new String[]{shortCode});
    }

    public ArrayList<Recipe> getAllRecipes() {
        return recipes(null);
    }

    public ArrayList<Recipe> getRecipesOfCategory(String dbname) {
        return recipes("category = ?", dbname);
    }

    public Recipe getRecipeByShortCode(String shortCode) {
        ArrayList<Recipe> list = recipes("short_code = ?", shortCode);
        // short_code is the primary key, so at most one row matches; the result is null when none
        // does.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> list = new ArrayList<>();
        // The columns are read by position, so the SELECT order of dbname, name and img_url must
        // match the index reads below.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT dbname, name, img_url FROM categories ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setDbname(c.getString(0));
                category.setName(c.getString(1));
                category.setImgUrl(c.getString(2));
                list.add(category);
            }
        }
        return list;
    }

    /** Stores a forked recipe under its own short code, marked as a fork. */
    public void insertFork(Recipe fork) {
        ContentValues v = values(fork);
        // Set to 1 whatever the Recipe's own flag says; CONFLICT_REPLACE overwrites any existing
        // row with the same short code.
        v.put("is_fork", 1);
        getWritableDatabase().insertWithOnConflict("recipes", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
