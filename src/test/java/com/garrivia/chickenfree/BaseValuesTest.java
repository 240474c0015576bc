package com.garrivia.chickenfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.garrivia.chickenfree.Data.BaseValues;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BaseValuesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(BaseValues.isOnline(context, true));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(BaseValues.isOnline(context, true));
        assertTrue(BaseValues.isOnline(context, false));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(BaseValues.isOnline(context, false));
    }

    @Test
    public void printTrialsStopAtZeroAndPremiumStaysOff() {
        new BaseValues(context, null, null);
        assertFalse(BaseValues.premium);
        for (int i = 0; i < 5; i++)
            BaseValues.DecrementTrialsCountPrint();
        assertEquals(0, BaseValues.trialLeftPrint);
        new BaseValues(context, null, null);
        assertEquals(0, BaseValues.trialLeftPrint);
    }

    @Test
    public void urlParametersCarryTheLanguage() {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("lang", "fr").commit();
        BaseValues baseValues = new BaseValues(context, null, null);
        assertTrue(baseValues.append_UrlParameters().startsWith("&lang=fr&"));
        assertTrue(baseValues.getUrlParameters().startsWith("?lang=fr&"));
    }

    @Test
    public void bothClientsReachTheStandInServer() throws Exception {
        AppServer server = AppServer.ensureStarted();
        server.reset();
        BaseValues baseValues = new BaseValues(context, null, null);
        AtomicReference<String> async = new AtomicReference<>(), sync = new AtomicReference<>();
        baseValues.get_asyncObj().get("https://app.example/api.php?followCat=true&category=soups&follow=true"
                + baseValues.append_UrlParameters(), handler(async));
        baseValues.get_syncObj().get("http://192.0.2.1/grid.php?page=home&type=onboard", handler(sync));
        baseValues.sendShoppingListData(context, "r9", "1 cup rice", true);
        for (long end = System.currentTimeMillis() + 5000; (async.get() == null || server.shoppingListChanges.isEmpty())
                && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idle();
        assertTrue(async.get().contains("true"));
        assertTrue(server.follows.contains("soups"));
        assertTrue(new JSONObject(sync.get()).getJSONObject("home").getJSONArray("topChips").length() > 0);
        Map<String, String> change = server.shoppingListChanges.get(0);
        assertEquals("1 cup rice", change.get("ingredient"));
        assertEquals("true", change.get("added"));
    }

    /** Doubling each seed recipe: "n x" becomes "2n x", "1/2 x" becomes "1 x", "n 1/2 x" becomes "2n+1 x". */
    @Test
    public void serverRescalesSeedIngredients() throws Exception {
        AppServer.ensureStarted();
        BaseValues baseValues = new BaseValues(context, null, null);
        JSONArray recipes = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/recipes.json"))))
                .getJSONArray("recipes");
        int halves = 0;
        for (int i = 0; i < recipes.length(); i++) {
            JSONObject recipe = recipes.getJSONObject(i);
            AtomicReference<String> body = new AtomicReference<>();
            baseValues.get_syncObj().get("http://192.0.2.1/scaler.php?ajax&adjust=" + 2 * recipe.getInt("servings")
                    + "&code=" + recipe.getString("shortCode"), handler(body));
            String[] scaled = new JSONObject(body.get()).getString("ingredients").split("\n");
            JSONArray lines = recipe.getJSONArray("ingredients");
            assertEquals(lines.length(), scaled.length);
            for (int j = 0; j < lines.length(); j++) {
                String[] words = lines.getString(j).split(" ", 3);
                if (words[0].equals("1/2")) {
                    assertEquals("1 " + lines.getString(j).substring(4), scaled[j]);
                    halves++;
                } else if (words[0].matches("\\d+") && words.length > 2 && words[1].equals("1/2")) {
                    assertEquals((2 * Integer.parseInt(words[0]) + 1) + " " + words[2], scaled[j]);
                    halves++;
                } else if (words[0].matches("\\d+") && !(words.length > 1 && words[1].contains("/"))) {
                    assertEquals(2 * Integer.parseInt(words[0]) + lines.getString(j).substring(words[0].length()), scaled[j]);
                }
            }
        }
        assertTrue("the seed needs an ingredient starting with 1/2 or n 1/2", halves > 0);
    }

    private static TextHttpResponseHandler handler(AtomicReference<String> body) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                body.set(response);
            }

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable error) {
                body.set("failed " + status + " " + error);
            }
        };
    }
}
