/*
 * Handles the update-check response string: it cancels the check progress dialog, then either
 * opens UpdateActivity or shows a toast and stops the update package. An empty response, a null
 * parse result and any code other than "100" each end with a toast and the stop call. Only the
 * "100" path leaves the update package running. On that path the url, version, msg_content and
 * size fields are both saved to preferences and passed as intent extras.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.widget.Toast;

import com.garmevel.callback.ResultListener;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.util.JsonParser;
import com.garmevel.util.Logger;
import com.garmevel.util.ServiceController;

import java.util.HashMap;

/**
 * 弹窗提示更新
 */
final class MainUpdateCallback implements ResultListener {

    final MainActivity activity;

    MainUpdateCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // A non-String result throws ClassCastException here; a null result passes both the cast
        // and the empty check and goes on to JsonParser.parse.
        String response = (String) result;
        Logger.info("response:" + response);
        if (activity.checkProgressDialog != null) {
            activity.checkProgressDialog.cancel();
        }
        if ("".equals(response)) {
            Toast.makeText(activity, "更新异常!", Toast.LENGTH_SHORT).show();
            ServiceController.stopPackage(activity, GlobalConstants.updatePackage);
            return;
        }
        HashMap<String, String> map = JsonParser.parse(response);
        if (map != null) {
            if ("100".equals(map.get("code"))) {
                activity.preferences.putString(PreferenceKeys.updateUrlKey, map.get("url"));
                activity.preferences.putString(PreferenceKeys.updateVersionKey, map.get("version"));
                activity.preferences.putString(PreferenceKeys.updateMsgContentKey, map.get("msg_content"));
                activity.preferences.putString(PreferenceKeys.updateSizeKey, map.get("size"));

                Intent intent = new Intent(activity, UpdateActivity.class);
                // These flags clear any activities above an existing UpdateActivity, keep it off
                // the history stack and leave it out of the recent tasks list.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("url", map.get("url"));
                intent.putExtra("version", map.get("version"));
                intent.putExtra("msg_content", map.get("msg_content"));
                intent.putExtra("size", map.get("size"));
                activity.startActivity(intent);
                return;
            }
            Toast.makeText(activity, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
            ServiceController.stopPackage(activity, GlobalConstants.updatePackage);
            return;
        }
        else {
            Logger.debug("map is null!");
            Toast.makeText(activity, "更新异常!", Toast.LENGTH_SHORT).show();
            ServiceController.stopPackage(activity, GlobalConstants.updatePackage);
            return;
        }
    }
}
