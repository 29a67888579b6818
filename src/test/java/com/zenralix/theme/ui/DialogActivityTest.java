/*
 * Drives DialogActivity under Robolectric for each dialog type and checks what the user sees,
 * which store page each button opens, which events are logged and that the activity finishes. Each
 * test builds the activity through build or start, then reads the newest dialog through
 * ShadowDialog, clicks its views and inspects the started intent and the EventReporter log lines.
 * Choreographer frames are paused before every test, so animation time moves only through advance,
 * which steps the main looper in 100 ms slices. openedPage and events turn the intent and log
 * entries into plain strings for exact comparison.
 */
package com.zenralix.theme.ui;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.instag.theme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void pauseFrames() {
        // The rating animation restarts itself forever: frames run only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Puts the dialog type in the launch intent and runs setup, which takes the activity through
     * create, start and resume, so the dialog is already showing when the controller is returned.
     */
    private static ActivityController<DialogActivity> build(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra(DialogActivity.EXTRA_DIALOG_TYPE, type);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    /**
     * For tests that never drive later lifecycle steps themselves.
     */
    private static DialogActivity start(int type) {
        return build(type).get();
    }

    /**
     * Returns the most recently shown dialog, or null when none was shown, as
     * missingTypeFinishesWithoutDialog expects.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The id must be inside the dialog's own view tree; a missing id makes findViewById return
     * null and the click throw.
     */
    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    private static String title() {
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String openedPage(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getAction() + " " + next.getDataString();
    }

    /**
     * Keeps only messages under the EventReporter tag, in logged order, so tests compare the exact
     * sequence.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            events.add(item.msg);
        }
        return events;
    }

    /** Moves the clock on in frames of 100 ms, so that the animation sees each of them. */
    private static void advance(int ms) {
        // Rounds up to whole frames: advance(1000) runs ten 100 ms steps, and advance(50) still
        // runs one.
        for (int i = 0; i < ms; i += 100) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
        }
    }

    /**
     * Both halves are checked because the activity exists only to host the dialog and must finish
     * with it.
     */
    private static void assertClosed(Activity activity) {
        assertFalse(dialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installGetItNowOpensSupportAppPage() {
        // Type 0 is the install prompt, as the title check shows.
        DialogActivity activity = start(0);
        assertEquals("Install Theme Support to apply this theme.", title());
        click(R.id.btn_positive);
        assertEquals("android.intent.action.VIEW market://details?id=com.green.instag.theme.support", openedPage(activity));
        assertEquals(Arrays.asList("logClickEvent: event_click_download_support_app"), events());
        assertClosed(activity);
    }

    @Test
    public void upgradeLaterOpensNothing() {
        // Type 1 is the upgrade prompt; its negative button closes it without opening a page or
        // logging anything.
        DialogActivity activity = start(1);
        assertEquals("Upgrade Theme Support to apply this theme.", title());
        assertEquals("Later", ((TextView) dialog().findViewById(R.id.btn_negative)).getText().toString());
        click(R.id.btn_negative);
        assertNull(openedPage(activity));
        assertTrue(events().isEmpty());
        assertClosed(activity);
    }

    @Test
    public void ratingRateOpensOwnStorePage() {
        DialogActivity activity = start(DialogActivity.TYPE_RATING);
        assertTrue(dialog().isShowing());
        assertFalse(shadowOf(dialog()).isCancelable());
        // The has_show_rating flag is already true in default SharedPreferences before any click,
        // so showing the dialog alone records it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("has_show_rating", false));
        click(R.id.rating_five_star);
        assertEquals("android.intent.action.VIEW market://details?id=com.green.instag.theme", openedPage(activity));
        // The request event comes from showing the dialog and the to_rating event from the click,
        // so the order is fixed.
        assertEquals(Arrays.asList("logEvent: event_rating_request_rating", "logEvent: event_rating_to_rating"), events());
        assertClosed(activity);
    }

    @Test
    public void ratingCloseOpensNothingAndStopsTheFinger() {
        // The controller is kept so the activity can be destroyed after the dialog closes.
        ActivityController<DialogActivity> controller = build(DialogActivity.TYPE_RATING);
        DialogActivity activity = controller.get();
        // Fetched before closing, because the view is still checked once the dialog is gone.
        View finger = dialog().findViewById(R.id.five_star_finger);
        click(R.id.ib_close);
        assertNull(openedPage(activity));
        assertEquals(Arrays.asList("logEvent: event_rating_request_rating", "logEvent: event_rating_no_rating"), events());
        assertClosed(activity);
        // After destroy, a full second of frames must leave the finger at translation 0, showing
        // the repeating animation stopped instead of restarting.
        controller.pause().stop().destroy();
        advance(1000);
        assertEquals(0f, finger.getTranslationX(), 0f);
    }

    @Test
    public void ratingBackKeyClosesAndOtherKeysDoNot() {
        DialogActivity activity = start(DialogActivity.TYPE_RATING);
        // Although the dialog is not cancelable, back still closes it, while another key such as A
        // leaves dialog and activity as they were.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(dialog().isShowing());
        assertFalse(activity.isFinishing());
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosed(activity);
    }

    @Test
    public void ratingFingerTapsAndStarIsPressedUntilEachLoopEnds() {
        start(DialogActivity.TYPE_RATING);
        ImageView star = dialog().findViewById(R.id.five_star_bg);
        View finger = dialog().findViewById(R.id.five_star_finger);
        assertEquals(R.drawable.five_star_normal, shadowOf(star.getBackground()).getCreatedFromResId());
        advance(1000);
        // Step 1 has slid the finger left and up onto the star; the tap has begun.
        assertEquals(-40f, finger.getTranslationX(), 0.01f);
        assertEquals(-30f, finger.getTranslationY(), 0.01f);
        assertEquals(R.drawable.five_star_pressed, shadowOf(star.getBackground()).getCreatedFromResId());
        // 1000 + 2300 = 3300 ms, past the loop's end at 2800 ms, so the star has gone back to
        // normal early in the second loop.
        advance(2300); // the loop ended at 2800 ms and started again
        assertEquals(R.drawable.five_star_normal, shadowOf(star.getBackground()).getCreatedFromResId());
        // 4000 ms in total is 1200 ms into the second loop, near the 1000 ms point where the first
        // loop's star was pressed, so the tap repeats every loop.
        advance(700); // the second loop's tap
        assertEquals(R.drawable.five_star_pressed, shadowOf(star.getBackground()).getCreatedFromResId());
    }

    @Test
    public void guideGetItNowOpensParallelAppPage() {
        DialogActivity activity = start(DialogActivity.TYPE_TIP_GUIDE_TO_INSTALL);
        assertEquals("Parallel app required", title());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.alertBanner).getVisibility());
        TextView message = dialog().findViewById(R.id.alertMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The message text comes from the parallel_required_desc string resource, read from the
        // activity so the check follows the resource.
        assertEquals(activity.getString(R.string.parallel_required_desc), message.getText().toString());
        click(R.id.btn_positive);
        // An exact match with no referrer part means no tracking string was passed to
        // openParallelStorePage.
        assertEquals("android.intent.action.VIEW market://details?id=com.example.parallel", openedPage(activity));
        assertEquals(Arrays.asList("logParallelGuideClick: get_it_now"), events());
        assertClosed(activity);
    }

    @Test
    public void guideLaterOpensNothing() {
        DialogActivity activity = start(DialogActivity.TYPE_TIP_GUIDE_TO_INSTALL);
        click(R.id.btn_negative);
        assertNull(openedPage(activity));
        assertEquals(Arrays.asList("logParallelGuideClick: later"), events());
        assertClosed(activity);
    }

    @Test
    public void missingTypeFinishesWithoutDialog() {
        // Built without the type extra: the activity must finish by itself during setup and never
        // show a dialog.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(dialog());
    }

    @Test
    public void launchStartsDialogActivityWithTypeAndFade() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only starts the activity; the type travels in EXTRA_DIALOG_TYPE, read back with
        // -1 as the missing default, and the caller gets a fade in and fade out transition.
        DialogActivity.launch(caller, DialogActivity.TYPE_RATING);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DialogActivity.TYPE_RATING, started.getIntExtra(DialogActivity.EXTRA_DIALOG_TYPE, -1));
        assertEquals(android.R.anim.fade_in, shadowOf(caller).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.fade_out, shadowOf(caller).getPendingTransitionExitAnimationResourceId());
    }
}
