/*
 * Builds the expanded detail panel for one app row. It inflates app_child_item, shows whether the
 * app is running and its network-open rule, shows the screen-off rule unless the app is blocked,
 * and then wires five click listeners. Each listener gets this view as its owner and reaches the
 * shared store and adapter fields through it, so both fields are set before any listener is
 * created. The rule dialogs opened from here write into the same AppEntity, save and apply it
 * through the store, and refresh the adapter so the list redraws.
 */
package com.garmevel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.adapter.AppListAdapter;
import com.garmevel.biz.BizManager;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;

/**
 * 应用二级菜单视图
 * 
 */
public final class AppChildView extends LinearLayout {
	
	
	/**
	 * Package-private so the dialog listeners in this package can save and apply rule changes
	 * through owner.store.
	 */
	BizManager store;
	/**
	 * Notified by the dialog listeners after a rule change so the list rebuilds its rows.
	 */
	AppListAdapter adapter;

	public AppChildView(Context context, AppEntity appInfo, BizManager storeManager, AppListAdapter appAdapterList) {
		super(context);
		store = storeManager;
		adapter = appAdapterList;
		LayoutInflater inflater = LayoutInflater.from(context);
        View appchildView = inflater.inflate(R.layout.app_child_item, null);

        TextView txtAppRunning = (TextView)appchildView.findViewById(R.id.textview_run_app);
        TextView txtNetworkOpenRule = (TextView) appchildView.findViewById(R.id.network_open_rule);
        TextView txtScreenCloseRule = (TextView) appchildView.findViewById(R.id.screen_close_rule);

        Button btnOpenApp = (Button) appchildView.findViewById(R.id.btn_open_app);
        Button btnNetworkRule = (Button) appchildView.findViewById(R.id.btn_open_rule);
        Button btnScreenRule = (Button) appchildView.findViewById(R.id.btn_screen_rule);

        View layoutOpenRule = appchildView.findViewById(R.id.layout_open_rule);
        View layoutScreenRule = appchildView.findViewById(R.id.layout_screen_rule);
        View splitLine = appchildView.findViewById(R.id.split_line);

        if (appInfo.running) {
            txtAppRunning.setText(R.string.txt_app_running);
            btnOpenApp.setText(R.string.btn_netpolicy_open_app);
        } else {
            txtAppRunning.setText(R.string.txt_app_not_running);
            btnOpenApp.setText(R.string.btn_netpolicy_open_app);
        }

        String[] networkOpenRule = getResources().getStringArray(R.array.array_network_open_rule);
        // openType is used directly as an index into array_network_open_rule, so it must lie
        // within that array. For example, openType 1 shows the label at position 1 after the
        // prefix and a full-width comma.
        String open = context.getString(R.string.txt_netpolicy_opentype) + "，" + networkOpenRule[appInfo.openType];
        txtNetworkOpenRule.setText(open);

        // 熄屏时操作
        String[] screenCloseRule = getResources().getStringArray(R.array.array_screen_close_rule);
        String[] screenCloseRuleValue = getResources().getStringArray(R.array.array_screen_close_rule_value);
        // Maps the stored closeTiming number to a display position by comparing its decimal text
        // with each entry of array_screen_close_rule_value. For example, closeTiming 5 matches an
        // entry "5" at position i; the index stays -1 when no entry matches.
        int closeTimingIndex = -1;
        for (int i = 0; i < screenCloseRuleValue.length; i++) {
            if (("" + appInfo.closeTiming).equals(screenCloseRuleValue[i])) {
                closeTimingIndex = i;
                break;
            }
        }

        // 此规则下不显示熄屏时的设置
        if (appInfo.openType == GlobalConstants.stateBlocked) {
            // The divider is removed together with the screen-off section.
            layoutScreenRule.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        } else {
            // The position found by the loop above picks the label from array_screen_close_rule.
            String close = context.getString(R.string.txt_netpolicy_closeTiming) + "，" + screenCloseRule[closeTimingIndex];
            txtScreenCloseRule.setText(close);
        }

        // Each rule's button and its surrounding row get listeners that open the same dialog, so a
        // tap on either has one effect.
        btnOpenApp.setOnClickListener(new OpenAppListener(this, context, appInfo));
        btnNetworkRule.setOnClickListener(new OpenRuleListener(this, context, appInfo));
        btnScreenRule.setOnClickListener(new ScreenRuleListener(this, context, appInfo));

        layoutOpenRule.setOnClickListener(new OpenRuleLayoutListener(this, context, appInfo));
        layoutScreenRule.setOnClickListener(new ScreenRuleLayoutListener(this, context, appInfo));

        // The layout was inflated without a parent and is attached here as this view's only child.
        this.addView(appchildView);
	}
}
