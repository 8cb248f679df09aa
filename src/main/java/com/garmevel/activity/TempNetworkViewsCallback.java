/*
 * Result callback that reveals the app icon and name and makes both buttons clickable once the
 * temporary-network window's views are ready; the result object itself is ignored.
 */
package com.garmevel.activity;

import android.view.View;

import com.garmevel.callback.ResultListener;

/**
 * Callback on 'temporary network' activity's views initiation 
 */
final class TempNetworkViewsCallback implements ResultListener {
    
    final TempNetworkNotifyActivity activity;

    /**
     * @param tempNetworkNotifyActivity
     */
    TempNetworkViewsCallback(TempNetworkNotifyActivity tempNetworkNotifyActivity) {
        super();
        this.activity = tempNetworkNotifyActivity;
    }

    @Override
    public final void onResult(Object entity) {
        activity.appIcon.setVisibility(View.VISIBLE);
        activity.appNameView.setVisibility(View.VISIBLE);
        activity.okButton.setClickable(true);
        activity.cancelButton.setClickable(true);
    }
}
