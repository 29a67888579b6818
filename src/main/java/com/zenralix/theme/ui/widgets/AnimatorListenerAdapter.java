package com.zenralix.theme.ui.widgets;

/**
 * The listener that the app's animations subclass: every callback has an empty default, so a
 * subclass overrides only the ones it needs.
 */
public abstract class AnimatorListenerAdapter extends android.animation.AnimatorListenerAdapter {
}
