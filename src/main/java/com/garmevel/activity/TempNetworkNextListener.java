/*
 * Handles the next button of the temporary-network window, which works through a queue of packages
 * one at a time. The head package is stored as blocked when the checkbox is ticked, and a refusal
 * for it is sent to the policy process. The head is then removed, and the window either shows the
 * next package or closes.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.view.View;

import com.garmevel.DandelionApplication;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;
import com.garmevel.util.ServiceController;

/**
 * listener of 'next' button on widget
 */
final class TempNetworkNextListener implements View.OnClickListener {
    
    final TempNetworkNotifyActivity activity;
    
    TempNetworkNextListener(TempNetworkNotifyActivity tempNetworkNotifyActivity) {
        super();
        activity = tempNetworkNotifyActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
        @Override
        public final void onClick(View v) {
            // The name is captured first because the head entry is removed further down, after the
            // refusal intent has used it.
            String packageName = activity.packageNames.get(0);
            AppEntity entity = ((DandelionApplication)activity.getApplicationContext()).appEntityMap.get(
                    packageName);
            if (activity.notifyAgainCheckBox.isChecked()) {
                entity.setupType = GlobalConstants.typeMobile;
                entity.openType = GlobalConstants.stateBlocked;
                activity.appDataManager.getAppStore().saveApp(entity);
                activity.appDataManager.getAppStore().applyApp(entity);
            }

            // 把此次拒绝的消息发送给service
            Intent refuseAppNextIntent = new Intent();
            refuseAppNextIntent.setAction(BroadcastActions.procRefuseApp);
            refuseAppNextIntent.putExtra("type", 1);
            refuseAppNextIntent
                    .putExtra("name",
                            GlobalConstants.policyProcess);
            refuseAppNextIntent.putExtra("package_name", packageName);
            ServiceController.startServiceIntent(activity, refuseAppNextIntent, false);

            // 移除此次拒绝的packageName
            activity.packageNames.remove(0);

            // 还有待提示的应用时显示下一个，否则关闭
            if (activity.packageNames.size() > 0) {
                // For example, with queue [a, b], a is refused and removed, leaving [b], so
                // refreshNotification(true) shows b. A second press empties the queue and finishes
                // the activity.
                activity.refreshNotification(true);
            } else {
                activity.finish();
            }
        }
    }
