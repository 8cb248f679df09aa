/*
 * Static helpers for wifi security codes, IPv4 text, SSID quoting and scan-result filtering.
 */
package com.garmevel.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides static methods and constants useful for Wi-Fi.
 */
public final class WifiUtils {
	/**
	 * Indexed by the codes 0 to 3 that both getSecurityType methods return.
	 */
	public static String[] SECURITY_NAMES = { "OPEN", "WEP", "PSK", "EAP" };

	/**
	 * The first match in the order WEP, PSK, EAP wins; for example "[WPA2-PSK-CCMP][ESS]" gives 2,
	 * and no match gives 0.
	 */
	public static int getSecurityType(ScanResult sr) {
		int type = 0;
		if (sr.capabilities.contains("WEP")) {
			type = 1;
		} else if (sr.capabilities.contains("PSK")) {
			type = 2;
		} else if (sr.capabilities.contains("EAP")) {
			type = 3;
		}
		return type;
	}

	/**
	 * Checks PSK key management first, then EAP or 802.1X, then a WEP key in slot 0, and returns 0
	 * if none applies.
	 */
	public static int getSecurityType(WifiConfiguration cfg) {
		int type = 0;
		if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			type = 2;
		} else if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			type = 3;
		} else if (cfg.wepKeys[0] != null) {
			type = 1;
		}
		return type;
	}
	
	public static String intToIp(int i) {
		StringBuilder sb = new StringBuilder();
		sb.append(i & 0xFF).append(".");
		sb.append((0xFF00 & i) >> 8).append(".");
		sb.append((0xFF0000 & i) >> 16).append(".");
		// The long mask drops the sign-extended bits, so a top byte of 0xC0 yields 192 rather than
		// a negative number.
		sb.append((i & 0xFF000000L) >> 24);
		return sb.toString();
	}
	
	/**
	 * Removes one enclosing pair of quotes only; a lone quote character is returned unchanged.
	 */
	public static String stripQuotes(String s) {
		int len = s.length();
		if (len > 1 && s.charAt(0) == '"' && s.charAt(len - 1) == '"') {
			return s.substring(1, len - 1);
		}
		return s;
	}

	
	public static String quote(String s) {
		return '"' + s + '"';
	}

	  public static List filterByLevel(List src){
		List target = new ArrayList();
		if(src!=null && src.size()>0){
			Iterator iterator = src.iterator();
			while(iterator.hasNext()){
				ScanResult sr = (ScanResult)iterator.next();
				// Keeps results with a level of at least -86 dBm; a null or empty list gives a new
				// empty list.
				if(sr.level >= -86){
					target.add(sr);
				}
			}
		}
		return target;
	}
	  
	  /**
	   * True when any scan result shares a BSSID with any configured network; if either list is
	   * null, the result is false.
	   */
	  public static boolean hasCommonBssid(List scanResults, List confNetworks){
		  boolean hasCommon = false;
		  if(scanResults!=null && confNetworks!=null){
			  for(Iterator iterator = scanResults.iterator();iterator.hasNext();){
				  ScanResult curScanResult = (ScanResult)iterator.next();
					String bssid = curScanResult.BSSID;
					for (Iterator it = confNetworks.iterator(); it.hasNext();) {
						WifiConfiguration config = (WifiConfiguration) it.next();
						if (bssid.equals(config.BSSID)) { // 这个接入点已配置过，标记为已配置
							hasCommon = true;
							break;
						}
					}
			  }
		  }
		  return hasCommon;
	  }
}
