/*
 * Result listener that ignores its result and calls MainActivity.onUpdateConnectFinished with the
 * held activity each time a result arrives.
 */
package com.garmevel.activity;

import com.garmevel.callback.ResultListener;

/**
 * 刷新回调
 */
final class MainRefreshCallback implements ResultListener {

    final MainActivity activity;

    MainRefreshCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        MainActivity.onUpdateConnectFinished(activity);
    }
}
