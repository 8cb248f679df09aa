/*
 * Dialog button handler that finishes the FeedbackActivity it was built with, whichever button
 * index it receives.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

/**
 * 关闭当前页
 */
final class FeedbackFinishListener implements DialogInterface.OnClickListener {

    final FeedbackActivity activity;

    FeedbackFinishListener(final FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
