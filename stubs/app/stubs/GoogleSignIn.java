package stubs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google sign-in (the sign-in service cannot be had here). It signs in one local account,
 * kept in its own preferences file, so that the app's sign-in and sign-out paths run.
 */
public class GoogleSignIn {
    public static final String ACCOUNT = "cook@example.com";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("stubs.GoogleSignIn", Context.MODE_PRIVATE);
    }

    /** Signs in the local account and returns its email. */
    public static String signIn(Context context) {
        // No account picker or network call is made: the fixed account is stored at once.
        store(context).edit().putString("account", ACCOUNT).apply();
        return ACCOUNT;
    }

    public static void signOut(Context context) {
        store(context).edit().remove("account").apply();
    }
}
