/*
 * Click handler that starts NetPolicyActivity from the held MainActivity using an explicit intent
 * with no extras or flags.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.view.View;

/**
 * 手机网络策略设置
 */
final class NetPolicyOpenListener implements View.OnClickListener {

    final MainActivity activity;

    NetPolicyOpenListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, NetPolicyActivity.class));
    }
}
