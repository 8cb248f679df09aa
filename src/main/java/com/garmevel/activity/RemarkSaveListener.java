/*
 * Positive-button handler of the remark dialog. It copies the edited text into the network's note,
 * saves the record through the activity's repository and rebuilds the list, which reads the note
 * back by BSSID. An empty input is stored as an empty note, and the long-press dialog then falls
 * back to the SSID.
 */
package com.garmevel.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.util.Logger;

final class RemarkSaveListener implements DialogInterface.OnClickListener {
     
    private final ExtendedWifiNetwork entity;
    final WifiListActivity activity;
     private final EditText remarkInput;

     /**
     * @param wifiListActivity
     * @param remarkInput
     * @param entity
     */
    RemarkSaveListener(WifiListActivity wifiListActivity,
            EditText remarkInput, ExtendedWifiNetwork entity) {
        super();
        activity = wifiListActivity;
        this.remarkInput = remarkInput;
        this.entity = entity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String remark = remarkInput.getText().toString();
        entity.note = remark;
        activity.entityRepository.saveWifiRecord(entity);
        Logger.info("修改备注名，更新wifi列表");
        activity.refreshList();
    }
}
