package com.garmevel.config;

import java.util.HashMap;

public final class GlobalConstants {
	public static String basePackage = "com.garmevel";

	public static String policyNetwork = "policy_network";
	public static String policyProcess = "policy_process";
	public static String policyScreen = "policy_screen";
	public static String policyBaseStation = "policy_base_station";

	public static int stateIdle = 0;
	public static int stateActive = 1;
	public static int stateBlocked = 2;

	public static int levelLow = 0;
	public static int levelMid = 1;
	public static int levelHigh = 2;

	public static int typeNone = 0;
	public static int typeWifi = 1;
	public static int typeMobile = 2;

	public static int modeOff = 0;
	public static int modeOn = 1;
	public static int modeAuto = 2;

	public static int msgTypeNetworkOpen = 1000001;
	public static int msgTypeNetworkClose = 1000002;
	public static int msgTypeWifiOpen = 1000003;
	public static int msgTypeWifiClose = 1000004;

	public static String procStatPath = "/proc/stat";

	public static String entrancePathKey = "entrance_path";
	public static String tabNumKey = "tab_num";
	public static String showAllAppsKey = "show_all_apps";
	public static String extraWlanBssidKey = "extra_wlan_bssid";

	public static String smsSharePackage = basePackage + ".smsshare";
	public static String feedbackPackage = basePackage + ".feedback";
	public static String updatePackage = basePackage + ".update";
	public static String timingNetworkPackage = basePackage + ".timingnetwork";
	public static String wlanPackage = basePackage + ".wlan";

	public static HashMap packageTitles = new HashMap();
	static {
		packageTitles.put(smsSharePackage, "短信分享");
		packageTitles.put(feedbackPackage, "用户反馈");
		packageTitles.put(updatePackage, "更新");
		packageTitles.put(timingNetworkPackage, "定时网络开启");
		packageTitles.put(wlanPackage, "W+");
	}
}
