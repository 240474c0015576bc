/*
 * Builds a plain list of text views when the view is created: a bold header for each collection
 * name, followed by one indented row per recipe in that collection. It reads from the collections
 * helper held by MainActivity's BaseValues, so it must be hosted by MainActivity. A tap hands the
 * recipe's original short code to MainActivity.openRecipeByShortCode, which reloads the recipe
 * from the main database rather than using the object listed here.
 */
package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Collections;

import tasty.egg.recipes.offline.R;

/**
 * The user's collections (arguments "category", "type"="collections"), each with its recipes;
 * tapping a recipe opens it on the recipe screen.
 */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The category argument only sets the title; the list shows every collection whether or
        // not a category is given.
        Category category = getArguments() == null ? null : (Category) getArguments().getSerializable("category");
        if (category != null) {
            requireActivity().setTitle(category.getName());
        }
        MainActivity activity = (MainActivity) requireActivity();
        DB_Sqlite_Operations_Collections collections = activity.baseValues.db_sqlite_operations_collections;
        LinearLayout list = view.findViewById(R.id.collectionsContainer);
        for (String name : collections.getAllCollectionNames()) {
            TextView header = new TextView(requireContext());
            header.setText(name);
            header.setTypeface(null, Typeface.BOLD);
            // These padding values are raw pixels, not dp.
            header.setPadding(0, 24, 0, 8);
            list.addView(header);
            for (final Recipe recipe : collections.getRecipesInCollection(name)) {
                TextView row = new TextView(requireContext());
                row.setText(recipe.getRecipeName());
                row.setPadding(16, 12, 0, 12);
                // The original short code is passed, so the recipe opens from the main recipe
                // table; if that code is not found there, the tap does nothing.
                row.setOnClickListener(v -> activity.openRecipeByShortCode(recipe.getShort_code_original(),
                        recipe.getRecipeName(), false, NavHostFragment.findNavController(this)));
                list.addView(row);
            }
        }
    }
}
