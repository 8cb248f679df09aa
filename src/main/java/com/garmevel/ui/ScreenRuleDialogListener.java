/*
 * Applies a choice from the screen-off rule dialog. The tapped position is mapped through the
 * value array to a number stored as closeTiming. The entity is then saved and applied, and the
 * owner's adapter is refreshed.
 */
package com.garmevel.ui;

import android.content.DialogInterface;

import com.garmevel.model.AppEntity;

final class ScreenRuleDialogListener implements DialogInterface.OnClickListener {
	private final AppEntity appInfo;
	private final String[] closeRuleValue;
	
	final AppChildView owner;

	ScreenRuleDialogListener(AppChildView parent, AppEntity app, String[] ruleValue) {
		owner = parent;
		appInfo = app;
		closeRuleValue = ruleValue;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // For example, tapping position 2 stores Integer.parseInt(closeRuleValue[2]). The value
        // array must hold decimal integers in the same order as the labels.
        appInfo.closeTiming = Integer.parseInt(closeRuleValue[which]);
        
        owner.store.getAppStore().saveApp(appInfo);
        owner.store.getAppStore().applyApp(appInfo);

        owner.adapter.notifyDataSetChanged();

        dialog.dismiss();
	}
}
