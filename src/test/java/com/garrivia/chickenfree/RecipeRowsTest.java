/*
 * Checks the rows of the recipe detail list through the texts a user sees, in order: rows from the
 * seed, rows filled from the server's comments and attributes, cocktail fields, and the docked
 * link row. It also checks that server rows stay empty when the recipe has no such data or the
 * device is offline. assertInOrder allows other texts between the expected ones but no reordering,
 * so a test can pin the order without listing every view.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Test;

import java.util.List;

import tasty.egg.recipes.offline.R;

/** The recipe screen's rows as a user sees them: from the seed, from the server, cocktail and docked rows. */
public class RecipeRowsTest extends AppTestBase {

    @Test
    public void seedRowsShowHeaderIngredientsDirectionsAndNutrition() {
        start(true);
        assertInOrder(texts(openRecipe("Fluffy Pancakes")), "Fluffy Pancakes", "25 min | Serves 4",
                "Ingredients", "1 1/2 cups flour", "1 1/4 cups milk", "1 egg", "1 1/2 tbsp butter", "2 tbsp sugar", "2 tsp baking powder",
                "Directions", "1", "Mix the flour, sugar and baking powder.", "2", "Whisk in the milk, the egg and the melted butter.",
                "3", "Pour 1/4 cup of batter per pancake into a hot pan.", "4", "Flip when bubbles appear and cook until golden.",
                "Carbs", "61%", "Protein", "10%", "Fat", "29%", "290", "Calories", "9", "Fat (g)", "8", "Protein (g)", "45", "Carbs (g)");
    }

    @Test
    public void serverRowsShowAttributesAndCommentsAndTheInfoCardOpensItsLink() {
        start(true);
        RecyclerView rows = openRecipe("Cheese Omelette");
        // Comments arrive from the server after the rows are built, so the test waits for the
        // count to appear before it checks the order.
        waitUntil(() -> texts(detail()).contains("2 comments"));
        assertInOrder(texts(rows), "Pairs well with", "Garden Salad", "A light side for this dish.",
                "Comments", "2 comments", "Asha", "Made it twice this week, very easy.", "Tom", "I added chives and it was still great.");

        // Tapping the info card opens the page it links to, and that page's title becomes Garden
        // Salad.
        tap(withText(rows, "Pairs well with"));
        assertEquals("Garden Salad", activity.getTitle().toString());
    }

    @Test
    public void cocktailRowShowsItsFieldsAndTheDockedRowOpensItsLinkWithTheCode() {
        start(true);
        RecyclerView rows = openRecipe("Mint Lime Cooler");
        assertInOrder(texts(rows), "Description", "A fresh, minty long drink with lime.", "Strength", "Medium", "Origin", "Cuba",
                "Pot size", "1 highball glass", "Baking method", "Muddled, stirred", "Diet", "Vegan", "Difficulty", "Easy",
                "Serves", "1", "Temperature", "Cold", "Equipment", "Muddler", "Bar spoon", "Highball glass");
        // The cocktail has no docked row. The curry's docked row opens the premium page with the
        // recipe's code, r4, in its query.
        assertNull(rows.findViewById(R.id.relTapNativeAd));

        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        tap(openRecipe("Chicken-free Chickpea Curry").findViewById(R.id.relTapNativeAd));
        assertTrue(screen() instanceof WebViewFragment);
        WebView web = screen().requireView().findViewById(R.id.webView);
        assertEquals("https://recipes.example/premium?code=r4", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutNutritionOrServerDataOrOnlineTheirRowsStayEmpty() {
        start(true);
        List<String> salad = texts(openRecipe("Garden Salad"));
        assertTrue(salad.contains("0 comments"));
        assertFalse(salad.contains("Calories"));
        assertFalse(salad.contains("Carbs"));
        assertFalse(salad.contains("Pairs well with"));

        // With no active network and the server's request log cleared, opening the omelette must
        // send no request and show no server rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        server.reset();
        List<String> omelette = texts(openRecipe("Cheese Omelette"));
        assertTrue(omelette.contains("0 comments"));
        assertFalse(omelette.contains("Pairs well with"));
        assertTrue(server.requests().isEmpty());
    }

    /** Each expected text appears after the one before it. */
    private static void assertInOrder(List<String> texts, String... expected) {
        // at is the index just after the last match. Searching only the tail makes a repeated
        // text, such as a step number, match its next occurrence: for texts [a, b, a] and expected
        // a, a, the matches are at 0 and then 2.
        int at = 0;
        for (String text : expected) {
            int found = texts.subList(at, texts.size()).indexOf(text);
            assertTrue("\"" + text + "\" not in order in " + texts, found >= 0);
            at += found + 1;
        }
    }
}
