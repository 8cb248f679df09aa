/*
 * Dialog handler for the Wi-Fi mode choice. It saves the chosen item under the Wi-Fi mode
 * preference key, applies it, then sends status message 1 and dismisses the dialog.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.config.PreferenceKeys;

/**
 * 选择Wi-Fi策略
 */
final class MainWifiModeListener implements DialogInterface.OnClickListener {

    private final String[] items;

    final MainActivity activity;

    MainWifiModeListener(final MainActivity activity, final String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.putString(PreferenceKeys.modeWifiKey, items[which]);

        // Item "1" disables Wi-Fi only when no apps are active, and otherwise leaves Wi-Fi as it
        // is. Any other item clears the saved close state and then resets the Wi-Fi state, in that
        // order.
        if ("1".equals(items[which])) {
            if (activity.networkController.getAppStore().getActiveApps().size() == 0) {
                activity.networkController.getAppStore().setWifiEnabled(false);
            }
        }
        else {
            activity.networkController.getAppStore().clearWifiCloseState();
            activity.networkController.getAppStore().resetWifiState();
        }

        activity.sendStatusMessage(1);
        dialog.dismiss();
    }
}
