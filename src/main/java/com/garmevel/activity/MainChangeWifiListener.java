/*
 * Click handler that calls MainActivity.toggleWifi for the held activity, whichever view was
 * clicked.
 */
package com.garmevel.activity;

import android.view.View;

/**
 * 开关Wi-Fi
 */
final class MainChangeWifiListener implements View.OnClickListener {

    final MainActivity activity;

    MainChangeWifiListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.toggleWifi(activity);
    }
}
