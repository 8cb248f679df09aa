/*
 * Sorts ExtendedWifiNetwork entries for the Wi-Fi list. Each tier decides only when the two
 * entries differ on it, so later tiers act as tie-breakers. The arguments arrive as raw Objects
 * and are cast, so any other type throws ClassCastException.
 */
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
		ExtendedWifiNetwork wifi1 = (ExtendedWifiNetwork) obj1;
		ExtendedWifiNetwork wifi2 = (ExtendedWifiNetwork) obj2;
		// If either argument is null, the pair counts as equal.
		if (wifi1 != null && wifi2 != null) {
			// 优先说wifiInfo
			if (wifi1.wifiInfo != null && wifi2.wifiInfo == null) {
				return -1;
			}
			if (wifi1.wifiInfo == null && wifi2.wifiInfo != null) {
				return 1;
			}
			// 其次说wifiConfiguration
			if (wifi1.wifiConfiguration != null && wifi2.wifiConfiguration == null) {
				return -1;
			}
			if (wifi1.wifiConfiguration == null && wifi2.wifiConfiguration != null) {
				return 1;
			}
			// A larger lastSeenTime sorts earlier, so the list runs newest first within a tier.
			if (wifi1.lastSeenTime > wifi2.lastSeenTime) {
				return -1;
			} else if (wifi1.lastSeenTime < wifi2.lastSeenTime) {
				return 1;
			} else {
				// compare signal
				if (WifiManager.compareSignalLevel(wifi1.signalLevel, wifi2.signalLevel) < 0) {
					return 1;
				} else {
					if (WifiManager.compareSignalLevel(wifi1.signalLevel, wifi2.signalLevel) == 0) {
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
