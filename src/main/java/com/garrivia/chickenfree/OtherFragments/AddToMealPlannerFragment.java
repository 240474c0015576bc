/*
 * Schedules the recipe passed under the "recipe" argument as a named meal plan. Typing the event
 * name swaps the cover image by keyword, the date card opens a date picker whose onDateSet chains
 * a time picker, and onTimeSet completes the shared calendar, eventDate and eventTime. Save checks
 * those values, stores the plan through mealplanner_SqlOperations, sets reminder alarms 24 hours
 * and one hour before the chosen time, sends usage data and analytics, then goes back. Nearly
 * every step has its own try/catch, so a failure is only printed and later steps still run.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tasty.egg.recipes.offline.R;

/**
 * The pickers are created with this fragment as their callback, so onDateSet and onTimeSet land
 * here.
 */
public class AddToMealPlannerFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    mealplanner_SqlOperations mealPlannerDb;
    /**
     * Both stay empty until the pickers fill them, and save refuses to continue while either is
     * empty.
     */
    String eventDate = "", eventTime = "";
    /**
     * Lower-cased name kept so the picker callbacks can reapply the keyword image choice without
     * reading the field.
     */
    String eventNameLower = "";
    BaseValues baseValues;
    ImageView coverImage;
    /**
     * Starts as the moment the view was created; the pickers overwrite date, hour and minute,
     * while seconds and milliseconds stay from creation. Alarms and notification extras read it.
     */
    Calendar calendar;
    Recipe recipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registered with this fragment as lifecycle owner, so it intercepts Back only while
            // the fragment is active and hands it to MainActivity instead of the default handling.
            androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Handle the back button event
                    try {
                        ((MainActivity) getActivity()).handleBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mealplanner_popup, container, false);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Reapplies the title on each return, expands the app bar without animation and asks
        // MainActivity to update its toolbar; in any other host activity the casts throw and are
        // only printed.
        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            getActivity().setTitle(getString(R.string.schedule_meal_plan));
            try {
                // If the argument is missing, recipe stays null and the later recipe calls throw
                // into the catch blocks.
                recipe = (Recipe) getArguments().getSerializable("recipe");

                try {
                    // Reuses MainActivity's instance; the cast fails in any other host, so a fresh
                    // BaseValues is built instead.
                    baseValues = ((MainActivity)getActivity()).baseValues;
                } catch (Exception e) {
                    baseValues= new BaseValues(getActivity(), null, null);
                }
                mealPlannerDb = new mealplanner_SqlOperations(getActivity());

                final EditText eventNameEdit = view.findViewById(R.id.event_name_edittext);
                final TextView eventNameText = view.findViewById(R.id.event_name_text);
                coverImage = view.findViewById(R.id.planner_cover_image);
                final CardView save = view.findViewById(R.id.card_view);
                final CardView dateselect = view.findViewById(R.id.card_view2);
                eventNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // The initial cover follows the current hour: before 11 morning, 11 to 15 lunch,
                // 16 onward dinner, so 14:05 gives lunch.
                if (hour < 11)
                    coverImage.setImageResource(R.drawable.planner_morning);
                else if (hour < 16)
                    coverImage.setImageResource(R.drawable.planner_lunch);
                else if (hour >= 16)
                    coverImage.setImageResource(R.drawable.planner_dinner);

                eventNameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Mirrors the typed name into the preview text on every keystroke.
                        eventNameText.setText(eventNameEdit.getText().toString());

                        eventNameLower = eventNameEdit.getText().toString().toLowerCase();


                        // Keyword groups are tested in order and the first hit wins, so "birthday
                        // dinner" gets the birthday image. With no hit the current image is kept.
                        if (eventNameLower.contains("birthday") || (eventNameLower.contains("anniversary")) || (eventNameLower.contains("wedding") || eventNameLower.contains("get together")))
                            coverImage.setImageResource(R.drawable.planner_bday_shadow);
                        else if (eventNameLower.contains("party") || (eventNameLower.contains("bbq")) || (eventNameLower.contains("barbecue") || eventNameLower.contains("barbeque") || eventNameLower.contains("fun")))
                            coverImage.setImageResource(R.drawable.planner_bbq_party);
                        else if (eventNameLower.contains("morning") || (eventNameLower.contains("wake up")) || (eventNameLower.contains("early") || eventNameLower.contains("breakfast") || eventNameLower.contains("starter")))
                            coverImage.setImageResource(R.drawable.planner_morning);
                        else if (eventNameLower.contains("dinner") || (eventNameLower.contains("supper")) || (eventNameLower.contains("date")))
                            coverImage.setImageResource(R.drawable.planner_dinner);
                        else if (eventNameLower.contains("lunch") || (eventNameLower.contains("meal")) || (eventNameLower.contains("family")))
                            coverImage.setImageResource(R.drawable.planner_lunch);



                    }


                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                dateselect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Calendar now = Calendar.getInstance();
                            // Opens on today; the month is zero-based as in Calendar, and
                            // onDateSet writes it straight back into calendar.
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    AddToMealPlannerFragment.this,
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Apostrophes and commas are stripped for the emptiness and duplicate
                        // checks, so "Mom's" is checked as "Moms"; the insert, reminders and
                        // upload read the field text unchanged.
                        String eventName = eventNameEdit.getText().toString();
                        eventName = eventName.replace("'", "");
                        eventName = eventName.replace(",", "");
                        // Missing date or time is checked first, so an empty name with no date
                        // shows the toast, not the empty-name snackbar.
                        if (eventDate == null || eventDate.isEmpty() || eventTime == null || eventTime.isEmpty()) {
                            Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                        } else if (!eventName.equals("")) {
                            // The connection is closed on both the insert branch and the duplicate
                            // branch.
                            mealPlannerDb.open();
                            // A plan whose stripped name already exists is rejected with a
                            // snackbar rather than overwritten.
                            if (!mealPlannerDb.checkPlannerExist(eventName)) {

                                try {
                                    Log.e("meal plan times", eventDate + eventTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mealPlannerDb.insert_mealplan(eventNameEdit.getText().toString(),
                                        recipe.getRecipeName(),
                                        recipe.getShortCode(),
                                        eventDate,
                                        eventTime,
                                        recipe.getImgUrl());
                                mealPlannerDb.close();
                                try {

                                    // Reminders are set only when notification permission is
                                    // granted and the "push_toggle" preference, true when unset,
                                    // is on; the plan is stored either way.
                                    if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                        if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)){
                                        Notification dayBeforeNotification = buildNotification("Prepare for your planned meal", eventNameEdit.getText().toString());
                                        // -24 and -1 are hour offsets from the planned time: a
                                        // plan at 18:30 gets alarms at 18:30 the day before and at
                                        // 17:30 the same day.
                                        scheduleNotification(dayBeforeNotification, 5000, -24);

                                        Notification notification = buildNotification("Your planned meal is coming up.", eventNameEdit.getText().toString());
                                        scheduleNotification(notification, 5000, -1);
                                    }}
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Static flag set after every successful insert.
                                BaseValues.mealPlanCreated =true;

                                try {
                                    // send the meal plan data to the server
                                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT)) + "&mealplanner&event=" + URLEncoder.encode(eventNameEdit.getText().toString()) + "&eventdate=" + eventDate + "&eventtime=" + URLEncoder.encode(eventTime) + "&code=" + recipe.getShortCode() + "&ingredients=1" + baseValues.append_UrlParameters();
                                    baseValues.sendMealPlannerData(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("MealPlanner", "New mealplan created", "" + eventNameEdit.getText().toString() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Leaves the screen once the plan is stored; the activity
                                    // dispatches this to the back callback registered in onCreate.
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mealPlannerDb.close();
                                Snackbar.make(save, getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(save, getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                        }


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // Runs even if setup above failed; with a null recipe it throws and is only
                // printed.
                BaseValues.logAnalytics("MealPlanner","Mealplanner page loaded",""+recipe.getRecipeName()+" #"+recipe.getShortCode(),true);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @SuppressLint("MissingPermission")
    private void scheduleNotification(Notification notification, int delay, int hourOffset) {
        try {

            Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
            notificationIntent.putExtra("notification-id", 1);
            notificationIntent.putExtra("notification", notification);
            // The request code comes from the current time plus the hour offset, so the two alarms
            // for one plan always get separate PendingIntents and do not replace each other.
            int requestCode = (int) System.currentTimeMillis() + hourOffset;
            PendingIntent pendingIntent = null;
            // FLAG_IMMUTABLE exists only from API 23, hence the branch; FLAG_UPDATE_CURRENT
            // refreshes the extras if a matching PendingIntent already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // offset a copy so every alarm is relative to the planned time
            Calendar alarmTime = (Calendar) calendar.clone();
            // If the result is already past, AlarmManager delivers it at once, so a plan 30
            // minutes away fires both reminders immediately.
            alarmTime.add(Calendar.HOUR_OF_DAY, hourOffset);
            Log.e("my_cal", "" + alarmTime.getTimeInMillis());
            // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19 set is inexact, so
            // delivery may be deferred.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * message becomes the body and title the heading; callers pass the event name as title, so it
     * shows as the heading.
     */
    private Notification buildNotification(String message, String title) {

        /*Define behaviour when notifications clicked*/
        Intent resultIntent = new Intent(getActivity(), MainActivity.class);
        resultIntent.putExtra("deeplinkURL", "mealapp.example/mealplan");
        // Only the planned hour is included, so a plan named Brunch at 10:45 gives "Brunch Time:
        // 10".
        resultIntent.putExtra("message", title + " Time: " + calendar.get(Calendar.HOUR_OF_DAY));
        resultIntent.putExtra("tag", title);
        resultIntent.putExtra("notifyID", 192);
        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes both reminder notifications share one
            // PendingIntent, so the extras from the latest build are delivered when either one is
            // tapped.
            contentIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        /*Build the notification*/
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(getActivity(), "Others")
                .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.foodsearchx.R.mipmap.ic_launcher))
                .setContentIntent(contentIntent);

        return notificationBuilder.build();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        try {

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, and dd/MM/yy gives
            // the two-digit day/month/year string stored as eventDate.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            // Only the date fields change; hour and minute stay from creation or an earlier time
            // pick until onTimeSet runs.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            eventDate = dateFormat.format(calendar.getTime());

            Calendar now = Calendar.getInstance();
            // Chaining the time picker here makes date then time one flow; false requests a
            // 12-hour dial, while eventTime is still stored in 24-hour form.
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    AddToMealPlannerFragment.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            );
            tpd.show(getActivity().getFragmentManager(), "Datepickerdialog");


            // Same keyword order as while typing, but with no hit it falls back to the morning
            // image.
            if (eventNameLower.contains("birthday") || (eventNameLower.contains("anniversary")) || (eventNameLower.contains("wedding") || eventNameLower.contains("get together")))
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            else if (eventNameLower.contains("party") || (eventNameLower.contains("bbq")) || (eventNameLower.contains("barbecue") || eventNameLower.contains("barbeque") || eventNameLower.contains("fun")))
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            else if (eventNameLower.contains("morning") || (eventNameLower.contains("wake up")) || (eventNameLower.contains("early") || eventNameLower.contains("breakfast") || eventNameLower.contains("starter")))
                coverImage.setImageResource(R.drawable.planner_morning);
            else if (eventNameLower.contains("dinner") || (eventNameLower.contains("supper")) || (eventNameLower.contains("date")))
                coverImage.setImageResource(R.drawable.planner_dinner);
            else if (eventNameLower.contains("lunch") || (eventNameLower.contains("meal")) || (eventNameLower.contains("family")))
                coverImage.setImageResource(R.drawable.planner_lunch);
            else
                coverImage.setImageResource(R.drawable.planner_morning);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        try {

            // HH gives 24-hour output, so 6:30 pm is stored as "18:30".
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            eventTime = timeFormat.format(calendar.getTime());


            if (eventNameLower.contains("birthday") || (eventNameLower.contains("anniversary")) || (eventNameLower.contains("wedding") || eventNameLower.contains("get together")))
                coverImage.setImageResource(R.drawable.planner_bday_shadow);
            else if (eventNameLower.contains("party") || (eventNameLower.contains("bbq")) || (eventNameLower.contains("barbecue") || eventNameLower.contains("barbeque") || eventNameLower.contains("fun")))
                coverImage.setImageResource(R.drawable.planner_bbq_party);
            else if (eventNameLower.contains("morning") || (eventNameLower.contains("wake up")) || (eventNameLower.contains("early") || eventNameLower.contains("breakfast") || eventNameLower.contains("starter")))
                coverImage.setImageResource(R.drawable.planner_morning);
            else if (eventNameLower.contains("dinner") || (eventNameLower.contains("supper")) || (eventNameLower.contains("date")))
                coverImage.setImageResource(R.drawable.planner_dinner);
            else if (eventNameLower.contains("lunch") || (eventNameLower.contains("meal")) || (eventNameLower.contains("family")))
                coverImage.setImageResource(R.drawable.planner_lunch);
            else if (hourOfDay < 11)
                coverImage.setImageResource(R.drawable.planner_morning);
            else if (hourOfDay < 16)
                coverImage.setImageResource(R.drawable.planner_lunch);
            else if (hourOfDay >= 16)
                coverImage.setImageResource(R.drawable.planner_dinner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
