/*
 * Handles a choice in the network-open rule dialog. The tapped position becomes the entity's
 * openType, the entity is saved and applied through the owner's store, and the adapter is
 * refreshed. For the idle and blocked states, an intent naming the package is sent to the policy
 * service. Choosing the active state also shows a notice toast.
 */
package com.garmevel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.garmevel.R;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;
import com.garmevel.util.ServiceController;

final class NetworkRuleDialogListener implements DialogInterface.OnClickListener {
	private final AppEntity appInfo;
	private final Context context;
	
	final AppChildView owner;

	NetworkRuleDialogListener(AppChildView parent, Context ctx, AppEntity app) {
		owner = parent;
		context = ctx;
		appInfo = app;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped position in the single-choice list, so positions in
        // array_network_open_rule must line up with the GlobalConstants state values.
        if (which == GlobalConstants.stateActive) {
            Toast.makeText(context, context.getString(R.string.txt_netpolicy_notice), Toast.LENGTH_SHORT).show();
        }

        appInfo.openType = which;
        // Every choice made here also sets setupType to typeMobile.
        appInfo.setupType = GlobalConstants.typeMobile;

        // 更新应用信息
        owner.store.getAppStore().saveApp(appInfo);
        owner.store.getAppStore().applyApp(appInfo);

        owner.adapter.notifyDataSetChanged();

        // 向后台进程发送消息
        Intent data = new Intent();
        data.putExtra("name", GlobalConstants.policyProcess);
        data.putExtra("package_name", appInfo.packageName);
        // Only stateIdle and stateBlocked send an intent; any other state changes the saved rule
        // without notifying the service.
        if (appInfo.openType == GlobalConstants.stateIdle) {
            data.setAction(BroadcastActions.procAllowApp);
            ServiceController.startServiceIntent(context, data, false);
        } else if (appInfo.openType == GlobalConstants.stateBlocked) {
            data.setAction(BroadcastActions.procRefuseApp);
            ServiceController.startServiceIntent(context, data, false);
        }

        // Dismissing here closes the dialog on the first tap, since a single-choice list otherwise
        // stays open after a selection.
        dialog.dismiss();
	}
}
