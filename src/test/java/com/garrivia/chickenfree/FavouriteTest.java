/*
 * Drives favouriting from the recipe screen's header row. A favourite opens the collections sheet,
 * where the recipe can join a collection, start a new one, or be unfavourited after a
 * confirmation. A user who is not premium and already has a favourite gets the premium dialog
 * instead. Each outcome is checked in the app's SQLite tables, on the header icon, and in what the
 * AppServer records; the server is polled because its requests arrive in the background.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import tasty.egg.recipes.offline.R;

/** Favourite (free limit, premium dialog, review prompt) and the collections sheets. */
public class FavouriteTest extends AppTestBase {

    /** First favourite, a new collection, unfavourite; then a card tap and "View all". */
    @Test
    public void favouriteCollectionsAndUnfavourite() {
        start(true);
        // Signed in, "Create new collection" opens the new-collection panel; signed out, it opens
        // the sign-up screen, as the last test shows.
        activity.signInWithGoogle();
        RecyclerView rows = openRecipe("Cheese Omelette");
        favourite(rows);
        assertTrue(isFavourite("r1"));
        // getCreatedFromResId tells which drawable the header image was built from: favred after
        // favouriting, mt_favoutline after removal.
        assertEquals(R.drawable.favred, shadowOf(icon(rows).getDrawable()).getCreatedFromResId());
        // The local tables change at once, but the server record comes from a background request.
        // "1" marks a favourite and "0" marks its removal below.
        waitUntil(() -> "1".equals(server.favourites.get("r1")));
        assertEquals(View.VISIBLE, activity.collectionsSheet.getVisibility());
        tap(withText(activity.collectionsSheet, "Create new collection"));
        ((EditText) activity.collectionSheet.findViewById(R.id.newCollectionEdittext)).setText("Breakfast");
        // With a new name, moreCardView acts as Done: it creates the collection with r1 in it.
        tap(activity.collectionSheet.findViewById(R.id.moreCardView));
        assertEquals(List.of("Breakfast"), collections().getCollectionsofRecipe("r1"));
        waitUntil(() -> List.of("Breakfast").equals(server.collections.get("r1")));

        // Favourite again: the sheet header offers removal, which asks first.
        favourite(rows);
        // On a recipe that is already a favourite, the sheet header cat_rel22 offers removal.
        // Accepting unfavourites r1 and takes it out of every collection.
        tap(activity.collectionsSheet.findViewById(R.id.cat_rel22));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove from favourites?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(isFavourite("r1"));
        assertEquals(R.drawable.mt_favoutline, shadowOf(icon(rows).getDrawable()).getCreatedFromResId());
        assertTrue(collections().getCollectionsofRecipe("r1").isEmpty());
        // On the server, the removal arrives as favourite "0" and an empty collection list for r1.
        waitUntil(() -> "0".equals(server.favourites.get("r1")) && List.of().equals(server.collections.get("r1")));

        // The free favourite is back: another recipe goes into the collection by its card.
        tap(activity.findViewById(R.id.homeButton));
        favourite(openRecipe("Tomato Soup"));
        // The collection's name TextView sits inside its card, so its parent holds the card's
        // thumbnail views.
        View card = (View) withText(activity.collectionsSheet, "Breakfast").getParent();
        assertNotNull(((ImageView) card.findViewById(R.id.thumb1)).getDrawable()); // With no image URL, a placeholder shows.
        // Tapping a card's thumbnail adds the open recipe, r3, to that collection.
        tap(card.findViewById(R.id.thumb1_card));
        assertEquals(List.of("Breakfast"), collections().getCollectionsofRecipe("r3"));
        waitUntil(() -> List.of("Breakfast").equals(server.collections.get("r3")));
        // After a card tap the header closes the sheet instead of asking to remove the favourite.
        tap(activity.collectionsSheet.findViewById(R.id.cat_rel22));
        assertEquals(View.GONE, activity.collectionsSheet.getVisibility());
        tap(withText(activity.getWindow().getDecorView(), "View all"));
        assertTrue(screen() instanceof CollectionsFragment);
        // The collections screen lists the collection name and then its one recipe; r1 left the
        // collection earlier.
        assertEquals(List.of("Breakfast", "Tomato Soup"), texts(screen().requireView()));
    }

