package stubs;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the analytics service (Firebase Analytics is not served here). It sends nothing: it
 * records each event as "name {key=value, ...}" so that a test can read it back.
 */
public class Analytics {
    private static final List<String> events = new ArrayList<>();

    public Analytics(Context context) {
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null)
            for (String key : params.keySet())
                values.put(key, params.get(key));
        synchronized (events) {
            events.add(name + " " + values);
        }
    }

    /** The events logged so far, oldest first. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
