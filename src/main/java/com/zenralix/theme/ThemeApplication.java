package com.zenralix.theme;

import android.app.Application;

import pstpl.PreferenceStore;

/**
 * Hands the application context to the preference store at start, before any activity uses it.
 */
public class ThemeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.init(this);
    }
}
