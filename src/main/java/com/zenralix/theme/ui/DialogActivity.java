/*
 * Shows one of several modal dialogs inside an otherwise empty activity, picked by the integer
 * extra that launch() puts in the starting intent. onCreate reads that extra and builds either a
 * store tip dialog (install or upgrade of the support app), a five-star rating prompt, or a guide
 * to installing another app; a missing intent or unknown type finishes at once. Each dialog button
 * finishes the activity, so the activity lives only as long as its dialog. The rating branch also
 * starts a looping finger animation kept in fingerAnim, which onDestroy strips of listeners and
 * cancels.
 */
package com.zenralix.theme.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.instag.theme.R;
import com.zenralix.theme.ui.widgets.AnimatorListenerAdapter;
import com.zenralix.theme.ui.widgets.CustomDialogBuilder;

import pstpl.EventReporter;
import pstpl.StoreHelper;
import pstpl.PreferenceStore;

public class DialogActivity extends AppCompatActivity {
    public static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";

    /**
     * Values read from EXTRA_DIALOG_TYPE; the read default of -1 matches none of them, so a
     * missing extra lands in the default branch.
     */
    private static final int TYPE_INSTALL = 0;
    private static final int TYPE_UPGRADE = 1;
    public static final int TYPE_RATING = 2;
    public static final int TYPE_TIP_GUIDE_TO_INSTALL = 3;

