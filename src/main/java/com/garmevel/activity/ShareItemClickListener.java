/*
 * Item click handler for the share list. Position 5 opens an SMS composer with no recipient,
 * prefilled with the share_sms text. Any other position launches the app stored at that index of
 * the list given at construction.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garmevel.R;
import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;

import java.util.List;

/**
 * 分享软件
 */
final class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    private final List myAppList;

    ShareItemClickListener(final MainActivity activity, final List myAppList) {
        this.activity = activity;
        this.myAppList = myAppList;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        if (index == 5) {
            String smsBody = activity.getResources().getString(R.string.share_sms);
                                                
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", smsBody);
            activity.startActivity(intent);
            return;
        }

        // Positions other than 5 must be valid indexes into myAppList and hold AppEntity objects;
        // for example, with five apps, positions 0 to 4 map to them.
        AppEntity entry = (AppEntity) myAppList.get(index);
        AppUtils.launchApp(activity, entry.packageName);
    }
}
