/*
 * Shows a dialog-style prompt for one app, named by the "package_name" extra, with its icon and
 * label. Below them it shows either the app's own description or a fixed "still running" message,
 * chosen by the "type" extra. onCreate binds the views, opens the app store and reads the extras
 * so that onStart can fill the screen and attach the OK and Cancel listeners. Those listeners get
 * this activity and the app's entity. The store opened in onCreate is closed in onDestroy.
 */
package com.garmevel.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.DandelionApplication;
import com.garmevel.R;
import com.garmevel.biz.BizManager;
import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;
import com.garmevel.util.Logger;

public class NeedNetworkNotifyActivity extends BaseActivity {

    CheckBox notifyAgainCheckBox;

    private Button okButton;
    private Button cancelButton;
    private ImageView appIcon;
    private TextView appNameView;
    private TextView titleView;
    private TextView descriptionView;

    BizManager appDataManager;
    String packageName;
    private int notifyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window feature has to be requested before setContentView, or Android throws an
        // exception.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.network_notify);

        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        notifyAgainCheckBox = (CheckBox) findViewById(R.id.checkbox_not_notify_again);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.textview_app_name);
        titleView = (TextView)this.findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.textview_description);

        appDataManager = new BizManager(this);

        // Opened once here and closed only in onDestroy, so the store stays open for the whole
        // life of the activity.
        appDataManager.getAppStore().open();

        packageName = getIntent().getStringExtra("package_name");
        // A missing "type" extra gives 0, which selects the description branch in onStart.
        notifyType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appDataManager.getAppStore().close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        

        // The entity comes from the application-wide map, keyed by the package name from the
        // intent, and the same object is passed to both button listeners.
        AppEntity app = ((DandelionApplication) getApplicationContext()).appEntityMap.get(packageName);


        Drawable icon = AppUtils.getAppIcon(this, packageName);
        Logger.debug(icon.getIntrinsicHeight() + "|" + icon.getIntrinsicWidth());
        String label = AppUtils.getAppLabel(this, packageName);

        appIcon.setImageDrawable(icon);
        appNameView.setText(label);

        // Type 0 shows the app's description only when it is non-null and non-empty, and hides the
        // view otherwise. Any other type hides the title and shows the fixed still-running text
        // instead.
        if (notifyType == 0) {
            if(app.desc != null && !"".equals(app.desc)){
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(app.desc);
            }else{
                descriptionView.setVisibility(View.GONE);
            }
        }else{
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.txt_network_notify_still_running);
        }

        // New listeners are attached on every onStart, replacing those from an earlier start.
        okButton.setOnClickListener(new NeedNetworkAllowListener(this,app));
        cancelButton.setOnClickListener(new NeedNetworkDenyListener(this,app));

    }

}
