/*
 * Start button handler that prepares the download on the UI thread, then runs the update runnable
 * on a new thread each time it is clicked.
 */
package com.garmevel.activity;

import android.view.View;

final class UpdateStartListener implements View.OnClickListener {
    
    final UpdateActivity activity;

    /**
     * @param updateActivity
     */
    UpdateStartListener(UpdateActivity updateActivity) {
        super();
        activity = updateActivity;
    }

    @Override
  public final void onClick(View v) {
      activity.prepareDownload();
      new Thread(activity.updateRunnable).start();
  }
}
