/*
 * Sets up the shared state, the notification channel, the image loader and the in-memory recipe
 * and category lists. It then builds a navigation host inside frame_container whose graph starts
 * on onboarding until the "onboarding" preference is true. Fragments reach back into it through
 * public fields and helpers. openDeeplink routes a link either to openRecipeByShortCode, which
 * looks the code up in the local database, or to openWebView. The sign-in entry points end in
 * setLoggedIn, which saves the flags and refreshes an onboarding page if one is showing. Every
 * destination change resets the bars through updateToolbar, and handleBackPressed closes sheets
 * before popping the back stack.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import stubs.Analytics;
import stubs.GoogleSignIn;
import tasty.egg.recipes.offline.R;

/**
 * The app's start: hosts every screen in frame_container through the navigation graph, owns the two
 * collection sheets, and offers the helpers the screens call (navigation, messages, sign-in).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Built first in onCreate; fragments read its database helpers and login flags through this
     * field.
     */
    public BaseValues baseValues;
    public Analytics analytics;
    /**
     * Filled once in onCreate from the recipe database, before the layout is set.
     */
    public ArrayList<Recipe> recipeList = new ArrayList<>();
    public ArrayList<Category> categoryList = new ArrayList<>();
    public int relatedOffset = 0, relatedRecipeClickPosition;
    public static boolean favouritesChanged, collectionsChanged;
    public View rootLayout, topBar, bottomBar, collectionSheet, collectionsSheet;
    public AppBarLayout appBarLayout;
    NavHostFragment navHost;
    NavController navController;
    /**
     * Created with the activity; registerFacebookLogin hands it to each LoginButton so login
     * results come back here.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onboarding layout holds Facebook's LoginButton, which needs the SDK before it inflates.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Building BaseValues also assigns its static preferences, which the onboarding check
        // below reads, so it must come before that check.
        baseValues = new BaseValues(this, null, null);
        analytics = new Analytics(this);
        // Notification channels exist from API 26; creating a channel whose id already exists does
        // not add a second one, so this can run on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The image loader is a process-wide singleton, so after the activity is recreated in the
        // same process it is already set up and this check skips init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // The database is opened just for these two reads and closed again right after.
        baseValues.db_sqlite_operations.openReadable();
        // Both lists are read before the layout and the navigation host exist, so the first screen
        // can already use them.
        recipeList = baseValues.db_sqlite_operations.getAllRecipes();
        categoryList = baseValues.db_sqlite_operations.getCategories();
        baseValues.db_sqlite_operations.close();

        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);
        appBarLayout = findViewById(R.id.appBarLayout);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        collectionSheet = findViewById(R.id.collectionSheet);
        collectionsSheet = findViewById(R.id.collectionsSheet);
        setSupportActionBar((Toolbar) topBar);

        // commitNow runs the transaction at once, so the host is attached and getNavController
        // below returns a controller; a plain commit would leave the host unattached at that
        // point.
        navHost = new NavHostFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, navHost)
                .setPrimaryNavigationFragment(navHost).commitNow();
        navController = navHost.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_graph);
        // Until onboarding has been finished, the graph starts on the onboarding screen instead of
        // its declared start destination.
        if (!BaseValues.prefs.getBoolean("onboarding", false)) {
            graph.setStartDestination(R.id.onboardingFragmentDestination);
        }
        navController.setGraph(graph);
        // Each screen starts with the full chrome and no sheet open; onboarding and the meal planner trim it in onResume.
        navController.addOnDestinationChangedListener((c, d, a) -> updateToolbar(false, false, true));
        // Registered with this activity as its owner and enabled from the start, so every system
        // back press goes through handleBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
        findViewById(R.id.homeButton).setOnClickListener(v -> navController.navigate(R.id.gridFragmentDestination));
        findViewById(R.id.shoppingButton).setOnClickListener(v -> navController.navigate(R.id.shoppingFragmentDestination));
        // The collection screen learns from its "type" argument that it should list the
        // collections.
        findViewById(R.id.collectionsButton).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("type", "collections");
            navController.navigate(R.id.collectionFragmentDestination, args);
        });
        // The meal reminder opens the app with its link; a restart with target "none" stays home.
        String deeplink = getIntent().getStringExtra("deeplinkURL");
        // The title for the opened screen comes from the "tag" extra; openDeeplink itself ignores
        // an empty link.
        if (deeplink != null) {
            openDeeplink(deeplink, getIntent().getStringExtra("tag"), false, navController);
        }
    }

    public void setCollectionSheetHidden(boolean hidden) {
        collectionSheet.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setCollectionsSheetHidden(boolean hidden) {
        collectionsSheet.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Both callers pass the same three flags from onResume: onboarding (true, true, true) hides
     * everything, the meal planner (true, false, true) keeps its titled top bar.
     */
    public void updateToolbar(boolean hideBottomBar, boolean hideTopBar, boolean hideSheets) {
        bottomBar.setVisibility(hideBottomBar ? View.GONE : View.VISIBLE);
        topBar.setVisibility(hideTopBar ? View.GONE : View.VISIBLE);
        // When hideSheets is false the sheets keep whatever visibility they had; this method never
        // shows a sheet.
        if (hideSheets) {
            setCollectionSheetHidden(true);
            setCollectionsSheetHidden(true);
        }
    }

    /** Back closes an open sheet first, then goes back through the navigation; on the first screen it leaves. */
    public void handleBackPressed() {
        // One press does one thing: the recipe sheet is checked before the collections sheet, so
        // with both open it takes two presses to close them.
        if (collectionSheet.getVisibility() == View.VISIBLE) {
            setCollectionSheetHidden(true);
        } else if (collectionsSheet.getVisibility() == View.VISIBLE) {
            setCollectionsSheetHidden(true);
        } else if (!navController.popBackStack()) {
            finish();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the bar until it is swiped away or its action is tapped; actionText
     * is used only when an action is given.
     */
    public void showMessage(String message, boolean indefinite, View.OnClickListener action, String actionText, String tag) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }

    /**
     * Changes the JVM default locale and the activity's resource configuration; views that are
     * already inflated keep their text until they are created again.
     */
    public static void setLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The sign-up mode of the onboarding screen: one sign-in page. */
    public void showLogin(NavController nav) {
        Bundle args = new Bundle();
        args.putString("signUp", "true");
        nav.navigate(R.id.onboardingFragmentDestination, args);
    }

    /**
     * The boolean of openWebView, openDeeplink and openRecipeByShortCode is the web page's cooking
     * mode (screen kept on); every caller passes false, and a recipe screen has no such mode.
     */
    public void openWebView(String url, String title, boolean cookingMode, NavController nav) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("cookingmode", cookingMode);
        nav.navigate(R.id.webViewFragmentDestination, args);
    }

    /** A recipe link (…/recipe/code, as the PDF footer writes it) opens that recipe; any other link a web page. */
    public void openDeeplink(String link, String title, boolean cookingMode, NavController nav) {
        if (link == null || link.isEmpty()) {
            return;
        }
        if (link.contains("/recipe/")) {
            openRecipeByShortCode(link, title, cookingMode, nav);
        } else {
            openWebView(link.contains("://") ? link : "https://" + link, title, cookingMode, nav);
        }
    }

    /** The code may come as a link; its last path part is the short code. */
    public void openRecipeByShortCode(String code, String name, boolean cookingMode, NavController nav) {
        // For ".../recipe/abc12" this gives "abc12"; text without any '/' gives lastIndexOf -1 and
        // is kept whole.
        String shortCode = code.substring(code.lastIndexOf('/') + 1);
        baseValues.db_sqlite_operations.openReadable();
        Recipe recipe = baseValues.db_sqlite_operations.getRecipeByShortCode(shortCode);
        baseValues.db_sqlite_operations.close();
        // An unknown code does nothing: no screen opens and no message is shown.
        if (recipe != null) {
            Bundle args = new Bundle();
            args.putSerializable("recipe", recipe);
            nav.navigate(R.id.recipeFragmentDestination, args);
        }
    }

    /** The account chooser of the sign-in stand-in: one local account. */
    public void promptGoogleLogin() {
        // Only the positive button signs in; Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.google_prompt, GoogleSignIn.ACCOUNT))
                .setPositiveButton(R.string.google_sign_in, (d, w) -> signInWithGoogle())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void signInWithGoogle() {
        // The returned account name is stored as "user", which BaseValues.append_UrlParameters
        // sends with requests while logged in.
        BaseValues.prefs.edit().putString("user", GoogleSignIn.signIn(this)).apply();
        setLoggedIn("google_logged_in", true);
    }

    public void signOutFromGoogle() {
        GoogleSignIn.signOut(this);
        setLoggedIn("google_logged_in", false);
    }

    /**
     * Joins the login that an onboarding page's LoginButton starts to the app. The button lives in this
     * activity, so the SDK returns the login's result through the activity result registry to this
     * callback manager; cancel and error change nothing.
     */
    public void registerFacebookLogin(LoginButton button) {
        button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                setLoggedIn("fb_logged_in", true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Sets "logged_in" and the given provider's flag ("google_logged_in" or "fb_logged_in"), then
     * refreshes the onboarding page: sign-up mode redraws, the carousel finishes.
     */
    void setLoggedIn(String providerFlag, boolean loggedIn) {
        // Both flags go into one edit, so "logged_in" and the provider flag are saved together.
        BaseValues.prefs.edit().putBoolean("logged_in", loggedIn).putBoolean(providerFlag, loggedIn).apply();
        BaseValues.logged_in = loggedIn;
        // Both provider flags are re-read from preferences, so this instance matches what was just
        // saved, including the provider this call did not name.
        baseValues.google_logged_in = BaseValues.prefs.getBoolean("google_logged_in", false);
        baseValues.fb_logged_in = BaseValues.prefs.getBoolean("fb_logged_in", false);
        // The navigation component makes the fragment on display the primary navigation fragment
        // of the host's child manager, so this finds the current screen.
        Fragment current = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
        if (current instanceof OnboardingSlideFragment) {
            OnboardingSlideFragment onboarding = (OnboardingSlideFragment) current;
            // Sign-up mode and sign-out only redraw the pager; a login from the first-run carousel
            // ends onboarding.
            if (onboarding.signUpMode || !loggedIn) {
                onboarding.refreshSignUpPager();
            } else {
                onboarding.completeOnboarding(true, true);
            }
        }
    }
}
