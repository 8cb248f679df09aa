/*
 * Shows or hides an ongoing status-bar notification about active apps, but only when the
 * show-bar-icon preference is set; when it is unset, nothing is posted or cancelled. The icon
 * reflects how many active apps BizManager reports. The title shows whether mobile data and Wi-Fi
 * are on, and the subtitle names up to two active apps. Tapping it opens MainActivity marked as
 * entered from the notification.
 */
package com.garmevel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garmevel.R;
import com.garmevel.activity.MainActivity;
import com.garmevel.biz.BizManager;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.AppEntity;
import com.garmevel.prefs.PreferenceStore;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationHelper {
    /**
     * Eleven icons: index n serves n active apps for n up to 9, and the last one serves 10 or
     * more.
     */
    private static int[] ICON_LEVELS = new int[]{
            R.drawable.ic_logo_transparent_0,
            R.drawable.ic_logo_transparent_1,
            R.drawable.ic_logo_transparent_2,
            R.drawable.ic_logo_transparent_3,
            R.drawable.ic_logo_transparent_4,
            R.drawable.ic_logo_transparent_5,
            R.drawable.ic_logo_transparent_6,
            R.drawable.ic_logo_transparent_7,
            R.drawable.ic_logo_transparent_8,
            R.drawable.ic_logo_transparent_9,
            R.drawable.ic_logo_transparent_more};

    public static void cancelNotification(Context c, int notificationId) {
        NotificationManager notificationMgr = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(notificationId);
    }

    public static void showStatusNotification(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        if (prefs.isEnabled(PreferenceKeys.showBarIconKey)) {
            BizManager biz = new BizManager(context);
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();
            // Ongoing keeps the notification from being cleared by the user.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.when = 0;
            String title, subTitle;

            ConcurrentHashMap<String, AppEntity> map = biz.getAppStore().getActiveApps();
            // Names are joined with | in the map's iteration order; an empty stored name is
            // replaced by the label from AppUtils.getAppLabel.
            String appNames = "";
            for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                if (map.get(key).appName == null || "".equals(map.get(key).appName)) {
                    appNames = appNames + AppUtils.getAppLabel(context, map.get(key).packageName) + "|";
                } else {
                    appNames = appNames + map.get(key).appName + "|";
                }
            }
            int size = map.size();

            // The last icon stands for any count beyond the numbered ones
            notification.icon = ICON_LEVELS[Math.min(size, ICON_LEVELS.length - 1)];

            String appTitle = "";
            title = "移动网络："
                    + (biz.getAppStore().isNetworkEnabled() ? "开" : "关")
                    + "    "
                    + "无线网络："
                    + (biz.getAppStore().isWifiEnabled() ? "开" : "关");
            if (size == 0) {
                // With no active apps, the subtitle shows the count of networked apps instead,
                // though the notification is then cancelled below.
                subTitle = "您共有" + biz.getAppStore().getNetworkAppCount() + "个上网应用";
            } else {
                // String.split drops the trailing empty piece, so A|B| yields two names. With more
                // than two names, the first two are shown with an and-more wording; with two or
                // one, those names alone are shown.
                String appNameArray[] = appNames.split("[|]");
                if (appNameArray.length > 2) {
                    appTitle = "“" + appNameArray[0] + "、" + appNameArray[1] + "”等正在运行";
                } else if (appNameArray.length == 2) {
                    appTitle = "“" + appNameArray[0] + "、" + appNameArray[1] + "”正在运行";
                } else {
                    appTitle = "“" + appNameArray[0] + "”正在运行";
                }

                subTitle = appTitle;
            }


            final Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra(GlobalConstants.entrancePathKey, "notification");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent so the current extras are
            // delivered.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            notification.setLatestEventInfo(context, title, subTitle, contentIntent);
            // Posted only while at least one app is active; otherwise any earlier notification
            // with this id is removed.
            if (size > 0) {
                nm.notify(GlobalConstants.msgTypeNetworkOpen, notification);
            } else {
                cancelNotification(context, GlobalConstants.msgTypeNetworkOpen);
            }
        }
    }
}
