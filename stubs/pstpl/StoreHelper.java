/*
 * Stand-in for the library that opens app-store pages, which can't be had here: it starts a
 * market:// view intent for the package, with the tracking string as referrer when there is one.
 */
package pstpl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreHelper {
    /** Placeholder for the parallel app's package; it names no real app. */
    public static final String PARALLEL_PACKAGE = "com.example.parallel";

    public static void openStorePage(Activity activity, String packageName, String track) {
        String uri = "market://details?id=" + packageName;
        if (track != null) {
            uri += "&referrer=" + Uri.encode(track);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void openRatingPage(Activity activity) {
        openStorePage(activity, activity.getPackageName(), null);
    }

    public static void openParallelStorePage(Activity activity, String track) {
        openStorePage(activity, PARALLEL_PACKAGE, track);
    }
}
