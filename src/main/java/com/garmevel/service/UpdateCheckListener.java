package com.garmevel.service;

import com.garmevel.callback.ResultListener;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.JsonParser;

import java.util.HashMap;

/**
 * 保存自动检测到的新版本，主界面启动时提示
 */
final class UpdateCheckListener implements ResultListener {

	private final PreferenceStore settings;

	UpdateCheckListener(PreferenceStore settings) {
		this.settings = settings;
	}

	@Override
	public void onResult(Object result) {
		HashMap<String, String> map = JsonParser.parse((String) result);
		if (map != null && "100".equals(map.get("code"))) {
			settings.putString(PreferenceKeys.updateUrlKey, map.get("url"));
			settings.putString(PreferenceKeys.updateVersionKey, map.get("version"));
			settings.putString(PreferenceKeys.updateMsgContentKey, map.get("msg_content"));
			settings.putString(PreferenceKeys.updateSizeKey, map.get("size"));
		}
	}
}
