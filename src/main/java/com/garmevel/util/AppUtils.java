/*
 * Helpers for installed apps: reading labels, icons, versions and launcher activities, starting an
 * app, finding the home screen's process, checking whether a service runs and naming the SIM
 * carrier. Labels come first from the app-wide entity map held by DandelionApplication and only
 * then from PackageManager. Icons can be cached as PNG files in the app's private storage.
 * saveAppIcon renders and writes them, and getAppIcon reads them back through loadSavedIcon before
 * asking PackageManager, so an icon is cached only after saveAppIcon has run for that package.
 * Most lookups catch their exceptions and return a default value instead of throwing.
 */
package com.garmevel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garmevel.DandelionApplication;
import com.garmevel.R;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

public final class AppUtils {

    /**
     * Finds the process id of the home-screen app, or -1 when no running process has it as its
     * first package; if several do, the last one listed wins.
     */
    public static int getLauncherPid(Context context) {
        int launcherPid = -1;
        PackageManager pm = context.getPackageManager();

        // Retrieve the package name of the default Launcher
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultPackage = resolveInfo.activityInfo.packageName;

        // Grab all the kind-of launchers listed in the system
        List launchers;
        // When the home intent resolves to the system package itself, no single home app was
        // picked, so the first home activity found is taken instead.
        if ("android".equals(defaultPackage)) {
            launchers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            resolveInfo = (ResolveInfo) launchers.get(0);
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : runningApps) {
            // Only the first package of each process is compared, so a launcher sharing a process
            // under another leading package is not matched.
            String pkg = appInfo.pkgList[0];
            if (pkg.equals(resolveInfo.activityInfo.packageName)) {
                launcherPid = appInfo.pid;
            }
        }
        return launcherPid;
    }

    /**
     * 通过packageNmae获取应用程序的名称。
     *
     * @param packageName
     *            包名。
     * @return 返回包名所对应的应用程序的名称。
     */
    public static String getAppLabel(Context context, String packageName) {

        // Returns the cached name when the application-wide map has a non-empty one. Otherwise it
        // asks PackageManager, and returns an empty string if that lookup fails. The cast requires
        // the application context to be DandelionApplication.
        String appLabel = "";
        DandelionApplication app = (DandelionApplication) context.getApplicationContext();
        AppEntity appEntity = app.appEntityMap.get(packageName);
        if (appEntity != null) {
            if (appEntity.appName != null && !"".equals(appEntity.appName)) {
                appLabel = appEntity.appName;
                return appLabel;
            }
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but whose data was
            // kept.
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            appLabel = applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appLabel;
    }

    /**
     * 获取所有launcher activity
     *
     * @param context
     * @return key是PackageName value是ActivityName
     */
    public static HashMap getLauncherActivities(Context context) {
        // Maps each package with a launcher activity to that activity's class name; when one
        // package has several, the one listed last overwrites the others.
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager pkManager = context.getPackageManager();
        List<ResolveInfo> app = pkManager.queryIntentActivities(intent, 0);

        HashMap activityMap = new HashMap();
        for (ResolveInfo resolveInfo : app) {
            activityMap.put(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
        }
        return activityMap;
    }

    /**
     * 启动应用程序。
     *
     * @param packageName
     *            要被启动的应用程序的包名。
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager pkManager = context.getPackageManager();
        List<ResolveInfo> app = pkManager.queryIntentActivities(intent, 0);

        // The first launcher activity listed for the package is used; when there is none, the
        // method does nothing.
        String activityName = "";
        for (ResolveInfo resolveInfo : app) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                activityName = resolveInfo.activityInfo.name;
                break;
            }
        }
        if (!"".equals(activityName)) {
            Intent launchIntent = new Intent();
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // NEW_TASK is needed because the context may not be an Activity; RESET_TASK_IF_NEEDED
            // lets the system reset an existing task of that app as it would for a launch from the
            // home screen.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setClassName(packageName, activityName);
            context.startActivity(launchIntent);
            // After launching, runs a shell command that reads the stat file of the home-screen
            // process found by getLauncherPid; when there is no such process, the path holds -1.
            ShellExec.execCommand("cat /proc/" + getLauncherPid(context) + "/stat");
        }
    }

    /**
     * 获取手机运行商信息
     *
     * @param context
     *            调用此函数的Activity
     * @return 运营商信息
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Known SIM operator codes map to fixed carrier names. Any other code, or none, falls
        // through to the network operator name, and a fixed unknown-carrier label is used only
        // when that is null.
        String oper = tm.getSimOperator();
        String operName = null;
        if (oper != null) {
            if (oper.equals("46000") || oper.equals("46002")
                    || oper.equals("46007")) {
                operName = "中国移动";
            } else if (oper.equals("46001")) {
                operName = "中国联通";
            } else if (oper.equals("46003")) {
                operName = "中国电信";
            }
        }
        if (operName == null) {
            if (tm.getNetworkOperatorName() == null) {
                operName = "未知运营商";
            } else {
                operName = tm.getNetworkOperatorName();
            }
        }
        return operName;
    }


    /**
     * 判断服务是否运行
     *
     * @param context
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 64 running services returned are checked, and the class name must match
        // exactly, so pass the fully qualified name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(64);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取软件版本
     *
     */
    public static String getVersionName(Context context) {
        // Stays 0.0.0 if the app's own package info cannot be read.
        String verName = "0.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取sdk版本
     *
     */
    public static int getSdkVersion() {
        // Parses the legacy string form of the SDK level; -1 means it was not a number.
        int sdkVersion = -1;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return sdkVersion;
    }

    /**
     * get the package version, from the PackageInfo
     */
    public static String getPackageVersion(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // Returns an empty string when the package is not known to PackageManager.
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return "";
    }


    /**
     * Reads packageName.png from private storage, as written by saveAppIcon. Returns null when the
     * file is missing or cannot be decoded, after printing the exception.
     */
    private static Drawable loadSavedIcon(Context context, String packageName) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        FileInputStream fi = null;
        Bitmap b = null;
        try {
            fi = context.openFileInput(packageName + ".png");
            b = BitmapFactory.decodeStream(fi, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (b != null) {
            return new BitmapDrawable(b);
        }
        return null;
    }

    /**
     * Renders the app's icon, or the system default icon when it cannot be loaded, into a bitmap
     * of the icon's intrinsic size. It writes that bitmap as packageName.png, replacing any
     * earlier file. Failures, such as an icon with no intrinsic size, are caught and printed.
     */
    public static void saveAppIcon(Context context, String packageName) {
        FileOutputStream fos;
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                icon = info.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        try {
            fos = context.openFileOutput(packageName + ".png", Context.MODE_PRIVATE);
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // Icons with transparency need an alpha channel, so only opaque icons use the smaller
            // RGB_565 format; PNG is lossless, so the quality of 100 has no effect.
            Bitmap bmp = Bitmap.createBitmap(w, h, icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bmp);
            icon.setBounds(0, 0, w, h);
            icon.draw(c);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up, in order, the bundled share icon for the special SMS share package, the cached
     * PNG, and the installed app's icon. The system default icon is the last fallback rather than
     * null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Logger.debug("PackageName:" + packageName);
        if (GlobalConstants.smsSharePackage.equals(packageName)) {
            return context.getResources().getDrawable(R.drawable.ic_sms_share);
        }
        Drawable saved = loadSavedIcon(context, packageName);
        if (saved != null) {
            return saved;
        }
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                icon = info.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return icon;
    }

}
