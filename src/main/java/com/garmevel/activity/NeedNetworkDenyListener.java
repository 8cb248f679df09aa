/*
 * Handles the deny button of the network-request window. Only when the checkbox is ticked does it
 * store the app as mobile type with blocked open state and apply it. Unlike the allow path, it
 * sends nothing to the service and just closes the window.
 */
package com.garmevel.activity;

import android.view.View;

import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;

/**
 * listener of deny button on notify window
 */
final class NeedNetworkDenyListener implements View.OnClickListener {

    /** 要操作的app */
    private final AppEntity entity;
    final NeedNetworkNotifyActivity activity;
    
    /**
     * @param needNetworkNotifyActivity
     * @param appEntity
     */
    NeedNetworkDenyListener(
            NeedNetworkNotifyActivity needNetworkNotifyActivity,
            AppEntity appEntity) {
        super();
        this.activity = needNetworkNotifyActivity;
        this.entity = appEntity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        if (activity.notifyAgainCheckBox.isChecked()) {
            entity.setupType = GlobalConstants.typeMobile;
            // Blocked here contrasts with the idle state the allow path stores.
            entity.openType = GlobalConstants.stateBlocked;
            activity.appDataManager.getAppStore().saveApp(entity);
            activity.appDataManager.getAppStore().applyApp(entity);
        }

        // 直接关闭
        activity.finish();
    }

}
