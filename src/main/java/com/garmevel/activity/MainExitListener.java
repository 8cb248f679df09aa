/*
 * Dialog handler for exit: it calls ServiceController.enableAll on the activity first, then
 * requests finish(), in that order.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.util.ServiceController;

/**
 * 退出程序
 */
final class MainExitListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainExitListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceController.enableAll(activity);
        activity.finish();
    }
}
