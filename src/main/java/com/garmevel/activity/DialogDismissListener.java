/*
 * Dismiss callback attached to each connect dialog the Wi-Fi list shows; it holds the list
 * activity but takes no action when the dialog closes.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    
    final WifiListActivity activity;
    
    /**
     * @param wifiListActivity
     */
    DialogDismissListener(WifiListActivity wifiListActivity) {
        activity = wifiListActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
