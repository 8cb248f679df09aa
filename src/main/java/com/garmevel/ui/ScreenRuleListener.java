/*
 * Opens the same screen-off rule dialog as ScreenRuleLayoutListener, but from the rule button of
 * an AppChildView instead of its row.
 */
package com.garmevel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.garmevel.R;
import com.garmevel.model.AppEntity;

final class ScreenRuleListener implements View.OnClickListener {
	private final AppEntity appInfo;
	private final Context context;
	
	final AppChildView owner;

	ScreenRuleListener(AppChildView parent, Context ctx, AppEntity app) {
		owner = parent;
		context = ctx;
		appInfo = app;
	}

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.txt_netpolicy_closeTiming);

        String[] closeRuleItem = owner.getResources().getStringArray(R.array.array_screen_close_rule);
        String[] closeRuleValue = owner.getResources().getStringArray(R.array.array_screen_close_rule_value);
        // For example, closeTiming 10 with values {"0","10"} gives selected 1. Without a match,
        // selected stays -1 and no item starts checked.
        int selected = -1;
        for (int i = 0; i < closeRuleValue.length; i++) {
            if (("" + appInfo.closeTiming).equals(closeRuleValue[i])) {
                selected = i;
                break;
            }
        }

        // The dialog listener shares this entity and owner, so the chosen value is saved and shown
        // in the list.
        builder.setSingleChoiceItems(closeRuleItem, selected, new ScreenRuleDialogListener(owner, appInfo, closeRuleValue));
        // Cancel closes without changing closeTiming.
        builder.setNegativeButton(context.getString(R.string.btn_cancel), null);
        builder.create().show();
	}
}
