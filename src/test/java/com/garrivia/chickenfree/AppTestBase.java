/*
 * Base class for Robolectric UI tests. Before each test it resets the shared AppServer; start then
 * launches MainActivity, and the helpers drive it as a user would. They tap views, lay lists out
 * and pump the main looper so background responses get delivered. screen reaches the fragment
 * inside the navigation host, and the text helpers search only visible TextViews, so tests assert
 * on what is on screen.
 */
package com.garrivia.chickenfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AppServer;

/** Starts the app as a user would, with the stand-in server of stubs/ answering its requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    protected MainActivity activity;
    protected Context app;

    @Before
    public void startServer() {
        // Runs before each test, so the server is reset before any activity exists to send it
        // requests.
        server = AppServer.ensureStarted();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity; onboarded false is the first run. */
    protected MainActivity start(boolean onboarded) {
        if (onboarded) {
            // commit writes synchronously, so the flag is stored before the activity below is
            // created.
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).commit();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while background requests finish (about half a second). */
    protected void settle() {
        // 25 rounds of a looper idle plus a 20 ms sleep take roughly 500 ms. The sleeps let work
        // on other threads finish and post back, and each idle runs whatever was posted.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each round, so one that already holds costs no sleep.
        // After ten seconds the loop just ends without failing.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // One last idle runs work posted during the round that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The fragment the navigation shows now. */
    protected Fragment screen() {
        // The activity's primary navigation fragment is the navigation host; its child manager's
        // primary navigation fragment is the screen being shown.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Lays a list out tall enough for every row to be bound, so each can be found and tapped. */
    protected RecyclerView layOut(RecyclerView list) {
        // An exact 40000 px height makes the RecyclerView bind every row at once. Lookups by
        // adapter position or by text then find rows that a phone-sized list would leave unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        settle();
        return list;
    }

    /** Opens a recipe from the home grid by its name and returns the detail list, laid out. */
    protected RecyclerView openRecipe(String name) {
        RecyclerView grid = layOut(activity.findViewById(tasty.egg.recipes.offline.R.id.gridRecycler));
        tap(withText(grid, name));
        return detail();
    }

    protected RecyclerView detail() {
        settle();
        return layOut(screen().requireView().findViewById(tasty.egg.recipes.offline.R.id.recipeRecycler));
    }

    /** Taps a view, or the nearest clickable view around it. */
    protected void tap(View view) {
        // Climbs parents until it finds a view with a click listener; if none has one,
        // performClick is called on the topmost view reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The first visible TextView under root whose text is the given one. */
    protected static TextView withText(View root, String text) {
        for (TextView view : textViews(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        // The message lists every visible text under root, which shows what was on screen when the
        // search failed.
        throw new AssertionError("no view with text \"" + text + "\" in " + texts(root));
    }

    protected static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    /** The visible texts under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(root)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> found) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
