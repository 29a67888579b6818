package com.zenralix.theme.ui.widgets;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Builds the app's dialogs with a custom view as AppCompat AlertDialogs, themed by the host
 * activity.
 */
public class CustomDialogBuilder extends AlertDialog.Builder {
    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
