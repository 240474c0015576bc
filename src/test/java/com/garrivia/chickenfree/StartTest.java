/*
 * Checks both start paths: start(false) shows the onboarding slide with Get started, and
 * start(true) shows the home grid, where a recipe tap opens RecipeFragment titled with that
 * recipe's name.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;

import org.junit.Test;

/** The start: first run onboarding, later runs the home grid, a recipe opens on the detail screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsOnboarding() {
        start(false);
        assertTrue(screen() instanceof OnboardingSlideFragment);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Get started"));
    }

    @Test
    public void laterRunShowsHomeGridAndOpensRecipe() {
        start(true);
        assertTrue(screen() instanceof GridFragment);
        assertEquals(6, activity.recipeList.size());
        RecyclerView rows = openRecipe("Tomato Soup");
        assertTrue(screen() instanceof RecipeFragment);
        assertEquals("Tomato Soup", activity.getTitle().toString());
        // The detail rows show the time and the servings together as one line.
        assertTrue(texts(rows).contains("35 min | Serves 4"));
    }
}
