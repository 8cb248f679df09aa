package com.garmevel.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

/**
 * 在WAP和NET接入点之间切换
 */
final class MainApnSwitchListener implements DialogInterface.OnClickListener {

    private static Uri APN_URI = Uri.parse("content://telephony/carriers");
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    final MainActivity activity;

    private final String apnName;

    MainApnSwitchListener(final MainActivity activity, final String apnName) {
        this.activity = activity;
        this.apnName = apnName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cmwap <-> cmnet, uniwap <-> uninet, 3gwap <-> 3gnet
        String target = apnName.contains("wap") ? apnName.replace("wap", "net") : apnName.replace("net", "wap");
        Cursor c = activity.getContentResolver().query(APN_URI, new String[] { "_id" }, "apn=?",
                new String[] { target }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("apn_id", c.getInt(0));
                activity.getContentResolver().update(PREFERRED_APN_URI, values, null, null);
            }
            c.close();
        }
        activity.sendStatusMessage(0);
    }
}
