/*
 * Exercises the meal planner reached from the recipe screen's meal-plan button. Signed out, the
 * button leads to onboarding; signed in, it opens AddToMealPlannerFragment. There, a date, a time
 * and a name are all needed before the save card accepts the plan. A saved plan is stored in the
 * mealplans table and sent to the AppServer. When notifications are allowed, it also schedules two
 * reminder alarms, whose notification opens a meal-plan page. The helpers drive the material
 * picker dialogs through their fragment tag and read stored plans back with one SQL query.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tasty.egg.recipes.offline.R;

/** The meal planner reached from the recipe screen's meal-plan button. */
public class MealPlannerTest extends AppTestBase {

    @Test
    public void savesPlanWithRemindersAndSendsIt() {
        // The notification permission is granted first; the third test shows that without it no
        // alarms are scheduled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        tap(rows.findViewById(R.id.mealplan_button_layout));
        // Signed out, the meal-plan button opens onboarding; the back press returns to the recipe
        // before signing in.
        assertTrue(screen() instanceof OnboardingSlideFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        activity.signInWithGoogle();
        View planner = openPlanner();

        tap(planner.findViewById(R.id.card_view));
        // Saving with no date and time only raises a toast.
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());
        pickDateAndTime(planner);
        save(planner, "");
        assertSnackbar("Please enter a name for the meal plan");
        save(planner, "Sunday dinner");

        assertTrue(screen() instanceof RecipeFragment);
        // The date is stored as day/month/two-digit year: 15 January 2030 becomes 15/01/30.
        assertEquals("Sunday dinner|Tomato Soup|r3|15/01/30|19:30", storedPlans());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // A 19:30 meal on 15 January gets two reminders: one a day before (14 January, 19:30) and
        // one an hour before (18:30). The Calendar keeps the current seconds and milliseconds, so
        // both sides are compared in whole minutes.
        assertEquals(2, alarms.size());
        Calendar at = Calendar.getInstance();
        at.set(2030, Calendar.JANUARY, 14, 19, 30);
        assertEquals(at.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS, alarms.get(0).getTriggerAtMs() / DateUtils.MINUTE_IN_MILLIS);
        at.set(2030, Calendar.JANUARY, 15, 18, 30);
        assertEquals(at.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS, alarms.get(1).getTriggerAtMs() / DateUtils.MINUTE_IN_MILLIS);
        // The plan is sent in the background, so the test waits for the server to record it before
        // reading its fields.
        waitUntil(() -> server.mealPlans.size() == 1);
        Map<String, String> sent = server.mealPlans.get(0);
        assertEquals("Sunday dinner", sent.get("event"));
        assertEquals("15/01/30", sent.get("eventdate"));
        assertEquals("19:30", sent.get("eventtime"));
        assertEquals("r3", sent.get("code"));

        planner = openPlanner();
        pickDateAndTime(planner);
        save(planner, "Sunday dinner");
        // The second save under the same name is refused, and the table still holds one row.
        assertSnackbar("A meal plan with this name already exists");
        assertEquals("Sunday dinner|Tomato Soup|r3|15/01/30|19:30", storedPlans());
    }

    @Test
    public void reminderNotificationOpensMealPlanLink() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start(true);
        openRecipe("Tomato Soup");
        activity.signInWithGoogle();
        View planner = openPlanner();
        pickDateAndTime(planner);
        save(planner, "Sunday dinner");

        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        // Index 1 is the reminder an hour before. Firing it delivers its PendingIntent, and the
        // result is checked as exactly one posted notification.
        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(1));
        settle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals("Sunday dinner", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your planned meal is coming up.", reminder.extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Building a new MainActivity with the notification's content intent mirrors tapping the
        // notification; the activity opens the meal-plan page in the web screen.
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        settle();
        assertTrue(screen() instanceof WebViewFragment);
        WebView page = screen().requireView().findViewById(R.id.webView);
        assertEquals("https://mealapp.example/mealplan", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A time picker cancelled after the date leaves no time: refused. Without the notification
     * permission the plan is stored with no alarms. The duplicate check ignores the apostrophes
     * and commas it strips from the typed name.
     */
    @Test
    public void cancelledTimeNoPermissionAndNameWithApostrophe() {
        start(true);
        openRecipe("Tomato Soup");
        activity.signInWithGoogle();
        View planner = openPlanner();
        // Cancelling the time picker after choosing a date leaves no time, so the save below is
        // refused with the date-and-time toast.
        pickDate(planner).getView().findViewById(R.id.mdtp_cancel).performClick();
        save(planner, "Mom's dinner");
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());
        pickDateAndTime(planner);
        save(planner, "Mom's dinner");
        // Without the permission the plan is still saved, but no alarm is scheduled.
        assertEquals(0, alarms().size());

        planner = openPlanner();
        pickDateAndTime(planner);
        save(planner, "Mom's dinner");
        assertSnackbar("A meal plan with this name already exists");
        // The stored name keeps its apostrophe, and the refused duplicate added no second row.
        assertEquals("Mom's dinner|Tomato Soup|r3|15/01/30|19:30", storedPlans());
        waitUntil(() -> !server.mealPlans.isEmpty());
        assertEquals("Mom's dinner", server.mealPlans.get(0).get("event"));
    }

    /** Taps the recipe screen's meal-plan button (two-step) and returns the planner's view. */
    private View openPlanner() {
        tap(detail().findViewById(R.id.mealplan_button_layout));
        assertTrue(screen() instanceof AddToMealPlannerFragment);
        return screen().requireView();
    }

    /** Picks 15 January 2030 on the date picker with OK; returns the time picker it opens. */
    private TimePickerDialog pickDate(View planner) {
        tap(planner.findViewById(R.id.card_view2));
        DatePickerDialog date = (DatePickerDialog) picker();
        // onDayOfMonthSelected sets the day, and OK confirms it as a user would; the time picker
        // that follows is looked up below.
        date.onDayOfMonthSelected(2030, Calendar.JANUARY, 15);
        date.getView().findViewById(R.id.mdtp_ok).performClick();
        settle();
        return (TimePickerDialog) picker();
    }

    /** The date, then 19:30 on the time picker with OK. */
    private void pickDateAndTime(View planner) {
        TimePickerDialog time = pickDate(planner);
        ((RadialPickerLayout) time.getView().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(19, 30));
        time.getView().findViewById(R.id.mdtp_ok).performClick();
        settle();
    }

    private android.app.Fragment picker() {
        // The pickers are added through the framework FragmentManager, so pending transactions
        // must run before findFragmentByTag can see them.
        activity.getFragmentManager().executePendingTransactions();
        // Both the date picker and the time picker are found under this one tag, and each caller
        // casts to the type it expects.
        return activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    private void save(View planner, String name) {
        ((EditText) planner.findViewById(R.id.event_name_edittext)).setText(name);
        // card_view is the save control; the first test also taps it with nothing filled in.
        tap(planner.findViewById(R.id.card_view));
    }

    private void assertSnackbar(String text) {
        // A snackbar is found through its text among every visible TextView in the window.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(text));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Every stored plan as name|recipe|code|date|time, one a line. */
    private String storedPlans() {
        // group_concat joins the rows with char(10), a newline; with no rows the result is NULL.
        return DatabaseUtils.stringForQuery(new mealplanner_SqlOperations(app).getReadableDatabase(), "SELECT group_concat("
                + "event_name || '|' || recipe_name || '|' || short_code || '|' || date || '|' || time, char(10)) FROM mealplans", null);
    }
}
