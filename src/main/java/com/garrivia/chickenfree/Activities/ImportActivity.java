/*
 * Loads one recipe by the short code taken from the "url" extra and shows its name, ingredients
 * and directions in three edit fields. On Save, saveFork writes the edited recipe back as a
 * separate fork row and closes the screen. onCreate must run first, because saveFork changes and
 * stores the same Recipe object that onCreate loaded rather than building a new one.
 */
package com.garrivia.chickenfree.Activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import tasty.egg.recipes.offline.R;

/**
 * Forks a recipe: extra "url" is the short code followed by "&isnative=1". The name, ingredients
 * and directions are edited here; Save stores the copy as "<short code>-fork" and closes.
 */
public class ImportActivity extends AppCompatActivity {
    Recipe recipe;
    EditText nameEdit, ingredientsEdit, directionsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
            ((TextView) findViewById(R.id.importTitle)).setText(title);
        }
        String url = getIntent().getStringExtra("url");
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(this);
        db.openReadable();
        // Only the part before the first "&" is the code, so "abc12&isnative=1" looks up "abc12".
        recipe = db.getRecipeByShortCode(url.split("&")[0]);
        db.close();
        nameEdit = findViewById(R.id.importName);
        ingredientsEdit = findViewById(R.id.importIngredients);
        directionsEdit = findViewById(R.id.importDirections);
        nameEdit.setText(recipe.getRecipeName());
        ingredientsEdit.setText(recipe.getIngredients());
        directionsEdit.setText(recipe.getDirections());
        findViewById(R.id.importSave).setOnClickListener(v -> saveFork());
    }

    private void saveFork() {
        // The loaded recipe is a copy, so every other field, the category included, stays as read.
        recipe.setShortCode(recipe.getShortCode() + "-fork");
        recipe.setFork(true);
        // Only the name is trimmed; ingredients and directions keep their whitespace and line
        // breaks as typed.
        recipe.setRecipeName(nameEdit.getText().toString().trim());
        recipe.setIngredients(ingredientsEdit.getText().toString());
        recipe.setDirections(directionsEdit.getText().toString());
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(this);
        // The write opens its own connection and closes it before finish() returns to the previous
        // screen.
        db.openWritable();
        db.insertFork(recipe);
        db.close();
        finish();
    }
}
