package com.garrivia.chickenfree.Activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
        recipe = url == null ? null : db.getRecipeByShortCode(url.split("&")[0]);
        db.close();
        if (recipe == null) {
            Toast.makeText(this, R.string.import_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        nameEdit = findViewById(R.id.importName);
        ingredientsEdit = findViewById(R.id.importIngredients);
        directionsEdit = findViewById(R.id.importDirections);
        nameEdit.setText(recipe.getRecipeName());
        ingredientsEdit.setText(recipe.getIngredients());
        directionsEdit.setText(recipe.getDirections());
        findViewById(R.id.importSave).setOnClickListener(v -> saveFork());
    }

    private void saveFork() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError(getString(R.string.import_name_empty));
            return;
        }
        // the loaded recipe is a copy: every other field, the category included, stays as read
        recipe.setShortCode(recipe.getShortCode() + "-fork");
        recipe.setFork(true);
        recipe.setRecipeName(name);
        recipe.setIngredients(ingredientsEdit.getText().toString());
        recipe.setDirections(directionsEdit.getText().toString());
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(this);
        db.openWritable();
        db.insertFork(recipe);
        db.close();
        finish();
    }
}
