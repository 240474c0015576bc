/*
 * Holds app-wide settings in static fields loaded from preferences named after the package,
 * together with per-instance database helpers, login flags and two HTTP clients. The constructor
 * must run before any static helper that writes preferences, because it is what assigns prefs.
 * Each later construction reloads those statics and replaces the shared analytics logger. Requests
 * built here carry the common query string from append_UrlParameters, and the two send methods
 * fire GET requests whose responses are discarded.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Clearables;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Collections;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.net.URLEncoder;
import java.util.Locale;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import stubs.Analytics;

/**
 * The app's shared state: preferences, login flags, the premium and trial checks, the local databases
 * and the two HTTP clients. The system property "recipes.server" (host:port, unset by default) sends
 * every request of both clients, https included, to that address as a plain-HTTP proxy.
 */
public class BaseValues {
    /**
     * Assigned by the constructor; the static helpers below that save values need it set first.
     */
    public static SharedPreferences prefs;
    public static String selected_language = "en";
    public static String simcountry = "";
    public static boolean logged_in, isPhone = true, debugging = false, newTransition = true;
    public static boolean firstWearNotification = true, first_fork = true;
    public static boolean refresh_favourites, mealPlanCreated;
    public static String sheduleMealTitle = "sheduleMeal", shoppingListTitle = "shoppingList";
    public static int favcount;
    // Billing stand-in: unpaid. Nothing in the app sets premium.
    public static boolean premium = false, premiumOptionAvailable = true;
    /**
     * Holds 3 until the constructor reads the saved count.
     */
    public static int trialLeftPrint = 3;
    private static Analytics analytics;

    public DB_Sqlite_Operations db_sqlite_operations;
    public DB_Sqlite_Operations_Collections db_sqlite_operations_collections;
    public DB_Sqlite_Operations_Clearables db_sqlite_operations_clearables;
    public boolean google_logged_in, fb_logged_in;
    private final AsyncHttpClient asyncObj;
    private final SyncHttpClient syncObj;
    private final String appVersion;

    public BaseValues(Context context, Object unused1, Object unused2) {
        // The preference file is named after the package, so every instance reads and writes the
        // same stored values.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        selected_language = prefs.getString("lang", "en");
        logged_in = prefs.getBoolean("logged_in", false);
        google_logged_in = prefs.getBoolean("google_logged_in", false);
        fb_logged_in = prefs.getBoolean("fb_logged_in", false);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        first_fork = prefs.getBoolean("first_fork", true);
        favcount = prefs.getInt("favcount", 0);
        trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country code comes first; with no telephony service or no SIM country, the
        // default locale's country is used instead.
        simcountry = tm != null && !TextUtils.isEmpty(tm.getSimCountryIso()) ? tm.getSimCountryIso() : Locale.getDefault().getCountry();
        // Small and normal screens count as phones; large and xlarge screens do not.
        isPhone = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
        String version = "";
        // If the package lookup fails, the version stays an empty string and is still sent as
        // "&version=" in requests.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersion = version;
        // Static, so the logger of the most recently built instance is the one logAnalytics uses.
        analytics = new Analytics(context);
        db_sqlite_operations = new DB_Sqlite_Operations(context);
        db_sqlite_operations_collections = new DB_Sqlite_Operations_Collections(context);
        db_sqlite_operations_clearables = new DB_Sqlite_Operations_Clearables(context);

        String server = System.getProperty("recipes.server");
        // Without the property, both clients keep their default scheme registry, timeouts and
        // retries.
        if (TextUtils.isEmpty(server)) {
            asyncObj = new AsyncHttpClient();
            syncObj = new SyncHttpClient();
        } else {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            registry.register(new Scheme("https", 443, PlainSocketFactory.getSocketFactory()));
            asyncObj = new AsyncHttpClient(registry);
            syncObj = new SyncHttpClient(registry);
            // Host and port are split at the last colon, so "proxyhost:8080" gives host
            // "proxyhost" and port 8080.
            int colon = server.lastIndexOf(':');
            for (AsyncHttpClient client : new AsyncHttpClient[]{asyncObj, syncObj}) {
                client.setProxy(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
                // With a proxy set, each request waits at most 5000 ms and is never retried.
                client.setTimeout(5000);
                client.setMaxRetriesAndTimeout(0, 0);
            }
        }
    }

    /**
     * Callers pass true before a request whose failure shows the no-connection or retry dialog
     * (onboarding), false for the detail screen's background fetches and image choice. true needs a
     * network that is connected; false also takes one that is still connecting.
     */
    public static boolean isOnline(Context context, boolean connectedOnly) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && (connectedOnly ? info.isConnected() : info.isConnectedOrConnecting());
    }

    /** Logs one event named by the category; the boolean goes along as the "flag" parameter. */
    public static void logAnalytics(String category, String action, String label, boolean flag) {
        // Before any BaseValues has been built there is no logger, and the event is dropped.
        if (analytics == null)
            return;
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putBoolean("flag", flag);
        analytics.logEvent(category, params);
    }

    /**
     * Raises the in-memory count by one and saves it, so a stored 4 becomes 5; prefs must already
     * be set by a constructor.
     */
    public static void IncrFavCount() {
        favcount++;
        prefs.edit().putInt("favcount", favcount).apply();
    }

    public static void setFirstFork(boolean value) {
        first_fork = value;
        prefs.edit().putBoolean("first_fork", value).apply();
    }

    /**
     * Each call lowers the count by one and saves it, so the first call after a fresh install
     * takes 3 to 2.
     */
    public static void DecrementTrialsCountPrint() {
        trialLeftPrint--;
        prefs.edit().putInt("trialLeftPrint", trialLeftPrint).apply();
    }

    /** The app's common query parameters, beginning with "&". */
    public String append_UrlParameters() {
        // Each value is URL-encoded, so a space becomes "+", and the result always starts with "&"
        // so it can follow an existing query.
        String params = "&lang=" + URLEncoder.encode(selected_language) + "&country=" + URLEncoder.encode(simcountry)
                + "&version=" + URLEncoder.encode(appVersion);
        // The user parameter is added only while logged in, using the name saved under "user", or
        // an empty value if none was saved.
        if (logged_in)
            params += "&user=" + URLEncoder.encode(prefs.getString("user", ""));
        return params;
    }

    /** The same parameters, beginning with "?". */
    public String getUrlParameters() {
        // Drops the leading "&" of the shared string, so "&lang=en&country=us" becomes
        // "?lang=en&country=us".
        return "?" + append_UrlParameters().substring(1);
    }

    public AsyncHttpClient get_asyncObj() {
        return asyncObj;
    }

    public SyncHttpClient get_syncObj() {
        return syncObj;
    }

    /** Reports a shopping-list change: one ingredient, or "1" for all of the recipe's; the body is not used. */
    public void sendShoppingListData(Context context, String shortCode, String ingredient, boolean added) {
        // The endpoint is decoded from Base64 on each call; shortCode and ingredient are
        // URL-encoded, added goes as "true" or "false", and the common parameters follow.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT))
                + "?shoppinglist=true&code=" + URLEncoder.encode(shortCode) + "&ingredient=" + URLEncoder.encode(ingredient)
                + "&added=" + added + append_UrlParameters();
        // BlackholeHttpResponseHandler discards the response, so the caller never learns whether
        // the report arrived.
        asyncObj.get(context, url, new BlackholeHttpResponseHandler());
    }

    /**
     * The URL is sent as given; no common parameters are added here.
     */
    public void sendMealPlannerData(String url) {
        asyncObj.get(url, new BlackholeHttpResponseHandler());
    }
}
