package com.garmevel.config;

public final class BroadcastActions {
	public static String appInit = "com.garmevel.action.APP_INIT";

	public static String procInitApp = "com.garmevel.action.PROC_INIT_APP";
	public static String procNewApp = "com.garmevel.action.PROC_NEW_APP";
	public static String procFinishApp = "com.garmevel.action.PROC_FINISH_APP";
	public static String procAllowApp = "com.garmevel.action.PROC_ALLOW_APP";
	public static String procRefuseApp = "com.garmevel.action.PROC_REFUSE_APP";

	public static String wifiCloseCheck = "com.garmevel.action.WIFI_CLOSE_CHECK";
	public static String wifiTimeoutCloseCheck = "com.garmevel.action.WIFI_TIMEOUT_CLOSE_CHECK";
	public static String networkCloseCheck = "com.garmevel.action.NETWORK_CLOSE_CHECK";
	public static String screenCloseCheck = "com.garmevel.action.SCREEN_CLOSE_CHECK";
	public static String timingNetworkStartup = "com.garmevel.action.TIMING_NETWORK_STARTUP";
	public static String networkTimingCloseCheck = "com.garmevel.action.NETWORK_TIMING_CLOSE_CHECK";

	public static String stopService = "com.garmevel.action.STOP_SERVICE";
}
