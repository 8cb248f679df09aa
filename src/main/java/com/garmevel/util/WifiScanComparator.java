package com.garmevel.util;

import android.net.wifi.WifiManager;

import com.garmevel.model.ExtendedWifiNetwork;

import java.util.Comparator;

public final class WifiScanComparator implements Comparator {
	/**
	 * 依次按wifiInfo、wifiConfiguration、lastSeenTime和信号强度排序
	 */
	@Override
	public final int compare(Object obj1, Object obj2) {
		ExtendedWifiNetwork palob = (ExtendedWifiNetwork) obj1;
		ExtendedWifiNetwork palob2 = (ExtendedWifiNetwork) obj2;
		if (palob != null && palob2 != null) {
			// 优先说wifiInfo
			if (palob.wifiInfo != null && palob2.wifiInfo == null) {
				return -1;
			}
			if (palob.wifiInfo == null && palob2.wifiInfo != null) {
				return 1;
			}
			// 其次说wifiConfiguration
			if (palob.wifiConfiguration != null && palob2.wifiConfiguration == null) {
				return -1;
			}
			if (palob.wifiConfiguration == null && palob2.wifiConfiguration != null) {
				return 1;
			}
			if (palob.lastSeenTime > palob2.lastSeenTime) {
				return -1;
			} else if (palob.lastSeenTime < palob2.lastSeenTime) {
				return 1;
			} else {
				// compare signal
				if (WifiManager.compareSignalLevel(palob.signalLevel, palob2.signalLevel) < 0) {
					return 1;
				} else {
					if (WifiManager.compareSignalLevel(palob.signalLevel, palob2.signalLevel) == 0) {
						return 0;
					} else {
						return -1;
					}
				}
			}
		}
		return 0;
	}
}
