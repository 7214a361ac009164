/*
 * Static helpers that send named events to Firebase Analytics: the two convenience methods each
 * wrap one parameter in a new Bundle (an int flag set to 1, or a string key/value) and pass it to
 * logEvent, which looks up the FirebaseAnalytics instance for the given context on every call.
 */
package ru.NorneNia.BabyLife.App.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logEvent(Context context, String event, Bundle params) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, params);
    }

    public static void logEventWithFlag(Context context, String event, String flag) {
        Bundle params = new Bundle();
        // The flag name itself is the parameter key, and its value is always 1.
        params.putInt(flag, 1);
        logEvent(context, event, params);
    }

    public static void logEventWithValue(Context context, String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEvent(context, event, params);
    }
}
