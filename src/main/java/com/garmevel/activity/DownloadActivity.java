package com.garmevel.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.biz.BizManager;
import com.garmevel.callback.SleepTask;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.util.ServiceController;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 打开网络后下载安装包，失败时重试，多次失败后交给浏览器下载
 */
public class DownloadActivity extends BaseActivity {
	String downloadUrl;
	private String fileName;
	private String dirPath;
	boolean useExternalDir;

	ProgressBar progressBar;
	TextView progressText;

	int retryCount = 0;
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	Future downloadTask;

	private BizManager networkController;
	private SleepTask waitTask;
	private final Handler handler = new DownloadHandler(this);
	private final BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		downloadUrl = getIntent().getStringExtra("url");
		fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		File sdCard = Environment.getExternalStorageDirectory();
		useExternalDir = sdCard.exists() && sdCard.canWrite();
		dirPath = sdCard.getPath() + "/download/";
		new File(dirPath).mkdirs();

		progressBar = (ProgressBar) findViewById(R.id.down_pb);
		progressBar.setVisibility(View.VISIBLE);
		progressText = (TextView) findViewById(R.id.tv);
		findViewById(R.id.button_update).setVisibility(View.GONE);
		findViewById(R.id.button_cancel).setVisibility(View.GONE);

		networkController = new BizManager(this);
		IntentFilter filter = new IntentFilter(BroadcastActions.appInit);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(downloadReceiver, filter);

		// 网络迟迟未打开时提示网络异常
		waitTask = new SleepTask();
		waitTask.setListener(new DownloadErrorCallback(this));
		waitTask.execute();
		ServiceController.startPackage(this, GlobalConstants.wlanPackage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
		executor.shutdown();
	}

	/**
	 * 后台服务报告网络状态时，网络已连接即开始下载
	 */
	final void handleDownloadIntent(Intent intent) {
		if (downloadTask == null && (networkController.getAppStore().isMobileConnected()
				|| networkController.getAppStore().isWifiConnected())) {
			waitTask.cancel(true);
			startDownload();
		}
	}

	final void startDownload() {
		downloadTask = executor.submit(new DownloadTask(this, dirPath, fileName));
	}

	final void sendDownloadMessage(int what, Bundle data) {
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}

	final void finishDownload(int what) {
		handler.sendEmptyMessage(what);
	}

	final void installApk() {
		File apk = useExternalDir ? new File(dirPath + fileName) : getFileStreamPath(fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
