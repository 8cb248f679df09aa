package com.garmevel.activity;

import android.view.View;

/**
 * 开关移动网络
 */
final class MainChangeMobileListener implements View.OnClickListener {

    final MainActivity activity;

    MainChangeMobileListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.toggleMobileNetwork(activity);
    }
}
