/*
 * Exercises the actions on a recipe's detail screen. Changing servings has the server rescale the
 * recipe, and the app writes the result to the screen, the recipe database and the shopping list.
 * Start cooking and Report open web pages that set or leave the keep-screen-on flag. Forking shows
 * a one-time tutorial prompt and then the import screen that saves the copy. Tests open seed
 * recipes after start(true) and read state back through helpers that open and close a database or
 * shopping-list source on each call.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import tasty.egg.recipes.offline.R;

/** Recipe screen actions: servings, start cooking, report, fork. */
public class RecipeActionsTest extends AppTestBase {

    @Test
    public void servingsRescaleScreenDatabaseAndShoppingList() {
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        // Tapping an ingredient adds it to the shopping list, so the later rescale has a list
        // entry to update.
        tap(withText(rows, "6 tomatoes"));
        chooseServings(rows, 8);
        waitUntil(() -> shows("Servings changed , shopping list updated"));
        List<String> shown = texts(detail());
        assertTrue(shown.contains("35 min | Serves 8"));
        // Going from 4 to 8 servings doubles the amounts: 6 tomatoes becomes 12, 1 onion becomes 2
        // onion, and 1/2 tsp salt becomes 1 tsp salt.
        assertTrue(shown.containsAll(Arrays.asList("12 tomatoes", "2 onion", "1 tsp salt")));
        Recipe stored = stored("r3");
        assertEquals("8", stored.getServings());
        assertEquals("12 tomatoes", stored.getIngredientsArrayList().get(0));
        assertEquals(Arrays.asList("12 tomatoes"), shoppingList("Tomato Soup"));
        assertTrue(shows("Servings changed , shopping list updated"));
    }

    /**
     * A recipe the server cannot rescale (a fork) keeps everything; one not in the shopping list leaves the list
     * alone, and the related strip then opens it rescaled.
     */
    @Test
    public void servingsFailureChangesNothingAndRescaleReachesRelatedStrip() {
        // The copy keeps r3's four servings and its ingredients, so any change made after the
        // failure would show in the screen, the database or the list.
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(app);
        Recipe fork = db.getRecipeByShortCode("r3");
        fork.setShortCode("r3-fork");
        fork.setRecipeName("My Soup");
        db.insertFork(fork);
        db.close();
        start(true);
        RecyclerView rows = openRecipe("My Soup");
        tap(withText(rows, "6 tomatoes"));
        chooseServings(rows, 8);
        waitUntil(() -> shows("Sorry, Failed to update servings"));
        assertTrue(texts(detail()).containsAll(Arrays.asList("35 min | Serves 4", "6 tomatoes")));
        assertEquals("4", stored("r3-fork").getServings());
        assertEquals(Arrays.asList("6 tomatoes"), shoppingList("My Soup"));

        // Back to the list, then Tomato Soup opened without an ingredient tap, so this recipe has
        // no shopping-list entry.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        rows = openRecipe("Tomato Soup");
        // Going from 4 to 2 servings halves 6 tomatoes to 3. The message has no shopping-list part
        // and the list stays null, because no entry existed.
        chooseServings(rows, 2);
        waitUntil(() -> shows("Servings changed"));
        rows = detail();
        assertTrue(texts(rows).contains("3 tomatoes"));
        assertNull(shoppingList("Tomato Soup"));
        // Several rows read Tomato Soup, and reduce keeps the last of them, the entry in the
        // related strip. Tapping it opens the recipe with the new servings.
        tap(textViews(rows).stream().filter(v -> v.getText().toString().equals("Tomato Soup")).reduce((a, b) -> b).get());
        assertTrue(texts(detail()).containsAll(Arrays.asList("35 min | Serves 2", "3 tomatoes")));
    }

