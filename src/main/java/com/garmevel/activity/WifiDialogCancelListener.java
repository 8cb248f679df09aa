/*
 * Dialog cancel handler with an empty body: cancelling changes no connection state and no activity
 * field.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

/**
 * 取消
 */
final class WifiDialogCancelListener implements DialogInterface.OnCancelListener {

    final WifiListActivity activity;

    WifiDialogCancelListener(final WifiListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
