/*
 * Click handler for the open-app button in an AppChildView: a tap launches the package held by the
 * captured AppEntity through AppUtils.launchApp.
 */
package com.garmevel.ui;

import android.content.Context;
import android.view.View;

import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;

final class OpenAppListener implements View.OnClickListener {
	private final AppEntity appInfo;
	private final Context context;
	
	final AppChildView owner;

	OpenAppListener(AppChildView parent, Context ctx, AppEntity app) {
		owner = parent;
		context = ctx;
		appInfo = app;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.launchApp(context, appInfo.packageName);
	}
}
