/*
 * Shows the shopping list. It opens CommentsDataSource, reads the ingredients grouped by recipe
 * name in the map's iteration order, closes the source, then adds one TextView per line to the
 * container layout. Each recipe gets a bold heading followed by one bulleted line per ingredient.
 * An empty map gives a single placeholder line instead.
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

import com.garrivia.chickenfree.Data.CommentsDataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import tasty.egg.recipes.offline.R;

/**
 * The shopping list: the ingredients from CommentsDataSource, grouped under their recipe's name.
 */
public class ShoppingList extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.shopping_list_screen_title);
        LinearLayout list = view.findViewById(R.id.shoppingListContainer);
        CommentsDataSource dataSource = new CommentsDataSource(requireContext());
        // The map is read between open and close and only used after close, so nothing below
        // touches the data source.
        dataSource.open();
        LinkedHashMap<String, ArrayList<String>> byRecipe = dataSource.getShoppingListByRecipe();
        dataSource.close();
        if (byRecipe.isEmpty()) {
            addText(list, getString(R.string.shopping_list_empty), false);
        }
        // When byRecipe is empty this loop adds nothing, so only the placeholder shows.
        for (Map.Entry<String, ArrayList<String>> entry : byRecipe.entrySet()) {
            addText(list, entry.getKey(), true);
            for (String ingredient : entry.getValue()) {
                addText(list, "• " + ingredient, false);
            }
        }
    }

    private void addText(LinearLayout list, String text, boolean heading) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        // Padding is in raw pixels: 24 above a heading to set recipe groups apart, 4 above an
        // item, and 4 below both.
        textView.setPadding(0, heading ? 24 : 4, 0, 4);
        if (heading) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        list.addView(textView);
    }
}
