/*
 * Dialog button handler that performs no action of its own, leaving the press to the dialog's
 * default handling.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

/**
 * 无操作
 */
final class MainNoOpListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainNoOpListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