    /**
     * Used only by the rating dialog, which is not cancelable, so this is its only back-key exit;
     * back dismisses and finishes whatever the event's action, and returning true consumes it,
     * while any other key returns false and is passed on.
     */
    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                finish();
                return true;
            }
            return false;
        }
    };

    /** The rating dialog's finger animation, cancelled in onDestroy. */
    private AnimatorSet fingerAnim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is no dialog type to read, so the activity closes instead of
        // staying blank.
        if (intent == null) {
            finish();
            return;
        }

        int type = intent.getIntExtra(EXTRA_DIALOG_TYPE, -1);
        switch (type) {
            case TYPE_INSTALL: {
                // The tip text is a format string filled with the support app's display name; the
                // upgrade case below does the same with its own string.
                String tips = getString(R.string.ask_install_support_app_tips, getString(R.string.support_app_name));
                showTipDialog(tips);
            }
            break;
            case TYPE_UPGRADE: {
                String tips = getString(R.string.support_app_upgrade_tips, getString(R.string.support_app_name));
                showTipDialog(tips);
            }
            break;
            case TYPE_RATING: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View customView = LayoutInflater.from(this).inflate(R.layout.five_star_layout, null);
                final ImageView starBg = customView.findViewById(R.id.five_star_bg);
                final ImageView fingerImage = customView.findViewById(R.id.five_star_finger);

                // setCancelable(false) blocks back and outside-touch cancelling, which is why
                // backKeyListener is attached here.
                final Dialog dialog = builder.setView(customView).setCancelable(false).setOnKeyListener(backKeyListener).create();
                Button rateButton = customView.findViewById(R.id.rating_five_star);
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the rating choice before opening the store page, then closes the
                        // dialog and the activity.
                        EventReporter.logEvent("event_rating_to_rating");
                        StoreHelper.openRatingPage(DialogActivity.this);
                        dialog.cancel();
                        finish();
                    }
                });
                View close = customView.findViewById(R.id.ib_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.logEvent("event_rating_no_rating");
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.show();
                // The flag is stored as soon as the dialog is shown, so it is set whether the user
                // rates or closes.
                PreferenceStore.getInstance().putBoolean("has_show_rating", true);
                EventReporter.logEvent("event_rating_request_rating");

                // Both offsets are negated below, so step 1 moves the finger up and to the left;
                // e.g. a distance of 40px and a top of 60px end step 1 at translation (-40, -60).
                int x = getResources().getDimensionPixelOffset(R.dimen.five_star_distance);
                int y = getResources().getDimensionPixelOffset(R.dimen.five_star_finger_top);
                x = -x;
                y = -y;
                AnimatorSet finalAnim = new AnimatorSet();
                ObjectAnimator anim1;
                // Step 1 slides the finger from its layout position to (x, y) over 800 ms.
                Keyframe key0 = Keyframe.ofFloat(0f, 0);
                Keyframe key1 = Keyframe.ofFloat(1, x);
                Keyframe key0y = Keyframe.ofFloat(0f, 0);
                Keyframe key1y = Keyframe.ofFloat(1, y);

                PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe("translationX", key0, key1);
                PropertyValuesHolder pvh2 = PropertyValuesHolder.ofKeyframe("translationY", key0y, key1y);
                anim1 = ObjectAnimator.ofPropertyValuesHolder(fingerImage, pvh, pvh2);
                anim1.setDuration(800);

                // Step 2 is a 500 ms press: scale goes 1 to 0.8 at the halfway point and back to
                // 1.
                key0 = Keyframe.ofFloat(0f, 1);
                Keyframe key11 = Keyframe.ofFloat(0.5f, 0.8f);
                Keyframe key111 = Keyframe.ofFloat(1, 1);
                PropertyValuesHolder pvh3 = PropertyValuesHolder.ofKeyframe("scaleX", key0, key11, key111);
                PropertyValuesHolder pvh4 = PropertyValuesHolder.ofKeyframe("scaleY", key0, key11, key111);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(fingerImage, pvh3, pvh4);
                anim2.setDuration(500);

                // Step 3 runs 1500 ms: alpha hits 0 at 40% (600 ms), stays 0 until 60% (900 ms),
                // while the translation goes from (x, y) back to 0, so the return happens unseen
                // before the finger fades in at its start point.
                key0 = Keyframe.ofFloat(0f, 1);
                key1 = Keyframe.ofFloat(0.4f, 0);
                Keyframe key2 = Keyframe.ofFloat(0.6f, 0);
                key111 = Keyframe.ofFloat(1, 1);
                // Step 3 starts at (x, y), where step 1 ended, so the finger does not jump.
                Keyframe key0x = Keyframe.ofFloat(0f, x);
                Keyframe key1x = Keyframe.ofFloat(0.4f, x);
                Keyframe key2x = Keyframe.ofFloat(0.6f, 0);
                Keyframe key3x = Keyframe.ofFloat(1, 0);
                Keyframe key0yy = Keyframe.ofFloat(0f, y);
                Keyframe key1yy = Keyframe.ofFloat(0.4f, y);
                Keyframe key2yy = Keyframe.ofFloat(0.6f, 0);
                Keyframe key3yy = Keyframe.ofFloat(1, 0);
                PropertyValuesHolder pvh5 = PropertyValuesHolder.ofKeyframe("alpha", key0, key1, key2, key111);
                PropertyValuesHolder pvh6 = PropertyValuesHolder.ofKeyframe("translationX", key0x, key1x, key2x, key3x);
                PropertyValuesHolder pvh7 = PropertyValuesHolder.ofKeyframe("translationY", key0yy, key1yy, key2yy, key3yy);

                ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(fingerImage, pvh6, pvh7, pvh5);
                anim3.setDuration(1500);

                // Swaps the star background to its pressed image when the press step begins; it is
                // reset to normal when the whole set ends.
                anim2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        starBg.setBackgroundResource(R.drawable.five_star_pressed);
                    }
                });
                finalAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Restart the whole set so the finger animation loops until onDestroy.
                        animation.start();
                        starBg.setBackgroundResource(R.drawable.five_star_normal);
                    }
                });
                // The set passes this interpolator to each child animator, so all three steps
                // decelerate; one full cycle takes 800 + 500 + 1500 = 2800 ms.
                finalAnim.setInterpolator(new DecelerateInterpolator());
                // play/after chains the steps strictly in sequence: move, press, then
                // fade-and-return.
                finalAnim.play(anim1);
                finalAnim.play(anim2).after(anim1);
                finalAnim.play(anim3).after(anim2);
                finalAnim.start();
                // Kept so onDestroy can stop the loop; the field stays null for every other dialog
                // type.
                fingerAnim = finalAnim;

            }
            break;
            case TYPE_TIP_GUIDE_TO_INSTALL: {
                // Same common layout as showTipDialog, but here the banner image and message are
                // set and made visible, and the title is a fixed string.
                String title = getString(R.string.parallel_required);
                View customView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
                Button positiveBtn = customView.findViewById(R.id.btn_positive);
                Button negativeBtn = customView.findViewById(R.id.btn_negative);
                ImageView bannerImageView = customView.findViewById(R.id.alertBanner);
                TextView alertMessageTxt = customView.findViewById(R.id.alertMessage);
                bannerImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_to_install));
                alertMessageTxt.setText(getString(R.string.parallel_required_desc));
                alertMessageTxt.setVisibility(View.VISIBLE);
                bannerImageView.setVisibility(View.VISIBLE);
                CustomDialogBuilder builder = new CustomDialogBuilder(this);
                builder.setView(customView).setTitle(title)
                        .setCancelable(false);
                // CustomDialogBuilder yields the support-library AlertDialog, unlike the platform
                // builder used for the rating dialog.
                final android.support.v7.app.AlertDialog dialog = builder.create();
                negativeBtn.setText(R.string.later);
                positiveBtn.setText(R.string.get_it_now);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tracking string is passed only when this app's package name equals
                        // that exact value; for any other package the store page gets null.
                        StoreHelper.openParallelStorePage(DialogActivity.this, TextUtils.equals(getPackageName(), "com.black.wp.theme")
                                ? getString(R.string.whatsapp_appsflyer_track_parallel_install_beta) : null);
                        EventReporter.logParallelGuideClick(true);
                        // The activity is finished before the dialog is dismissed, the same order
                        // used in showTipDialog.
                        finish();
                        dialog.dismiss();
                    }
                });
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.logParallelGuideClick(false);
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            break;

            // Unknown types, including -1, show nothing and close.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the rating branch sets fingerAnim, so for other types this is skipped.
        if (fingerAnim != null) {
            // Without its listeners the set does not restart itself on cancel.
            fingerAnim.removeAllListeners();
            fingerAnim.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds the dialog shared by the install and upgrade types, with the tip text as its title.
     * It is not cancelable and has no key listener, so only its two buttons close it. The positive
     * button opens the store page for the support package named in resources and logs a click; the
     * negative one just closes.
     */
    private void showTipDialog(String tips) {
        View customView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
        Button positiveBtn = customView.findViewById(R.id.btn_positive);
        Button negativeBtn = customView.findViewById(R.id.btn_negative);
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setView(customView).setTitle(tips).setCancelable(false);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        negativeBtn.setText(R.string.later);
        positiveBtn.setText(R.string.get_it_now);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreHelper.openStorePage(DialogActivity.this, getString(R.string.theme_support_package_name), null);
                EventReporter.logClickEvent("event_click_download_support_app");
                finish();
                dialog.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts DialogActivity with the given type as EXTRA_DIALOG_TYPE; the fade transition replaces
     * the default animation for this start, and types that onCreate does not handle make the
     * activity finish right away.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, type);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
