/*
 * Click handler for the feedback form. It reads the content, contact and extra text, rejects blank
 * content with a message, and otherwise submits all three, thanks the user and clears content and
 * contact.
 */
package com.garmevel.activity;

import android.view.View;

/**
 * 提交反馈
 */
final class FeedbackSubmitListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackSubmitListener(final FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String content = activity.contentInput.getText().toString();
        String contact = activity.contactInput.getText().toString();
        String from = activity.extraInput.getText().toString();

        if (content == null || content.trim().length() == 0) {
            activity.showMessage("请填写反馈内容", "请填写反馈内容");
            return;
        }

        activity.feedbackService.getSubmitter().submit(content, contact, from);

        activity.showMessage("谢谢您的反馈！", "谢谢您的反馈！");
        // The extra input keeps its text; only content and contact are reset.
        activity.contentInput.setText("");
        activity.contactInput.setText("");
    }
}
