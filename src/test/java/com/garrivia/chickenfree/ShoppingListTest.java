/*
 * Drives the recipe screen's per-ingredient toggles and its add-all and remove-all buttons. Each
 * step is checked in three places: the row's icon, the shopping list stored in the app's database,
 * and the changes that the local AppServer recorded. After a dialog or a back press, the tests
 * fetch the rows again with detail() rather than reuse the old RecyclerView.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tasty.egg.recipes.offline.R;

/** The recipe screen's shopping-list buttons and the shopping list screen. */
public class ShoppingListTest extends AppTestBase {
    /**
     * The Tomato Soup lines in the order that add-all stores them; the whole list is compared with
     * the stored one, so the order matters.
     */
    private static final List<String> SOUP = Arrays.asList("6 tomatoes", "1 onion", "2 cloves garlic",
            "2 cups vegetable stock", "1 tbsp olive oil", "1/2 tsp salt");

    @Test
    public void oneIngredientInAndOut() {
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        tap(withText(rows, "1 onion"));
        assertEquals(R.drawable.mt_shoppingadded, icon(rows, "1 onion"));
        assertEquals(List.of("1 onion"), listed().get("Tomato Soup"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Added to the shopping list"));
        tap(withText(rows, "1 onion"));
        assertEquals(R.drawable.mt_shoppingadd, icon(rows, "1 onion"));
        assertTrue(listed().isEmpty());
        // The server changes arrive after the taps return, so the test polls until both are
        // recorded; index 0 is the add and index 1 the removal.
        waitUntil(() -> server.shoppingListChanges.size() == 2);
        assertChange(0, "1 onion", "true");
        assertChange(1, "1 onion", "false");
    }

    @Test
    public void addAllViewListThenRemoveAll() {
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        confirm(rows, "Add all ingredients to the shopping list");
        assertEquals(SOUP, listed().get("Tomato Soup"));
        tap(withText(activity.getWindow().getDecorView(), "View shopping list"));
        assertTrue(screen() instanceof ShoppingList);
        // The list screen shows the recipe name and then one bullet line per ingredient, so 1 + 6
        // = 7 texts for this soup.
        List<String> shown = texts(screen().requireView());
        assertEquals("Tomato Soup", shown.get(0));
        assertEquals("• 6 tomatoes", shown.get(1));
        assertEquals(SOUP.size() + 1, shown.size());

        activity.getOnBackPressedDispatcher().onBackPressed();
        rows = detail();
        confirm(rows, "Remove all ingredients from the shopping list");
        assertTrue(listed().isEmpty());
        rows = detail();
        assertEquals(R.drawable.mt_shoppingadd, icon(rows, "1 onion"));
        // Called only for its lookup: after remove-all, the button labelled Add all must be shown
        // again.
        withText(rows, "Add all ingredients to the shopping list");
        waitUntil(() -> server.shoppingListChanges.size() == 2);
        // Add-all and remove-all each record a single change, and its ingredient value is "1"
        // rather than an ingredient line.
        assertChange(0, "1", "true");
        assertChange(1, "1", "false");
    }

    /**
     * Add all stores an ingredient without its apostrophes; a tap on that row then removes it, and an
     * ingredient tapped in is shown as listed when the recipe opens again. (Ingredients with an
     * apostrophe come from a fork.)
     */
    @Test
    public void ingredientWithApostropheHasOneEntry() {
        // The fork is written before start so that the app lists it; it copies r3 and replaces the
        // name, code and ingredients.
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(app);
        db.openWritable();
        Recipe fork = db.getRecipeByShortCode("r3");
        fork.setShortCode("r3-fork");
        fork.setFork(true);
        fork.setRecipeName("Gran's Soup");
        fork.setIngredients("1 onion\n1 tsp baker's yeast");
        db.insertFork(fork);
        db.close();
        start(true);
        RecyclerView rows = openRecipe("Gran's Soup");
        confirm(rows, "Add all ingredients to the shopping list");
        rows = detail();
        // After add-all, this tap removes the yeast line, so only the onion is left stored.
        tap(withText(rows, "1 tsp baker's yeast"));
        assertEquals(List.of("1 onion"), listed().get("Gran's Soup"));
        // A second tap adds the yeast line back as one entry, which the reopened recipe below
        // shows as listed.
        tap(withText(rows, "1 tsp baker's yeast"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        rows = openRecipe("Gran's Soup");
        assertEquals(R.drawable.mt_shoppingadded, icon(rows, "1 tsp baker's yeast"));
    }

    /** Taps the add-all / remove-all button with the given label and confirms its dialog. */
    private void confirm(RecyclerView rows, String label) {
        View button = withText(rows, label);
        tap(button);
        // The dialog that the tap opened is the latest one Robolectric saw; its positive button
        // carries out the add or the removal.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private int icon(RecyclerView rows, String ingredient) {
        // The icon sits in the same row as the ingredient text, so it is found through the text
        // view's parent; the result is the drawable resource it was made from, mt_shoppingadd or
        // mt_shoppingadded.
        ImageView plus = ((View) withText(rows, ingredient).getParent()).findViewById(R.id.imagePlus);
        return shadowOf(plus.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the stored list straight from the app's database, keyed by recipe name, and opens and
     * closes it on each call.
     */
    private Map<String, ArrayList<String>> listed() {
        CommentsDataSource db = new CommentsDataSource(app);
        db.open();
        Map<String, ArrayList<String>> list = db.getShoppingListByRecipe();
        db.close();
        return list;
    }

    /**
     * Every change here is expected under code r3, the short code that the server saw for Tomato
     * Soup.
     */
    private void assertChange(int index, String ingredient, String added) {
        Map<String, String> change = server.shoppingListChanges.get(index);
        assertEquals("r3", change.get("code"));
        assertEquals(ingredient, change.get("ingredient"));
        assertEquals(added, change.get("added"));
    }
}
