package com.garmevel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link BroadcastReceiver} that passes received intents to the download activity
 */
class DownloadReceiver extends BroadcastReceiver {

    final DownloadActivity activity;

    DownloadReceiver(final DownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards every intent unchanged; this receiver does no filtering of its own.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleDownloadIntent(intent);
    }
}
