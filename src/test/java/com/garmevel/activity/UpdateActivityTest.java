package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.StubServer;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.util.AppUtils;
import com.garmevel.util.HttpUtil;
import com.garmevel.util.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static StubServer server = new StubServer();

	/** The server holds this file of n random bytes; returns the bytes. */
	static byte[] serve(String name, int n) throws Exception {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		Files.write(new File(StubServer.folder, name).toPath(), b);
		return b;
	}

	static String url(String name) {
		return app().getString(R.string.dandelion_host) + "/" + name;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		boot();
		for (File f : StubServer.folder.listFiles()) {
			f.delete();
		}
		UpdateActivity.downloadDir = tmp.newFolder().getPath() + "/";
	}

	private ActivityController<UpdateActivity> open(String url) {
		Intent intent = new Intent(app(), UpdateActivity.class).putExtra("url", url).putExtra("version", "2.1")
				.putExtra("msg_content", "修复若干问题").putExtra("size", "5");
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup();
	}

	@Test
	public void updateShowsOfferDownloadsApkWithProgressAndOpensInstaller() throws Exception {
		byte[] apk = serve("dandelion-2.1.apk", 5000);
		UpdateActivity a = open(url("dandelion-2.1.apk")).get();
		assertEquals("版本号:2.1", text(a, R.id.version));
		assertEquals("描述:\n修复若干问题", text(a, R.id.desc));
		assertEquals("文件大小：5KB", text(a, R.id.packageSize));

		a.findViewById(R.id.button_update).performClick();
		waitUntil(a::isFinishing);
		ProgressBar bar = a.findViewById(R.id.down_pb);
		assertEquals(5000, bar.getMax());
		assertEquals(5000, bar.getProgress());
		assertEquals("100%", text(a, R.id.tv));
		File file = new File(UpdateActivity.downloadDir + "dandelion-2.1.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void failedDownloadSaysSoCancelClosesAndLeavingReleasesUpdatePackage() throws Exception {
		ActivityController<UpdateActivity> c = open(url("dandelion-9.9.apk"));
		c.get().findViewById(R.id.button_update).performClick();
		waitUntil(() -> "文件下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.get().isFinishing());

		c.get().findViewById(R.id.button_cancel).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		Intent inner = shadowOf(app()).getNextStartedService().getParcelableExtra("intent");
		assertEquals(BroadcastActions.procRefuseApp, inner.getAction());
		assertEquals(GlobalConstants.updatePackage, inner.getStringExtra("package_name"));
	}

	@Test
	public void standInOffersNewestApkToOlderAppAndNothingToCurrentOne() throws Exception {
		serve("dandelion-2.0.1.apk", 100);
		serve("dandelion-2.10.apk", 3000);
		serve("dandelion-2.9.apk", 100);
		String update = app().getString(R.string.dandelion_host) + app().getString(R.string.url_update);
		Map<String, String> offer = JsonParser.parse(
				HttpUtil.sendGet(update + "appVersion=" + AppUtils.getVersionName(app()) + "&platform=android"));
		assertEquals("100", offer.get("code"));
		assertEquals(url("dandelion-2.10.apk"), offer.get("url"));
		assertEquals("2.10", offer.get("version"));
		assertEquals("新版本 2.10", offer.get("msg_content"));
		assertEquals("3", offer.get("size"));

		assertNotEquals("100", JsonParser.parse(HttpUtil.sendGet(update + "appVersion=2.10")).get("code"));
	}

	@Test
	public void isNewerVersionComparesPartByPartWithMissingPartsAsZero() {
		assertTrue(HttpUtil.isNewerVersion("2.0.1", "2.0"));
		assertTrue(HttpUtil.isNewerVersion("2.10", "2.9.9"));
		assertFalse(HttpUtil.isNewerVersion("2.0", "2.0.1"));
		assertFalse(HttpUtil.isNewerVersion("2.0", "2.0.0"));
		assertFalse(HttpUtil.isNewerVersion("2.0.1", "2.0.1"));
	}
}
