/*
 * Handles the allow button of the network-request window. When the checkbox is ticked, it records
 * the app as mobile type with idle open state, then saves and applies that entry. In every case it
 * then sends a service intent to the policy process, carrying the activity's package name, to let
 * that app connect, and closes the window.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.view.View;

import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;
import com.garmevel.util.ServiceController;

/**
 * listener of allow button on notify window
 */
final class NeedNetworkAllowListener implements View.OnClickListener {

     /** 要操作的app */
     private final AppEntity entity;
     /**
      * The window supplies the checkbox, the app data manager and the package name that is sent to
      * the service.
      */
     final NeedNetworkNotifyActivity activity;
    
     /**
     * @param needNetworkNotifyActivity
     * @param appEntity
     */
    NeedNetworkAllowListener(
            NeedNetworkNotifyActivity needNetworkNotifyActivity,
            AppEntity appEntity) {
        super();
        activity = needNetworkNotifyActivity;
        this.entity = appEntity;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
        @Override
        public final void onClick(View v) {
            if (activity.notifyAgainCheckBox.isChecked()) {
                entity.setupType = GlobalConstants.typeMobile;
                entity.openType = GlobalConstants.stateIdle;
                // The entity is persisted and then applied through the same app store.
                activity.appDataManager.getAppStore().saveApp(entity);
                activity.appDataManager.getAppStore().applyApp(entity);
            }

            // 通知Service允许该应用联网
            Intent needNetworAllowIntent = new Intent();
            needNetworAllowIntent
                    .putExtra("name", GlobalConstants.policyProcess);
            needNetworAllowIntent.putExtra("package_name", activity.packageName);
            needNetworAllowIntent.setAction(BroadcastActions.procAllowApp);
            ServiceController.startServiceIntent(activity, needNetworAllowIntent,
                    false);
            activity.finish();
        }
    }
