/*
 * Loads recipe r2 from the app's SQLite database and checks that setNewIngredientsServing refuses
 * empty ingredient text. The call returns false, the servings stay "4" and the ingredient text is
 * unchanged.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /** An empty rescale answer is refused and leaves the recipe whole (the stand-in server never sends one). */
    @Test
    public void emptyRescaleIsRefused() {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(RuntimeEnvironment.getApplication());
        Recipe r = db.getRecipeByShortCode("r2");
        // The database is closed before the checks, so they act only on the loaded Recipe object.
        db.close();
        String ingredients = r.getIngredients();
        assertFalse(r.setNewIngredientsServing("", 8));
        assertEquals("4", r.getServings());
        assertEquals(ingredients, r.getIngredients());
    }
}