    @Test
    public void startCookingKeepsScreenOnAndReportOpensItsPage() {
        start(true);
        tap(withText(openRecipe("Tomato Soup"), "Start cooking"));
        assertTrue(screen() instanceof WebViewFragment);
        // Only the cooking page URL carries hidetoolbar=true; the report page URL asserted below
        // lacks it.
        assertTrue(page().contains("?code=r3&hidetoolbar=true&lang=en"));
        assertTrue(screenKeptOn());
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // The keep-screen-on flag is set while the cooking page shows and is cleared when back
        // leaves it. The report page never sets it.
        assertFalse(screenKeptOn());
        tap(withText(detail(), "Report a problem with this recipe"));
        assertTrue(screen() instanceof WebViewFragment);
        assertTrue(page().contains("?code=r3&lang=en"));
        assertFalse(screenKeptOn());
    }

    @Test
    public void firstForkOffersTutorialLaterForksConfirmAndSaveStoresFork() {
        // checkActivities makes startActivity fail for activities that cannot be resolved, so the
        // intents the fork dialogs start are known to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        // The first fork shows the tutorial prompt. Its positive button starts Tutorial_Slider,
        // which is then built from the returned intent so its text can be checked.
        Intent tutorial = fork(rows, "Fork a recipe", DialogInterface.BUTTON_POSITIVE, Tutorial_Slider.class);
        Tutorial_Slider slides = Robolectric.buildActivity(Tutorial_Slider.class, tutorial).setup().get();
        assertEquals("Forking makes your own copy of a recipe.", ((TextView) slides.findViewById(R.id.tutorialText)).getText().toString());

        // The second fork shows the confirmation titled Fork this recipe instead. It starts
        // ImportActivity with the recipe name filled in.
        Intent edit = fork(rows, "Fork this recipe", DialogInterface.BUTTON_POSITIVE, ImportActivity.class);
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.importName);
        assertEquals("Tomato Soup", name.getText().toString());
        name.setText("My Soup");
        // Save stores the copy under the r3-fork code with the edited name, marks it as a fork and
        // finishes the import screen.
        screen.findViewById(R.id.importSave).performClick();
        assertTrue(screen.isFinishing());
        Recipe stored = stored("r3-fork");
        assertEquals("My Soup", stored.getRecipeName());
        assertTrue(stored.isFork());
    }

    /** No on the first prompt goes to the import screen, and the prompt is not shown again after a restart. */
    @Test
    public void forkTutorialNoOpensImportAndIsRemembered() {
        start(true);
        fork(openRecipe("Tomato Soup"), "Fork a recipe", DialogInterface.BUTTON_NEGATIVE, ImportActivity.class);
        // After a second start the stored choice still holds, so the next fork skips the tutorial
        // prompt.
        start(true);
        fork(openRecipe("Tomato Soup"), "Fork this recipe", DialogInterface.BUTTON_POSITIVE, ImportActivity.class);
    }

    private void chooseServings(RecyclerView rows, int count) {
        tap(withText(rows, "Servings"));
        // The servings list is one-based: count 8 clicks item index 7.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(count - 1);
    }

    /** Taps Fork, checks the dialog's title, presses the button and checks which activity it started. */
    private Intent fork(RecyclerView rows, String title, int button, Class<?> started) {
        tap(withText(rows, "Fork this recipe"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens and closes its own handle, so each read sees what the app has stored by then.
     */
    private Recipe stored(String code) {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(app);
        try {
            return db.getRecipeByShortCode(code);
        } finally {
            db.close();
        }
    }

    /**
     * The shopping list is keyed by recipe name. Null means the recipe has no entry, as the
     * rescale test asserts for Tomato Soup.
     */
    private List<String> shoppingList(String recipe) {
        CommentsDataSource list = new CommentsDataSource(app);
        try {
            return list.getShoppingListByRecipe().get(recipe);
        } finally {
            list.close();
        }
    }

    private boolean shows(String text) {
        // Searches the text of the whole window, so a message shown anywhere in the activity
        // window counts, not only one in the recipe rows.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private String page() {
        // The URL last loaded by the current screen's web view; the current screen must have
        // R.id.webView in its view.
        return shadowOf((WebView) screen().requireView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private boolean screenKeptOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit among the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
