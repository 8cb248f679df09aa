package com.garmevel.activity;

import android.content.Intent;
import android.view.View;

/**
 * listener that leaves the policy page for the main page.
 */
final class NetPolicyToMainListener implements View.OnClickListener {
    
    final NetPolicyActivity activity;

    /**
     * @param netPolicyActivity activity instance
     */
    NetPolicyToMainListener(NetPolicyActivity netPolicyActivity) {
        activity = netPolicyActivity;
    }

   /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public final void onClick(View v) {
       Intent intent = new Intent(activity, MainActivity.class);
       // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above it,
       // so there are no duplicate main pages.
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       activity.startActivity(intent);
       // 直接关闭
       activity.finish(); 
       
   }
}
