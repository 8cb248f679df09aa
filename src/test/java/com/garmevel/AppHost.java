package com.garmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garmevel.policy.PolicyFactory;
import com.garmevel.util.NetworkChecker;
import com.garmevel.service.DandelionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests and the start: what the phone does around the app.
 */
public final class AppHost {
	public static ServiceController<DandelionService> service;

	public static DandelionApplication app() {
		return (DandelionApplication) RuntimeEnvironment.getApplication();
	}

	/** A fresh process: no policies, no service, Wi-Fi and mobile disconnected. */
	public static void boot() throws Exception {
		PolicyFactory.clear();
		service = null;
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app()).grantPermissions(info.requestedPermissions);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		runApps();
		installApp("com.android.launcher", "桌面", Intent.CATEGORY_HOME);
		// the Internet check asks the stand-in on this machine instead of the Internet's hosts
		NetworkChecker.HOSTS = new String[] { app().getString(R.string.dandelion_host).substring(7) };
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for background work that really runs, handling what it posts back. */
	public static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the services the app asked for, as the system does. */
	public static DandelionService deliverServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(DandelionService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		idle();
		return service == null ? null : service.get();
	}

	/** Time passes: watchers run and due messages are handled. */
	public static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		deliverServices();
	}

	public static void installApp(String packageName, String label, boolean launcher) {
		installApp(packageName, label, launcher ? Intent.CATEGORY_LAUNCHER : null);
	}

	/** Installs a package, with a main activity of that category when one is given. */
	public static void installApp(String packageName, String label, String category) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = label;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		if (category != null) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
			android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(category);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The apps that run in the foreground now, beside this app's own process. */
	public static void runApps(String... packageNames) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		List<String> all = new ArrayList<String>(java.util.Arrays.asList(packageNames));
		all.add(app().getPackageName());
		for (String pkg : all) {
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1000 + list.size(),
					new String[] { pkg });
			p.flags = 4;
			p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			list.add(p);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	public static void setNetwork(int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, info);
		if (connected) {
			shadowOf(cm).setActiveNetworkInfo(info);
		}
	}

	/** The network connects or drops and the system says so. */
	public static void connect(int type, boolean connected) {
		setNetwork(type, connected);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra("networkInfo", cm.getNetworkInfo(type));
		app().sendBroadcast(intent);
		idle();
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm scheduled for this action, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** AlarmManager fires the alarm of this action; returns its delay in seconds. */
	public static long fire(String action) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		long delay = (a.triggerAtTime - System.currentTimeMillis() + 500) / 1000;
		alarms().fireAlarm(a);
		idle();
		return delay;
	}
}
