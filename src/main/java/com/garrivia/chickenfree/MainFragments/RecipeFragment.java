/*
 * Builds the recipe detail screen. It reads the Recipe from the arguments and parses the recipe's
 * docked-promotion JSON into the public fields. It then builds two parallel lists, row keys and
 * per-row item indices, which RecipeDetailAdapter turns into RecyclerView rows. The rows follow a
 * fixed order: the image, meal-plan options, one row per ingredient line, cooking options and
 * directions, then the optional nutrition and cocktail rows, then the fixed trailing rows. A
 * promotion row comes last, and only when the JSON parsed.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;

import app.recipedetail.RecipeDetailAdapter;
import tasty.egg.recipes.offline.R;

/**
 * The recipe detail screen: one RecyclerView whose rows RecipeDetailAdapter draws from the row keys
 * built here for what the recipe has (argument "recipe").
 */
public class RecipeFragment extends Fragment {
    /** The recipe's docked-promotion data, read by the adapter's "nativead" row; null when none. */
    public JSONObject popInAdData;
    /**
     * Filled from popInAdData in onViewCreated; each is null when its key is absent, and they stay
     * unset when parsing throws.
     */
    public String dockedImageUrl, dockedDeeplink, dockedSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity main = (MainActivity) requireActivity();
        // requireArguments throws when the fragment has no arguments, and the cast fails unless
        // the "recipe" entry is a Recipe.
        Recipe recipe = (Recipe) requireArguments().getSerializable("recipe");
        main.setTitle(recipe.getRecipeName());
        try {
            // A null or malformed string makes this throw, and the catch turns that into
            // popInAdData = null, so the "nativead" row is left out below.
            popInAdData = new JSONObject(recipe.getmPopInAdString());
            dockedImageUrl = popInAdData.optString("image", null);
            dockedDeeplink = popInAdData.optString("deeplink", null);
            dockedSource = popInAdData.optString("source", null);
        } catch (Exception e) {
            popInAdData = null;
        }

        // rows and ids must stay the same length, since entry i of ids is the item index for row
        // i. With three ingredient lines, rows 3, 4 and 5 are "ingredients" with ids 0, 1 and 2.
        ArrayList<String> rows = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        addRows(rows, ids, "mainImg", "optionsMealPlan", "ingredientsTitle");
        // getIngredientsArrayList splits the text anew on every call, so blank lines never get a
        // row.
        for (int i = 0; i < recipe.getIngredientsArrayList().size(); i++) {
            rows.add("ingredients");
            ids.add(i);
        }
        addRows(rows, ids, "optionsStartCooking", "directionsTitle", "directions");
        // The nutrition rows appear only for a non-empty calorie value, and the cocktail row only
        // for a non-empty strength; null and "" are treated alike.
        if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
            addRows(rows, ids, "composition", "calorie");
        }
        if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
            addRows(rows, ids, "cocktailItem");
        }
        addRows(rows, ids, "info", "comments", "share", "RelatedTitle", "related", "explore", "dmca");
        if (popInAdData != null) {
            addRows(rows, ids, "nativead");
        }

        RecyclerView recyclerView = view.findViewById(R.id.recipeRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecipeDetailAdapter(main, recipe, ids, rows, 0, main.baseValues, recipe.isFork(), view,
                null, null, null, null, null, getParentFragmentManager(), ImageLoader.getInstance(), null, this,
                recipe.isFork(), recyclerView, main, null, NavHostFragment.findNavController(this)));
    }

    /** Rows other than ingredients carry no item index. */
    private static void addRows(ArrayList<String> rows, ArrayList<Integer> ids, String... keys) {
        // Each key gets id 0, so both lists grow by the same count.
        for (String key : keys) {
            rows.add(key);
            ids.add(0);
        }
    }
}
