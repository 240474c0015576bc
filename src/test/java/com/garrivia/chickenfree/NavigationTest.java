/*
 * Checks navigation between screens. A recipe leads to a related recipe and then to an explore
 * category, each checked by screen type, activity title and visible texts. openDeeplink opens a
 * recipe link as RecipeFragment by its short code and loads other links in WebViewFragment.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import tasty.egg.recipes.offline.R;

/** Home grid → recipe screen → a related recipe, an explore category; deeplinks to a recipe or a web page. */
public class NavigationTest extends AppTestBase {

    @Test
    public void relatedRecipeAndExploreCategoryOpenTheirScreens() {
        start(true);
        RecyclerView rows = openRecipe("Cheese Omelette");
        assertTrue(screen() instanceof RecipeFragment);

        // Related recipes are rows on the recipe screen, and tapping one opens another
        // RecipeFragment for that recipe.
        tap(withText(rows, "Fluffy Pancakes"));
        assertTrue(screen() instanceof RecipeFragment);
        assertEquals("Fluffy Pancakes", activity.getTitle().toString());
        assertTrue(texts(detail()).contains("25 min | Serves 4"));

        tap(withText(detail(), "Mains"));
        assertTrue(screen() instanceof GridFragment);
        assertEquals("Mains", activity.getTitle().toString());
        List<String> grid = texts(layOut(activity.findViewById(R.id.gridRecycler)));
        // Each grid cell shows a name and then a time, so the two Mains recipes give four texts in
        // order.
        assertEquals(Arrays.asList("Chicken-free Chickpea Curry", "40 min", "Garden Salad", "15 min"), grid);
    }

    @Test
    public void deeplinkOpensItsRecipeOrItsWebPage() {
        start(true);
        // The controller comes from the current screen, so the deeplinks navigate in the same
        // host.
        NavController nav = NavHostFragment.findNavController(screen());

        // The last path segment, r3, is the short code that is looked up; it belongs to Tomato
        // Soup.
        activity.openDeeplink("http://recipesite.example/recipe/r3", "", false, nav);
        settle();
        assertTrue(screen() instanceof RecipeFragment);
        assertEquals("Tomato Soup", activity.getTitle().toString());

        // An unknown recipe code and an empty link leave the screen as it is.
        activity.openDeeplink("recipes.example/recipe/zz", "", false, nav);
        activity.openDeeplink("", "", false, nav);
        settle();
        assertEquals("Tomato Soup", activity.getTitle().toString());

        // A link without a scheme is loaded over https; a link given with http is loaded
        // unchanged.
        activity.openDeeplink("recipes.example/premium", "Premium", false, nav);
        settle();
        assertEquals("https://recipes.example/premium", loadedUrl());
        activity.openDeeplink("http://recipes.example/tips", "Tips", false, nav);
        settle();
        assertEquals("http://recipes.example/tips", loadedUrl());
    }

    private String loadedUrl() {
        assertTrue(screen() instanceof WebViewFragment);
        WebView web = screen().requireView().findViewById(R.id.webView);
        return shadowOf(web).getLastLoadedUrl();
    }
}
