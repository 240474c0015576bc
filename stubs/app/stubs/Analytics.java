package stubs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service (Firebase Analytics is not served here). It sends nothing: it writes
 * each event to the log.
 */
public class Analytics {

    public Analytics(Context context) {
    }

    public void logEvent(String name, Bundle params) {
        Log.d("Analytics", name + " " + params);
    }
}
