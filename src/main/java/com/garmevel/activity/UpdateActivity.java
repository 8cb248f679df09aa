/*
 * Offers an app update described by the intent extras url, version, msg_content and size, and
 * downloads the file to a fixed directory. downloadFile streams the URL in 1 KB chunks and posts
 * progress to UpdateHandler as message codes 0, 1, 2 and -1. It stops after the current chunk once
 * cancelled is set. prepareDownload resets cancelled and binds the progress views, creating the
 * download directory when external storage is writable. Button listeners are attached in onStart,
 * and onDestroy stops the update package through ServiceController.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevel.R;
import com.garmevel.config.GlobalConstants;
import com.garmevel.util.Logger;
import com.garmevel.util.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateActivity extends BaseActivity {
	String url;
	private Button updateButton;
	private Button cancelButton;

	ProgressBar progressBar;
	TextView progressText;
	/**
	 * A fixed path. prepareDownloadViews creates it when it is missing and external storage is
	 * writable.
	 */
	static String downloadDir = "/sdcard/download/";

	int downloadedBytes;
	int totalBytes;
	String fileName;

	boolean cancelled = false;

	Runnable updateRunnable = new UpdateDownloadRunnable(this);

	// what: 0 started, 1 progress, 2 finished, -1 failed
	final void sendMessageWhat(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	final void prepareDownload() {
		resetCancelled(this);
		prepareDownloadViews(this);
	}

	final void onDownloadFailed() {
		reportDownloadFailed(this);
	}

	// 删除之前下载的同名文件
	final void deleteOldApk() {
		// Deletes the file named by the URL's last path segment, the same name downloadFile
		// writes: ".../app.apk" becomes downloadDir plus "app.apk".
		new File(downloadDir + url.substring(url.lastIndexOf("/") + 1)).delete();
	}

	static void resetCancelled(UpdateActivity activity) {
		activity.cancelled = false;
	}

	static void reportDownloadFailed(UpdateActivity activity) {
		activity.sendMessageWhat(-1);
	}

	/**
	 * Binds the progress bar and text. Without writable external storage, it shows a toast and
	 * finishes the activity.
	 */
	static void prepareDownloadViews(UpdateActivity activity) {
		activity.progressBar = (ProgressBar) activity.findViewById(R.id.down_pb);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.progressText = (TextView) activity.findViewById(R.id.tv);
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard.exists() && sdCard.canWrite()) {
			if (!new File(downloadDir).exists()) {
				new File(downloadDir).mkdirs();
			}
		} else {
			Toast.makeText(activity, "请装载SD卡!", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	protected final void downloadFile(String downloadURL, String downloadDir) throws IOException {
		fileName = downloadURL.substring(downloadURL.lastIndexOf("/") + 1);
		URL url = new URL(downloadURL);
		URLConnection conn = url.openConnection();

		// Only a 2000 ms connect timeout is set. Reads have no timeout here.
		conn.setConnectTimeout(2000);
		conn.connect();
		InputStream in = conn.getInputStream();
		// getContentLength returns -1 when the length is unknown. Any value of 0 or less closes
		// the stream and throws before any file is created.
		totalBytes = conn.getContentLength();
		if (totalBytes <= 0) {
			in.close();
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (in == null) {
			throw new RuntimeException("stream is null");
		}
		FileOutputStream out = new FileOutputStream(downloadDir + fileName);
		byte[] b = new byte[1024];
		int temp = 0;
		downloadedBytes = 0;
		sendMessageWhat(0);
		// Each chunk is written, added to downloadedBytes and followed by a progress message. A
		// 1,500,000-byte file sends about 1465 progress messages.
		while ((temp = in.read(b)) != -1) {
			out.write(b, 0, temp);
			downloadedBytes = downloadedBytes + temp;
			sendMessageWhat(1);
			// Cancellation is checked only after a chunk is written, so the partial file stays on
			// disk.
			if (cancelled) {
				break;
			}
		}
		// The finished message is sent only when the loop ended without cancellation.
		if (!cancelled) {
			sendMessageWhat(2);
		}
		// A failure while closing the streams is logged and reported as message -1, even after
		// message 2 was already sent.
		try {
			out.close();
			in.close();
		} catch (Exception e) {
			Logger.error("down file error: " + e.getMessage());
			sendMessageWhat(-1);
		}
	}

	private Handler handler = new UpdateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		// 获取传来的地址
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		String version = intent.getStringExtra("version");
		String content = intent.getStringExtra("msg_content");
		String packageSize = intent.getStringExtra("size");

		TextView versionTextView = (TextView) findViewById(R.id.version);
		versionTextView.setText("版本号:" + version);

		TextView descTextView = (TextView) findViewById(R.id.desc);
		descTextView.setText("描述:\n" + content);

		TextView size = (TextView) findViewById(R.id.packageSize);
		size.setText("文件大小：" + packageSize + "KB");

		this.updateButton = (Button) findViewById(R.id.button_update);
		this.cancelButton = (Button) findViewById(R.id.button_cancel);

		// This sets isUpdateActivity, a field this class does not declare itself.
		isUpdateActivity = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the update package through ServiceController whenever this screen is destroyed.
		ServiceController.stopPackage(this, GlobalConstants.updatePackage);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are attached on every onStart and get this activity.
		this.updateButton.setOnClickListener(new UpdateStartListener(this));
		this.cancelButton.setOnClickListener(new UpdateCloseListener(this));
	}
}
