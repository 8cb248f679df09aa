/*
 * Click handler for the icon in an AppItemView: a tap launches the app whose packageName the
 * captured AppEntity holds, using the context given at construction.
 */
package com.garmevel.ui;

import android.content.Context;
import android.view.View;

import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;

final class AppIconListener implements View.OnClickListener {
	private final AppEntity appInfo;
	private final Context context;
	
	final AppItemView owner;

	AppIconListener(AppItemView parent, Context ctx, AppEntity app) {
		owner = parent;
		context = ctx;
		appInfo = app;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.launchApp(context, appInfo.packageName);
	}
}
