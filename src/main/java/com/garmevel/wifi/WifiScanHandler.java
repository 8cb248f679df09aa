/*
 * Runs a repeating wifi scan loop on a Handler while holding a multicast lock that is stored in
 * the application object. acquireLock creates the lock if needed, acquires it and posts the first
 * what-0 message. Each handled message starts a scan and posts the next one, so the loop runs
 * until releaseLock removes pending messages and releases the lock.
 */
package com.garmevel.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garmevel.DandelionApplication;

import java.lang.reflect.Method;

public final class WifiScanHandler extends Handler {
	private static int scanIntervalMs = 3*1000;
	private static int scanDelayMs = 6*1000;
	private static String lockTag = "multicastLock";
	
	private Context context;
	private WifiManager wifiManager;
	
	public WifiScanHandler(Context context){
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	
	/**
	 * Finds a public method named startScanActive on the WifiManager class by reflection; returns
	 * false when none exists or the call throws.
	 */
	private boolean invokeStartScanActive() {
		Method[] wmMethods = wifiManager.getClass().getMethods();
		for (Method method : wmMethods) {
			if ("startScanActive".equals(method.getName())) {
				method.setAccessible(true);
				try {
					return (Boolean) method.invoke(wifiManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	public final void acquireLock(){
		WifiManager.MulticastLock lock = ((DandelionApplication)this.context.getApplicationContext()).multicastLock;
		if(lock == null){
			lock = this.wifiManager.createMulticastLock(lockTag);
			((DandelionApplication)this.context.getApplicationContext()).multicastLock = lock;
		}
		if (!lock.isHeld()) {
			lock.acquire();
		}
		// Posts only when no what-0 message is pending, so repeated calls do not start a second
		// loop.
		if(!this.hasMessages(0)){
			Bundle data = new Bundle();
			data.putInt("type", 1);
			Message msg = new Message();
			msg.what = 0;
			msg.setData(data);
			sendMessage(msg);
		}
	}
	
	public final void releaseLock(){
		WifiManager.MulticastLock lock = ((DandelionApplication)this.context.getApplicationContext()).multicastLock;
		if (lock!=null && lock.isHeld()) {
			lock.release();
		}
		this.removeMessages(0);
	}
	
	public final void handleMessage(Message msg) {
		Bundle b = msg.getData();		
		// A missing type reads as 0 and gives a normal scan every 6 s; type 1, as posted by
		// acquireLock, gives an active scan every 3 s.
		int scanType = b.getInt("type");
		
		Bundle nextScanBundle = new Bundle();
		nextScanBundle.putInt("type", scanType);
		Message nextTurn = new Message();
		nextTurn.what = 0;
		nextTurn.setData(nextScanBundle);
		
		if(scanType == 0){
			this.wifiManager.startScan();
			sendMessageDelayed(nextTurn,scanDelayMs);
		} else {
			this.invokeStartScanActive();
			sendMessageDelayed(nextTurn,scanIntervalMs);
		}
	}
}
