package com.garmevel.config;

public final class PreferenceKeys {
	public static String shortcutInstalledKey = "pref_shortcut_installed";
	public static String appsInitedKey = "pref_apps_inited";
	public static String iconNameInitedKey = "pref_icon_name_inited";
	public static String nameInitedKey = "pref_name_inited";
	public static String iconInitedKey = "pref_icon_inited";
	public static String lastAppVersionKey = "pref_last_app_version";
	public static String appListSentKey = "pref_app_list_sended";
	public static String lastHeartbeatKey = "pref_last_heartbeat";
	public static String lastUpdateCheckKey = "pref_last_update_check";
	public static String imeiMd5Key = "pref_imei_md5";
	public static String clientIdKey = "pref_client_id";

	public static String showBarIconKey = "pref_show_bar_icon";
	public static String autoStartupKey = "pref_auto_startup";
	public static String autoUpdateCheckKey = "pref_auto_update_check";
	public static String modeNetworkKey = "pref_mode_network";
	public static String modeWifiKey = "pref_mode_wifi";
	public static String networkCloseTimeoutKey = "pref_network_close_timeout";
	public static String wifiCloseTimeoutKey = "pref_wifi_close_timeout";
	public static String notifyWifiFoundKey = "pref_notify_wifi_found";
	public static boolean defaultShowBarIcon = true;
	public static boolean defaultAutoStartup = true;
	public static boolean defaultAutoUpdateCheck = true;
	public static boolean defaultNotifyWifiFound = false;
	public static boolean defaultShowUpdateDialog = false;
	public static String defaultModeNetwork = "1";
	public static String defaultModeWifi = "1";
	public static String defaultNetworkCloseTimeout = "15";
	public static String defaultWifiCloseTimeout = "60";
	public static String defaultStartHour = "9";
	public static String defaultEndHour = "21";

	public static String updateUrlKey = "pref_update_url";
	public static String updateVersionKey = "pref_update_version";
	public static String updateMsgContentKey = "pref_update_msg_content";
	public static String updateSizeKey = "pref_update_size";
	public static String showUpdateDialogKey = "pref_show_update_dialog";

	public static String oldDbVersionKey = "pref_old_db_version";
	public static String newDbVersionKey = "pref_new_db_version";

	public static String aboutKey = "pref_about";
}
