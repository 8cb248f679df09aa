/*
 * Result listener that unboxes its result as an Integer progress value and passes it to
 * MainActivity.showWifiCheckResult; a null or non-Integer result throws before that call.
 */
package com.garmevel.activity;

import com.garmevel.callback.ResultListener;

/**
 * 显示Wi-Fi联网检测结果
 */
final class MainWifiCheckCallback implements ResultListener {

    final MainActivity activity;
    
    MainWifiCheckCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        final int progress = ((Integer) result).intValue();
        MainActivity.showWifiCheckResult(activity, progress);
    }
}
