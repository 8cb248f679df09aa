/*
 * Dialog handler for the network mode choice. It stores the chosen item under the network mode
 * preference key, applies it to mobile data, then sends status message 0 and dismisses the dialog.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.config.PreferenceKeys;

/**
 * 选择网络策略
 */
final class MainNetworkModeListener implements DialogInterface.OnClickListener {

    private final String[] items;

    final MainActivity activity;

    MainNetworkModeListener(final MainActivity activity, final String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.putString(PreferenceKeys.modeNetworkKey, items[which]);

        // Item "1" enables mobile data only while the app store lists active apps, so an empty
        // list disables it. Item "2" always disables it, and any other item calls
        // enableNetworkAlways. The value which must be a valid index into items.
        if ("1".equals(items[which])) {
            if (activity.networkController.getAppStore().getActiveApps().size() == 0) {
                activity.networkController.getAppStore().setMobileDataEnabled(false);
            }
            else {
                activity.networkController.getAppStore().setMobileDataEnabled(true);
            }
        }
        else if ("2".equals(items[which])) {
            activity.networkController.getAppStore().setMobileDataEnabled(false);
        }
        else {
            activity.networkController.getAppStore().enableNetworkAlways();
        }

        activity.sendStatusMessage(0);
        dialog.dismiss();
    }
}