    /** Past the free favourite, a second recipe gets the premium dialog (Upgrade opens the premium page);
     *  a premium flag lifts the limit (the test's own call makes the user premium). */
    @Test
    public void freeLimitShowsPremiumDialogUnlessPremium() {
        start(true);
        favourite(openRecipe("Cheese Omelette"));
        // Closing the sheet by its header keeps r1 as a favourite, which uses up the free
        // allowance.
        tap(activity.collectionsSheet.findViewById(R.id.cat_rel22));
        tap(activity.findViewById(R.id.homeButton));
        favourite(openRecipe("Tomato Soup"));
        // The refused favourite is neither stored nor sent.
        assertFalse(isFavourite("r3"));
        assertFalse(server.favourites.containsKey("r3"));
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        tap(premium.findViewById(R.id.premiumUpgrade));
        assertTrue(screen() instanceof WebViewFragment);
        WebView page = screen().requireView().findViewById(R.id.webView);
        // The link had no scheme, so openDeeplink loaded it over https.
        assertEquals("https://recipes.example/premium", shadowOf(page).getLastLoadedUrl());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // The back press returns to the recipe screen. The monthlySubscribed flag makes the next
        // favourite tap count the user as premium.
        BaseValues.prefs.edit().putBoolean("monthlySubscribed", true).commit();
        favourite(detail());
        assertTrue(isFavourite("r3"));
    }

    /** The new-collection panel refuses an empty or existing name; a card tap makes the header "Done",
     *  which keeps the favourite; signed out, "Create new collection" opens the sign-up screen. */
    @Test
    public void collectionSheetRules() {
        start(true);
        activity.signInWithGoogle();
        RecyclerView rows = openRecipe("Cheese Omelette");
        // Each pair is the typed name and the expected moreButton label: empty gives Cancel, a new
        // name gives Done, and an existing name gives Cancel again. Every tap closes the panel,
        // and only one Breakfast exists at the end.
        for (String[] nameAndButton : new String[][]{{"", "Cancel"}, {"Breakfast", "Done"}, {"Breakfast", "Cancel"}}) {
            favourite(rows);
            tap(withText(activity.collectionsSheet, "Create new collection"));
            ((EditText) activity.collectionSheet.findViewById(R.id.newCollectionEdittext)).setText(nameAndButton[0]);
            assertEquals(nameAndButton[1], ((TextView) activity.collectionSheet.findViewById(R.id.moreButton)).getText().toString());
            tap(activity.collectionSheet.findViewById(R.id.moreCardView));
            assertEquals(View.GONE, activity.collectionSheet.getVisibility());
        }
        assertEquals(List.of("Breakfast"), collections().getAllCollectionNames());
        favourite(rows);
        View card = ((View) withText(activity.collectionsSheet, "Breakfast").getParent()).findViewById(R.id.thumb1_card);
        tap(card);
        // withText fails unless a visible Remove appears on the sheet after the first card tap.
        withText(activity.collectionsSheet, "Remove");
        tap(card);
        tap(withText(activity.collectionsSheet, "Done"));
        // No confirmation dialog was ever shown, so the header's Done kept the favourite.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(isFavourite("r1"));
        assertEquals(List.of("Breakfast"), collections().getCollectionsofRecipe("r1"));

        activity.signOutFromGoogle();
        favourite(rows);
        tap(withText(activity.collectionsSheet, "Create new collection"));
        // Signed out, the same tap navigates to the onboarding screen in sign-up mode.
        assertTrue(((OnboardingSlideFragment) screen()).signUpMode);
    }

    /** Taps the header's favourite button and lets its 200 ms fade end, which runs the tap. */
    private void favourite(RecyclerView rows) {
        // Adapter position 0 is the recipe header row, which holds the favourite button and the
        // recipe image.
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favourite_button_layout));
        // idleFor moves the looper clock 300 ms, past the 200 ms fade, so the action posted at the
        // fade's end runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    private ImageView icon(RecyclerView rows) {
        return rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recipe_img);
    }

    private DB_Sqlite_Operations_Collections collections() {
        return activity.baseValues.db_sqlite_operations_collections;
    }

    private boolean isFavourite(String code) {
        Recipe recipe = new Recipe();
        recipe.setShortCode(code);
        // The probe Recipe carries only the short code.
        return activity.baseValues.db_sqlite_operations.isFavourited(recipe);
    }
}
