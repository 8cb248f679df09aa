package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static com.garmevel.activity.UpdateActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ProgressBar;

import com.garmevel.R;
import com.garmevel.StubServer;
import com.garmevel.config.GlobalConstants;
import com.garmevel.service.AppStoreFactory;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	@ClassRule
	public static StubServer server = new StubServer();

	@Before
	public void setUp() throws Exception {
		boot();
	}

	private DownloadActivity open(String url) {
		Intent intent = new Intent(app(), DownloadActivity.class).putExtra("url", url);
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		deliverServices();
		assertTrue("network opened for W+", activeApps().containsKey(GlobalConstants.wlanPackage));
		return a;
	}

	private Map<?, ?> activeApps() {
		return AppStoreFactory.getInstance(app()).getActiveApps();
	}

	@Test
	public void downloadOpensNetworkForWlanDownloadsWhenReadyInstallsAndReleases() throws Exception {
		byte[] apk = serve("dandelion-2.2.apk", 4000);
		DownloadActivity a = open(url("dandelion-2.2.apk"));
		assertNull("network not connected yet", a.downloadTask);

		connect(ConnectivityManager.TYPE_MOBILE, true);
		waitUntil(a::isFinishing);
		ProgressBar bar = a.findViewById(R.id.down_pb);
		assertEquals(4000, bar.getMax());
		assertEquals(4000, bar.getProgress());
		assertEquals("100%", text(a, R.id.tv));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		deliverServices();
		assertFalse(activeApps().containsKey(GlobalConstants.wlanPackage));
	}

	@Test
	public void failingDownloadIsRetriedUntilFiveFailuresThenUrlGoesToBrowser() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		DownloadActivity a = open(url("dandelion-0.1.apk"));
		waitUntil(a::isFinishing);
		assertEquals(5, a.retryCount);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(url("dandelion-0.1.apk")), browser.getData());
		deliverServices();
		assertFalse(activeApps().containsKey(GlobalConstants.wlanPackage));
	}

	@Test
	public void networkNotComingSaysNetworkErrorAndReleasesWlan() throws Exception {
		open(url("dandelion-2.2.apk"));
		waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		deliverServices();
		assertFalse(activeApps().containsKey(GlobalConstants.wlanPackage));
	}
}
