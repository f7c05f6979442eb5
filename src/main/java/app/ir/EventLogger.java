/*
 * Logs a Firebase Analytics event whose parameter bundle holds the event name as both key and
 * value.
 */
package app.ir;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class EventLogger {

    public static void logEvent(Context context, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(eventName, eventName);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }
}
