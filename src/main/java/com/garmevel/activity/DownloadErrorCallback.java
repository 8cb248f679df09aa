/*
 * Download failure callback: whatever result it receives, null included, it shows a short
 * network-error toast and then passes the WLAN package constant to ServiceController.stopPackage.
 */
package com.garmevel.activity;

import android.widget.Toast;

import com.garmevel.callback.ResultListener;
import com.garmevel.config.GlobalConstants;
import com.garmevel.util.ServiceController;

/**
 * 显示异常
 */
final class DownloadErrorCallback implements ResultListener {

    final DownloadActivity activity;

    DownloadErrorCallback(final DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
        ServiceController.stopPackage(activity, GlobalConstants.wlanPackage);
    }
}
