package com.garmevel.activity;

import android.view.View;

/**
 * 检测网络
 */
final class MainRefreshClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainRefreshClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.toggleMobileNetwork(activity);
    }
}
