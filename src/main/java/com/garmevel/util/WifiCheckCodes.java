package com.garmevel.util;

/**
 * Wi-Fi联网检测结果，对应NetworkChecker.checkHost的分类
 */
public final class WifiCheckCodes {
	public static int ok = NetworkChecker.STATUS_BAD;
	public static int webAuth = NetworkChecker.STATUS_OK;
	public static int dnsError = NetworkChecker.STATUS_ERROR;
	public static int httpError = NetworkChecker.STATUS_UNKNOWN;
}
