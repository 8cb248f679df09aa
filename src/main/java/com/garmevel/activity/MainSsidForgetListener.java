/*
 * Dialog handler that forgets the Wi-Fi with the SSID given at construction through the app store.
 * It then shows the mobile opening bar and hides the change-mobile button, with no null check
 * first.
 */
package com.garmevel.activity;

import android.content.DialogInterface;
import android.view.View;

/**
 * 忘记指定的Wi-Fi
 */
final class MainSsidForgetListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    private final String ssid;

    MainSsidForgetListener(final MainActivity activity, final String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.networkController.getAppStore().forgetWifi(ssid);
        activity.mobileOpeningBar.setVisibility(View.VISIBLE);
        activity.changeMobileButton.setVisibility(View.GONE);
    }
}
