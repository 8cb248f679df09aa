package com.garmevel.model;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garmevel.wifi.WifiUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WifiNetwork implements Serializable {
	public String bssid;
	public int networkId;
	public WifiConfiguration wifiConfiguration = null;

	public String ssid;
	public int securityType;

	public ScanResult scanResult = null;

	public WifiInfo wifiInfo;
	public NetworkInfo.DetailedState detailedState;

	public int signalLevel;

	// scan results of this network, keyed by BSSID
	public Map scanResultsByBssid;

	public WifiNetwork() {
	}

	public WifiNetwork(ScanResult scanResult) {
		this.scanResult = scanResult;

		this.bssid = scanResult.BSSID;

		this.ssid = scanResult.SSID;
		this.securityType = WifiUtils.getSecurityType(scanResult);

		this.networkId = -1;
		signalLevel = scanResult.level;

		this.scanResultsByBssid = new HashMap();
		this.scanResultsByBssid.put(scanResult.BSSID, scanResult);
	}

	public final void updateConfig(WifiConfiguration wifiConf) {
		if (ssid.equals(WifiUtils.stripQuotes(wifiConf.SSID == null ? "" : wifiConf.SSID))) {
			this.networkId = wifiConf.networkId;
			this.wifiConfiguration = wifiConf;
			if (wifiConf.BSSID != null && !"".equals(wifiConf.BSSID)) {
				this.bssid = wifiConf.BSSID;
			}
		}
	}

	public final void updateConnection(WifiInfo wifiInfo, NetworkInfo.DetailedState detailedState) {
		if (wifiInfo == null || this.networkId == -1 || this.networkId != wifiInfo.getNetworkId()) {
			this.wifiInfo = null;
			this.detailedState = null;
		} else {
			this.wifiInfo = wifiInfo;
			this.detailedState = detailedState;
			this.signalLevel = wifiInfo.getRssi();
		}
	}

	public final boolean addScanResult(ScanResult r) {
		if (ssid.equals(r.SSID) && securityType == WifiUtils.getSecurityType(r)) {
			this.scanResultsByBssid.put(r.BSSID, r);
		}
		if (ssid.equals(r.SSID) && securityType == WifiUtils.getSecurityType(r)) {
			if (WifiManager.compareSignalLevel(r.level, this.signalLevel) > 0) {
				this.signalLevel = r.level;
				this.bssid = r.BSSID;
				this.scanResult = r;
			}
			return true;
		}
		return false;
	}
}
