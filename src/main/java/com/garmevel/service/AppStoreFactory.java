package com.garmevel.service;

import android.content.Context;

public final class AppStoreFactory {
	private static AppStore instance;

	public static synchronized AppStore getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new AppStore(appContext);
		}
		return instance;
	}
}
