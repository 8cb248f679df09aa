package com.garmevel.activity;

import com.garmevel.callback.ResultListener;

/**
 * 刷新进度
 */
final class MainProgressCallback implements ResultListener {

    final MainActivity activity;
    
    MainProgressCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        final int progress = ((Integer) result).intValue();
        MainActivity.showWifiCheckResult(activity, progress);
    }
}
