/*
 * Saves and connects wifi networks through the system WifiManager. addOrUpdateNetwork builds a
 * configuration from a scan result and password, then adds it or overwrites the saved network with
 * the same BSSID. It then calls connectNetwork, which sets that network's priority above all
 * others, enables it alone and reconnects.
 */
package com.garmevel.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.garmevel.util.Logger;

import java.util.Iterator;
import java.util.List;

public final class WifiConnector {
	private WifiManager wifiManager;
	
	public WifiConnector(Context context){
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Returns the highest configured priority, never below 0. When that maximum is exactly 99999,
	 * every network is reset to priority 0 and 0 is returned, so connectNetwork then assigns 1.
	 */
	private int getMaxPriority() {
		final List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();
		int pri = 0;
		Iterator<WifiConfiguration> i = configurations.iterator();
		while (i.hasNext()) {
			final WifiConfiguration config = i.next();
			if (config.priority > pri) {
				pri = config.priority;
			}
		}
	
		if (pri == 99999) {
			i = configurations.iterator();
			while (i.hasNext()) {
				WifiConfiguration config = i.next();
				config.priority = 0;
				wifiManager.updateNetwork(config);
			}
			return 0;
		}
		return pri;
	}

	public final int addOrUpdateNetwork(ScanResult sr, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = WifiUtils.quote(sr.SSID);
		// Codes from WifiUtils: 1 is WEP, 2 is PSK, 3 is EAP, and anything else is set up as open.
		int type = WifiUtils.getSecurityType(sr);
	
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepTxKeyIndex = 0;
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	
			// A 10-, 26- or 58-character all-hex password is stored as a raw key; any other
			// password, such as "secret", is quoted as ASCII text.
			int length = password.length();
			// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
			if ((length == 10 || length == 26 || length == 58)
					&& password.matches("[0-9A-Fa-f]*")) {
				config.wepKeys[0] = password;
			} else {
				config.wepKeys[0] = '"' + password + '"';
			}
		} else if (type == 2) {
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// Exactly 64 hex digits is taken as a raw PSK; any other password is quoted as a
			// passphrase.
			if (password.matches("[0-9A-Fa-f]{64}")) {
				config.preSharedKey = password;
			} else {
				config.preSharedKey = '"' + password + '"';
			}
		} else if (type == 3) {
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			config.enterpriseConfig.setPassword(password);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
	
		// Saved networks are matched on BSSID only; when several match, the last one in the list
		// is used.
		WifiConfiguration savedConfig = null;
		List<WifiConfiguration> confignetworks = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration w : confignetworks) {
			if (w.BSSID != null) {
				if (w.BSSID.equals(sr.BSSID)) {
					savedConfig = w;
				}
			}
		}
	
		int networkId = -1;
		if (savedConfig == null) {
			networkId = wifiManager.addNetwork(config);
		} else { // 覆盖已有设置
			networkId = savedConfig.networkId;
			config.networkId = networkId;
			wifiManager.updateNetwork(config);
		}
		// -1 means addNetwork failed and is returned without saving or connecting.
		if(networkId == -1)
			networkId = -1;
		else{
			wifiManager.saveConfiguration();
			connectNetwork(networkId);
		}
		
		return networkId;
	}

	public final void enableAllNetworks(){
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		Iterator<WifiConfiguration> i = networks.iterator();
		while(i.hasNext()){
			WifiConfiguration configuration = i.next();
			wifiManager.enableNetwork(configuration.networkId, false);
		}
		
		wifiManager.saveConfiguration();
	}
	/**
	 * Returns false for -1 without touching wifi; otherwise it returns the result of reconnect.
	 */
	public final boolean connectNetwork(int networkId) {
		boolean res = false;
		if (networkId == -1) {
			res = false;
		} else {
			Logger.info("开始连接wifi: " + networkId);
			// 将用户选择的wifi设置为最高优先级
			WifiConfiguration config = new WifiConfiguration();
			config.networkId = networkId;
			config.priority = getMaxPriority() + 1;
			wifiManager.updateNetwork(config);
	
			// Passing true makes enableNetwork disable the other saved networks; enableAllNetworks
			// re-enables them all without disabling any.
			wifiManager.enableNetwork(networkId, true);
			
			wifiManager.saveConfiguration();
			
			res = wifiManager.reconnect();
		}
		return res;
	}

	public final boolean forgetNetwork(int networkId) {
		// The non-short-circuit & runs saveConfiguration even when removal fails; the result is
		// true only if both calls succeed.
		return wifiManager.removeNetwork(networkId) & wifiManager.saveConfiguration();
	}

	/**
	 * Returns -1 when no configured network has the id.
	 */
	public final int getSecurityTypeOf(int networkId) {
		for (WifiConfiguration item : wifiManager.getConfiguredNetworks()) {
			if (networkId == item.networkId) {
				return WifiUtils.getSecurityType(item);
			}
		}
		return -1;
	}
}
