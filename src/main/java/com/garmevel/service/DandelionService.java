package com.garmevel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garmevel.biz.BizManager;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.listener.SignalStrengthListener;
import com.garmevel.policy.PolicyFactory;
import com.garmevel.util.Logger;
import com.garmevel.util.ServiceController;

/**
 * 后台服务：把系统广播、定时检查和应用启停交给各个策略处理
 */
public final class DandelionService extends Service {
	static String[] networkActions = { "android.net.conn.CONNECTIVITY_CHANGE",
			"android.net.wifi.WIFI_STATE_CHANGED", "android.net.wifi.STATE_CHANGE",
			"android.net.wifi.SCAN_RESULTS", "android.net.wifi.supplicant.STATE_CHANGE",
			"android.net.wifi.supplicant.CONNECTION_CHANGE", "android.net.wifi.NETWORK_IDS_CHANGED",
			"android.intent.action.AIRPLANE_MODE", BroadcastActions.wifiCloseCheck,
			BroadcastActions.networkCloseCheck, BroadcastActions.wifiTimeoutCloseCheck,
			BroadcastActions.timingNetworkStartup, BroadcastActions.networkTimingCloseCheck };
	static String[] screenActions = { "android.intent.action.SCREEN_ON",
			"android.intent.action.SCREEN_OFF", "android.intent.action.USER_PRESENT",
			BroadcastActions.screenCloseCheck };

	/** 检查运行中应用的间隔 */
	static int watchIntervalMs = 3 * 1000;

	BizManager bizManager;
	final Handler handler = new Handler();
	private final BroadcastReceiver receiver = new ServiceReceiver(this);
	private final Runnable watcher = new RunningAppsWatcher(this);
	private PhoneStateListener signalListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 按策略名称处理
	 */
	final void handle(String policyName, Intent intent) {
		PolicyFactory.getPolicy(policyName).handle(this, intent, bizManager);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("DandelionService onCreate");
		bizManager = new BizManager(this);

		IntentFilter filter = new IntentFilter();
		for (String action : networkActions) {
			filter.addAction(action);
		}
		for (String action : screenActions) {
			filter.addAction(action);
		}
		filter.addAction(BroadcastActions.stopService);
		registerReceiver(receiver, filter);

		signalListener = new SignalStrengthListener(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		handle(GlobalConstants.policyProcess, new Intent(BroadcastActions.procInitApp));
		watcher.run();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent policyIntent = intent == null ? null : (Intent) intent.getParcelableExtra("intent");
		if (policyIntent != null) {
			handle(policyIntent.getStringExtra("name"), policyIntent);
		}
		ServiceController.releaseWakeLock(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(watcher);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener,
				PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(receiver);
	}
}
