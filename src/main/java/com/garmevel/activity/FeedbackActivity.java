package com.garmevel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.garmevel.R;
import com.garmevel.config.GlobalConstants;
import com.garmevel.service.FeedbackService;
import com.garmevel.util.ServiceController;

public class FeedbackActivity extends BaseActivity {
	EditText contentInput;
	EditText contactInput;
	EditText extraInput;

	FeedbackService feedbackService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		contentInput = (EditText) findViewById(R.id.feedback_content);
		contactInput = (EditText) findViewById(R.id.feedback_contact);
		extraInput = (EditText) findViewById(R.id.feedback_from);
		findViewById(R.id.button_submit).setOnClickListener(new FeedbackSubmitListener(this));

		feedbackService = new FeedbackService(this);
	}

	final void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.btn_ok, null);
		builder.setNegativeButton(R.string.btn_close, new FeedbackFinishListener(this));
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反馈页关闭后不再为其保持网络
		ServiceController.stopPackage(this, GlobalConstants.feedbackPackage);
	}
}
