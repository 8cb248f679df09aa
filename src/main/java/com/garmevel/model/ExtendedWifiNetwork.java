package com.garmevel.model;

import android.net.wifi.ScanResult;

public final class ExtendedWifiNetwork extends WifiNetwork {
	public int priority;
	public String note;
	public int lastSeenTime;

	public ExtendedWifiNetwork() {
	}

	public ExtendedWifiNetwork(ScanResult scanResult) {
		super(scanResult);
	}

}
