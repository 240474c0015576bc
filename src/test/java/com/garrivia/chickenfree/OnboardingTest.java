/*
 * Drives the first-run onboarding screen under Robolectric and checks its effects in three places:
 * the topic follows stored in the local database and recorded by the test server in
 * server.follows, the shared preferences, and the intent that restarts the app. Helpers reach the
 * screen through screen() and move the main looper past the screen's 500 ms page timers. Follow
 * state is read through a database handle that is opened and closed on each call. Most flows must
 * go through the pager in order: Get started, at least three chips, then Next, which lands on page
 * index 2 where the account prompt dialog opens. Tests cancel or accept that dialog before they
 * touch the sign-in cards.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.facebook.login.LoginManager;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Clearables;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubs.FacebookLogin;
import tasty.egg.recipes.offline.R;

/** First-run onboarding: topic chips followed on the server, the sign-in page, sign-up mode, offline. */
public class OnboardingTest extends AppTestBase {

    /**
     * The cast holds only while the onboarding slide fragment is the current screen, as after
     * start(false); once the app navigates away it throws ClassCastException.
     */
    private OnboardingSlideFragment onboarding() {
        return (OnboardingSlideFragment) screen();
    }

    /** The pages built now (the shown one and its neighbours); their texts are distinct. */
    private View pages() {
        return onboarding().viewPager;
    }

