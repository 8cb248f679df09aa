/*
 * Routes commands to DandelionService by wrapping an Intent in its "intent" extra. Commands are
 * dropped while the application is marked stopped or the apps-inited preference is unset. A
 * partial wake lock kept on the application object can be acquired per command and released with
 * releaseWakeLock. enableAll marks the application stopped, so later commands are dropped until
 * that flag is cleared.
 */
package com.garmevel.util;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.garmevel.DandelionApplication;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.service.DandelionService;

public final class ServiceController {

    private static String WAKE_LOCK_TAG = "wakeLock";

    /**
     * startPackage and stopPackage send the same extras and differ only in the action; both ask
     * for the wake lock.
     */
    public static void startPackage(Context c, String packageName) {
        final Intent intent = new Intent();
        intent.putExtra("name", GlobalConstants.policyProcess);
        intent.putExtra("package_name", packageName);
        intent.putExtra("direct", true);
        intent.setAction(BroadcastActions.procAllowApp);
        startServiceIntent(c, intent, true);
    }

    public static void stopPackage(Context c, String packageName) {
        final Intent intent = new Intent();
        intent.putExtra("name", GlobalConstants.policyProcess);
        intent.putExtra("package_name", packageName);
        intent.putExtra("direct", true);
        intent.setAction(BroadcastActions.procRefuseApp);
        startServiceIntent(c, intent, true);
    }

    public static void startServiceIntent(Context c, Intent intent, boolean obtainWakeLock) {
        final DandelionApplication app = (DandelionApplication) c.getApplicationContext();
        PreferenceStore prefs = new PreferenceStore(c);
        boolean inited = prefs.getBoolean(PreferenceKeys.appsInitedKey, false);
        if (!app.stopped && inited) {
            final Intent service = new Intent(c, DandelionService.class);
            service.putExtra("intent", intent);
            // obtain a wakelock
            if (obtainWakeLock) {
                final PowerManager.WakeLock wakeLock;
                PowerManager pm =
                        (PowerManager) c.getSystemService(Context.POWER_SERVICE);
                // A single wake lock is created lazily and shared through the application object,
                // so repeated calls reuse it. Wake locks count references by default, so each
                // acquire needs its own release before the CPU may sleep.
                if (app.wakeLock == null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
                    app.wakeLock = wakeLock;
                } else {
                    wakeLock = app.wakeLock;
                }
                wakeLock.acquire();
            }
            c.startService(service);
        }
    }

    public static void enableAll(Context context) {
        final DandelionApplication app =
                (DandelionApplication) context.getApplicationContext();
        // Setting stopped first makes startServiceIntent drop any command sent after this point.
        app.stopped = true;

        NotificationHelper.cancelNotification(
                context,
                GlobalConstants.msgTypeNetworkOpen
        );
        NotificationHelper.cancelNotification(context, GlobalConstants.msgTypeWifiClose);
        Intent stopIntent = new Intent(BroadcastActions.stopService);
        stopIntent.putExtra("immediate", true);
        context.sendBroadcast(stopIntent);

    }


    public static void releaseWakeLock(Context context) {
        final DandelionApplication app =
                (DandelionApplication) context.getApplicationContext();
        PowerManager.WakeLock wakeLock;
        // Releases at most one acquire per call; the isHeld check avoids releasing a lock that is
        // not held, which would throw.
        if ((wakeLock = app.wakeLock) != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
