/*
 * Click handler that simply finishes the update screen.
 */
package com.garmevel.activity;

import android.view.View;

final class UpdateCloseListener implements View.OnClickListener {
    
    final UpdateActivity activity;

    /**
     * @param updateActivity
     */
    UpdateCloseListener(UpdateActivity updateActivity) {
        super();
        activity = updateActivity;
    }

    @Override
  public final void onClick(View v) {
      activity.finish();
  }
}