    /** Lets the onboarding's 500 ms timers run out. */
    private void wait500() {
        // idleFor moves the main looper clock forward 500 ms, so the delayed runnables that are
        // due fire. settle() then runs whatever work they posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /**
     * Opens a fresh handle on every call, so each check reads what the app has written by then.
     * The finally block closes the handle even when the query throws.
     */
    private boolean following(String dbname) {
        DB_Sqlite_Operations_Clearables db = new DB_Sqlite_Operations_Clearables(app);
        try {
            return db.isFollowing(dbname);
        } finally {
            db.close();
        }
    }

    /**
     * Presses a button of the most recently shown AlertDialog, so call it only while the intended
     * dialog is the latest one. which is one of the DialogInterface.BUTTON_* constants.
     */
    private void tapButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /** Get started, three chips, Next: the sign-in page, where the stand-in account prompt opens. */
    private void toSignInPage() {
        start(false);
        tap(withText(pages(), "Get started"));
        wait500();
        for (String chip : new String[]{"Breakfast", "Vegan", "Drinks"}) {
            tap(withText(pages(), chip));
        }
        tap(withText(pages(), "Next"));
        wait500();
        // Index 2 is the sign-in page: after Get started the chip test finds the pager at index 1,
        // and Next moves it one page further.
        assertEquals(2, onboarding().viewPager.getCurrentItem());
    }

    /**
     * Shared checks for a finished onboarding: the onboarding flag is true in the package-named
     * preferences, MainActivity is started again with target "none", and the current activity is
     * finishing.
     */
    private void assertRestartedOnboarded() {
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("onboarding", false));
        // getNextStartedActivity removes the intent from the queue it reads, so this helper can
        // check each started activity only once.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("none", restart.getStringExtra("target"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chipsFromServerAreFollowedAndNextNeedsThree() {
        start(false);
        tap(withText(pages(), "Get started"));
        wait500();
        assertEquals(1, onboarding().viewPager.getCurrentItem());
        // The chip texts and section headers come from the test server's response. The list also
        // holds the hint that tells the user to pick three topics.
        List<String> shown = texts(pages());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Meals", "Breakfast", "Lunch", "Dinner",
                "Diets", "Vegetarian", "Vegan", "Low carb", "Treats", "Desserts", "Drinks")));
        assertTrue(shown.contains("Select at least 3 topics from above"));

        tap(withText(pages(), "Breakfast"));
        tap(withText(pages(), "Low carb"));
        // Follows are written asynchronously, so waitUntil polls the database before the local and
        // server sets are compared.
        waitUntil(() -> following("breakfast") && following("low carb"));
        assertTrue(following("breakfast") && following("low carb"));
        assertEquals(Set.of("breakfast", "low carb"), server.follows);
        // A second tap on a chip that is already followed unfollows it, both locally and on the
        // server.
        tap(withText(pages(), "Breakfast"));
        waitUntil(() -> !following("breakfast"));
        assertFalse(following("breakfast"));
        assertEquals(Set.of("low carb"), server.follows);

        // Only one topic is left followed, so Next is refused and the toast names the shortfall: 3
        // minus 1 gives "2 more". The pager stays on index 1.
        tap(withText(pages(), "Next"));
        wait500();
        assertEquals("Please select 2 more", ShadowToast.getTextOfLatestToast());
        assertEquals(1, onboarding().viewPager.getCurrentItem());

        // Dinner and Desserts bring the count to three, so Next advances to page 2. The server
        // ends with exactly those three follows, and Breakfast stays unfollowed.
        tap(withText(pages(), "Dinner"));
        tap(withText(pages(), "Desserts"));
        tap(withText(pages(), "Next"));
        wait500();
        assertEquals(2, onboarding().viewPager.getCurrentItem());
        waitUntil(() -> server.follows.size() == 3);
        assertEquals(Set.of("low carb", "dinner", "desserts"), server.follows);
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        start(false);
        tap(withText(pages(), "Terms of use"));
        WebView page = screen().requireView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/terms.php?lang=en"));
        // Back returns from the web page to the onboarding screen, so the second link can be
        // tapped on it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        tap(withText(pages(), "Privacy policy"));
        page = screen().requireView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/privacy.php?lang=en"));
    }

    @Test
    public void skipAsksThenFinishes() {
        toSignInPage();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // Cancel the account prompt.
        tap(withText(pages(), "Skip"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.skip_signup), shadowOf(confirm).getMessage().toString());
        // Before the confirmation is accepted the onboarding flag is still false, so only the
        // positive button of the skip dialog finishes onboarding.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("onboarding", false));
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertRestartedOnboarded();
    }

    @Test
    public void googlePromptSignsInAndFinishes() {
        toSignInPage();
        // The prompt that opens on reaching the sign-in page names the account supplied by
        // stubs.GoogleSignIn. Accepting it sets the logged-in flag and finishes onboarding.
        assertEquals(app.getString(R.string.google_prompt, stubs.GoogleSignIn.ACCOUNT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(BaseValues.logged_in);
        assertRestartedOnboarded();
    }

    /** Taps the Facebook card, which starts the LoginButton's login; the stand-in service accepts it. */
    private void continueWithFacebook(View card) {
        LoginManager.getInstance().logOut(); // The SDK keeps an earlier test's token in its statics.
        tap(card);
        // accept must come after the tap, because the tap is what starts the login that accept
        // then completes for this activity.
        FacebookLogin.accept(activity);
        settle();
    }

    @Test
    public void facebookSignInFinishes() {
        toSignInPage();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // Cancel the account prompt.
        continueWithFacebook(withText(pages(), "Continue with Facebook"));
        // A Facebook sign-in is recorded in its own fb_logged_in preference, as well as in the
        // shared BaseValues.logged_in flag.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("fb_logged_in", false));
        assertTrue(BaseValues.logged_in);
        assertRestartedOnboarded();
    }

    /** Sign-up mode hides the Facebook card; a Facebook login that its LoginButton starts redraws the page. */
    @Test
    public void facebookSignInRedrawsSignUpPage() {
        start(true);
        // showLogin navigates to the sign-in screen through the current screen's nav controller.
        // After start(true) the test expects the screen to open in sign-up mode.
        activity.showLogin(NavHostFragment.findNavController(screen()));
        settle();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // Cancel the account prompt.
        // The Google card shows before the Facebook login. Afterwards the redrawn page drops it,
        // hides the Facebook card and shows Log out, and the screen stays in sign-up mode.
        assertTrue(texts(pages()).contains("Continue with Google"));
        continueWithFacebook(pages().findViewById(R.id.cardFacebook));
        assertTrue(onboarding().signUpMode);
        assertFalse(texts(pages()).contains("Continue with Google"));
        assertEquals(View.GONE, pages().findViewById(R.id.cardFacebook).getVisibility());
        assertEquals("Log out", ((TextView) pages().findViewById(R.id.fbTxt)).getText().toString());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("fb_logged_in", false));
    }

    @Test
    public void signUpModeShowsOnePageAndGoogleCardSignsIn() {
        start(true);
        activity.showLogin(NavHostFragment.findNavController(screen()));
        settle();
        assertTrue(onboarding().signUpMode);
        // The sign-up adapter holds a single page, so no welcome or chip page comes before the
        // sign-in cards.
        assertEquals(1, onboarding().viewPager.getAdapter().getCount());
        tapButton(DialogInterface.BUTTON_NEGATIVE); // Cancel the account prompt.
        tap(withText(pages(), "Continue with Google"));
        assertTrue(BaseValues.logged_in);
        // Two seconds of looper time let the delayed navigation that follows sign-in reach the
        // grid screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen() instanceof GridFragment);
    }

    /** Topics already followed on this device count towards the minimum; a signed-in user finishes at Next. */
    @Test
    public void followedTopicsCountAndSignedInFinishesAtNext() {
        DB_Sqlite_Operations_Clearables db = new DB_Sqlite_Operations_Clearables(app);
        for (String topic : new String[]{"lunch", "vegan", "drinks"}) {
            // Three topics followed before start already meet the minimum of three, so Next needs
            // no chip taps.
            db.insertFollowing(topic, topic, true);
        }
        db.close();
        // commit writes synchronously, so the logged-in flag is stored before start(false) reads
        // it. With it set, Next finishes onboarding instead of showing the sign-in page.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("logged_in", true).commit();
        start(false);
        tap(withText(pages(), "Get started"));
        wait500();
        tap(withText(pages(), "Next"));
        wait500();
        assertRestartedOnboarded();
    }

    /** Starts the first run with the app's requests sent to another server on this machine. */
    private void startWithServer(int port) {
        // The app's server address is taken from this property while start(false) runs. The old
        // value is put back in finally, so later tests in the same JVM go to the usual server even
        // if start throws.
        String setting = System.getProperty("recipes.server");
        System.setProperty("recipes.server", "127.0.0.1:" + port);
        try {
            start(false);
        } finally {
            System.setProperty("recipes.server", setting);
        }
    }

    /** The chip load failed (server unreachable): Get started finishes onboarding at once. */
    @Test
    public void failedChipLoadFinishesAtGetStarted() throws Exception {
        // Port 0 makes the OS pick a free port. Closing the socket at once leaves that port with
        // nothing listening, so the chip request fails to connect.
        ServerSocket free = new ServerSocket(0);
        free.close();
        startWithServer(free.getLocalPort());
        tap(withText(pages(), "Get started"));
        wait500();
        assertRestartedOnboarded();
    }

    /** The server offers no topics at all: Get started finishes onboarding as after a failed load. */
    @Test
    public void emptyChipListFinishesAtGetStarted() throws Exception {
        // Port 0 lets the OS choose a free loopback port, which is read back later through
        // getAddress. A backlog of 0 takes the system default.
        HttpServer noTopics = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noTopics.createContext("/", exchange -> {
            // Every path answers 200 with an empty topChips array, so the chip load succeeds but
            // yields no chips.
            byte[] body = "{\"home\": {\"topChips\": []}}".getBytes();
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noTopics.start();
        try {
            startWithServer(noTopics.getAddress().getPort());
            tap(withText(pages(), "Get started"));
            wait500();
            assertRestartedOnboarded();
        } finally {
            // stop(0) in finally frees the port at once, even when an assertion fails.
            noTopics.stop(0);
        }
    }

    @Test
    public void offlineShowsNoConnectionThenFollowRetry() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later. A null active network makes the
        // app see itself as offline at start, which raises the No connection dialog.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start(false);
        AlertDialog noConnection = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(noConnection).getTitle().toString());
        assertEquals("Exit", noConnection.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored before Retry, so the retry succeeds and the chips load.
        tapButton(DialogInterface.BUTTON_POSITIVE); // Retry, now online, loads the chips.
        tap(withText(pages(), "Get started"));
        wait500();
        // Going offline again makes a chip tap open a new retry dialog instead of sending the
        // follow. Nothing reaches the server until Retry runs while online.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(withText(pages(), "Lunch"));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry != noConnection && retry.isShowing());
        assertTrue(server.follows.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        tapButton(DialogInterface.BUTTON_POSITIVE); // Retry sends the follow.
        waitUntil(() -> following("lunch"));
        assertEquals(Set.of("lunch"), server.follows);
    }
}
