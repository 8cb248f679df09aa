/*
 * Opens a single-choice dialog of network-open rules when the rule button of an AppChildView is
 * tapped, with the current openType checked.
 */
package com.garmevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.garmevel.R;
import com.garmevel.model.AppEntity;

final class OpenRuleListener implements View.OnClickListener {
	private final AppEntity appInfo;
	private final Context context;
	
	final AppChildView owner;

	OpenRuleListener(AppChildView parent, Context ctx, AppEntity app) {
		owner = parent;
		context = ctx;
		appInfo = app;
	}

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.txt_netpolicy_opentype);
        String[] itemStrings = owner.getResources().getStringArray(R.array.array_network_open_rule);
        // NetworkRuleDialogListener gets the same owner and entity, so a choice updates this row's
        // entity and refreshes the owner's adapter.
        builder.setSingleChoiceItems(itemStrings, appInfo.openType, new NetworkRuleDialogListener(owner, context, appInfo));
        // Cancel closes the dialog without touching openType.
        builder.setNegativeButton(context.getString(R.string.btn_cancel), null);
        builder.create().show();
	}
}
