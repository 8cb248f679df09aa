/*
 * Handles the allow button of the temporary-network window for the first queued package. It looks
 * the app up in the application's entity map, stores it as mobile type with idle state when the
 * checkbox is ticked, sends the policy process an allow request for that package and closes the
 * window.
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
 * listener of allow button on notify widget
 */
final class TempNetworkAllowListener implements View.OnClickListener {

    
    final TempNetworkNotifyActivity activity;
    
    
    TempNetworkAllowListener(TempNetworkNotifyActivity tempNetworkNotifyActivity) {
        super();
        activity = tempNetworkNotifyActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
        @Override
        public final void onClick(View v) {
            // Only index 0 is used, so the list must hold at least one package when the button is
            // pressed, or get(0) throws.
            String packageName = activity.packageNames.get(0);
            // The entity comes from the shared map in the application object, keyed by package
            // name, not from the activity.
            AppEntity entity = ((DandelionApplication)activity.getApplicationContext()).appEntityMap.get(
                    packageName);

            if (activity.notifyAgainCheckBox.isChecked()) {
                entity.setupType = GlobalConstants.typeMobile;
                entity.openType = GlobalConstants.stateIdle;
                activity.appDataManager.getAppStore().saveApp(entity);
                activity.appDataManager.getAppStore().applyApp(entity);
            }

            // 通知Service允许该应用联网
            Intent needNetworAllowIntent = new Intent();
            needNetworAllowIntent
                    .putExtra("name", GlobalConstants.policyProcess);
            needNetworAllowIntent.putExtra("package_name", packageName);
            needNetworAllowIntent.setAction(BroadcastActions.procAllowApp);
            ServiceController.startServiceIntent(activity, needNetworAllowIntent,
                    false);
            activity.finish();
        }
    }
