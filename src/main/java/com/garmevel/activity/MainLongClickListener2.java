package com.garmevel.activity;

import android.view.View;

/**
 * 长按显示断开连接对话框
 */
final class MainLongClickListener2 implements View.OnLongClickListener {

    final MainActivity activity;

    MainLongClickListener2(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        MainActivity.showWifiModeDialog(activity);
        return true;
    }
}
