package com.garmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a phone would (the host's part only) and prints its main screen:
 * mvn -q test -Dtest=DandelionStart
 */
@RunWith(RobolectricTestRunner.class)
public class DandelionStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		DandelionApplication app = (DandelionApplication) RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);

		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

		Intent serviceIntent = shadowOf(app).getNextStartedService();
		Class<? extends android.app.Service> serviceClass = (Class<? extends android.app.Service>) Class
				.forName(serviceIntent.getComponent().getClassName());
		ServiceController<? extends android.app.Service> service = Robolectric.buildService(serviceClass, serviceIntent).create();
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + app.getPackageManager().getApplicationLabel(app.getApplicationInfo()) + " ==");
		System.out.println(text(main, R.id.mobileTitile) + "  " + text(main, R.id.mobileStatus) + "  " + button(main, R.id.changeMobile));
		System.out.println(text(main, R.id.wifiTitile) + "  " + text(main, R.id.wifiStatus) + "  " + button(main, R.id.changeWifi));
		GridView grid = (GridView) main.findViewById(R.id.myGrid);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			labels.append("[").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.SubItemText)).getText()).append("] ");
		}
		System.out.println(labels);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String button(Activity a, int id) {
		Button b = (Button) a.findViewById(id);
		return b.isShown() ? "[" + b.getText() + "]" : "";
	}
}
