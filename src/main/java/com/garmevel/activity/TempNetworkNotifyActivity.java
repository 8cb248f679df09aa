/*
 * Prompts about apps whose packages arrive in the "package_names" list extra, reusing the
 * network_notify layout. It shows the first package's icon and label with the fixed still-running
 * text. onStart calls refreshNotification(false) to fill the screen, then attaches the allow and
 * next listeners, which get this activity. refreshNotification(true) also hides the icon and name,
 * makes both buttons unclickable and starts a ConnectProgressTask, but only if none is already
 * pending or running. The app store is open from onCreate until onDestroy.
 */
package com.garmevel.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.biz.BizManager;
import com.garmevel.callback.ConnectProgressTask;
import com.garmevel.util.AppUtils;

import java.util.List;

public class TempNetworkNotifyActivity extends BaseActivity {

	Button okButton;
	Button cancelButton;
	ImageView appIcon;
	TextView appNameView;
	private TextView titleView;
	private TextView descriptionView;

	CheckBox notifyAgainCheckBox;

	BizManager appDataManager;

	List<String> packageNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_notify);

		okButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		notifyAgainCheckBox = (CheckBox) findViewById(R.id.checkbox_not_notify_again);
		appIcon = (ImageView) findViewById(R.id.app_icon);
		appNameView = (TextView) findViewById(R.id.textview_app_name);
		this.titleView = (TextView)findViewById(R.id.title);
		descriptionView = (TextView) findViewById(R.id.textview_description);

		appDataManager = new BizManager(this);

		appDataManager.getAppStore().open();

		// refreshNotification always reads index 0 of this list, so the list needs at least one
		// entry whenever it is called.
		packageNames = getIntent().getStringArrayListExtra("package_names");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appDataManager.getAppStore().close();
	}

	private ConnectProgressTask statusTask;

	@Override
	protected void onStart() {
		super.onStart();

		refreshNotification(false);

		okButton.setOnClickListener(new TempNetworkAllowListener(this));
		cancelButton.setOnClickListener(new TempNetworkNextListener(this));
	}

	/**
	 * With isUpdate false, the method only fills the views. With true, it also hides the app
	 * views, disables the buttons and starts the status task.
	 */
	final void refreshNotification(boolean isUpdate) {

		if (isUpdate) {
			appIcon.setVisibility(View.GONE);
			appNameView.setVisibility(View.GONE);

			// Nothing in this class makes the buttons clickable again after an update.
			okButton.setClickable(false);
			cancelButton.setClickable(false);

		}
		String packageName = packageNames.get(0);

		Drawable icon = AppUtils.getAppIcon(this, packageName);
		String label = AppUtils.getAppLabel(this, packageName);

		appIcon.setImageDrawable(icon);
		appNameView.setText(label);

		titleView.setVisibility(View.GONE);
		descriptionView.setVisibility(View.VISIBLE);
		descriptionView.setText(R.string.txt_network_notify_still_running);

		if (isUpdate) {
			// A new task is created only when there is none or the previous one has finished. An
			// AsyncTask can run only once, so a finished task is replaced rather than re-executed.
			if (statusTask == null || (statusTask.getStatus() != AsyncTask.Status.RUNNING && statusTask.getStatus() != AsyncTask.Status.PENDING)) {
				statusTask = new ConnectProgressTask(this, 500);
				statusTask.setListener(new TempNetworkViewsCallback(this));
				statusTask.execute();
			}
		}
	}

}
