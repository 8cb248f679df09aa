/*
 * Long-click handler that opens the Wi-Fi mode dialog through MainActivity.showWifiModeDialog and
 * returns true, which marks the long press as consumed so no ordinary click follows.
 */
package com.garmevel.activity;

import android.view.View;

/**
 * 长按选择Wi-Fi管理模式
 */
final class MainWifiLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    MainWifiLongClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        MainActivity.showWifiModeDialog(activity);
        return true;
    }
}
