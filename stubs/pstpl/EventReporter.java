/*
 * Stand-in for the analytics library, which can't be had here: each event is written to Logcat
 * under the tag "EventReporter" instead of being sent anywhere.
 */
package pstpl;

import android.util.Log;

public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void logEvent(String event) {
        Log.i(TAG, "logEvent: " + event);
    }

    public static void logClickEvent(String event) {
        Log.i(TAG, "logClickEvent: " + event);
    }

    /** @param install true for the "get it now" button, false for "later" */
    public static void logParallelGuideClick(boolean install) {
        Log.i(TAG, "logParallelGuideClick: " + (install ? "get_it_now" : "later"));
    }
}
