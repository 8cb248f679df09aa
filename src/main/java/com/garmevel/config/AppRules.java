package com.garmevel.config;

public final class AppRules {
	// {packageName, openType, closeTiming, runBackgroundType, desc}
	public static String[][] defaultAppRules = {
			{ "com.tencent.mobileqq", "0", "1800", "1", "手机QQ，聊天需要网络" },
			{ "com.sina.weibo", "0", "300", "2", "新浪微博，刷微博需要网络" },
			{ "com.UCMobile", "0", "300", "2", "UC浏览器，上网冲浪需要网络" },
			{ "com.tencent.mm", "0", "1800", "1", "微信，收发消息需要网络" },
			{ "com.android.vending", "1", "60", "2", "电子市场，下载应用需要网络" },
			{ "com.android.email", "1", "60", "0", "电子邮件，收发邮件需要网络" },
			{ "com.garmevel", "2", "60", "2", "蒲公英上网助手自身不需要为它打开网络" } };
}
