/*
 * Builds one collapsed list row for an app: its icon, its label coloured green when running and
 * black otherwise, and a one-line summary of its rules. The summary joins the network-open label
 * with the screen-off label, leaving the screen-off part out for blocked apps. The whole summary
 * is hidden when the entity is not visible. Tapping the icon launches the app through
 * AppIconListener.
 */
package com.garmevel.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;
import com.garmevel.util.AppUtils;
import com.garmevel.util.Logger;

/**
 * 应用项
 * 
 */
public final class AppItemView extends LinearLayout {
	
	public AppItemView(Context context, AppEntity appInfo) {
		super(context);
		Logger.debug(appInfo.toString());
		LayoutInflater inflater = LayoutInflater.from(context);
        View appView = inflater.inflate(R.layout.app_item, null);
        ImageView appIcon = (ImageView) appView.findViewById(R.id.icon);
        TextView txtAppName = (TextView) appView.findViewById(R.id.appName);
        TextView txtAppRule = (TextView) appView.findViewById(R.id.network_open_rule);

        Drawable icon = AppUtils.getAppIcon(context, appInfo.packageName);
        appIcon.setBackgroundDrawable(icon);

        // Only the icon gets a listener in this view.
        appIcon.setOnClickListener(new AppIconListener(this, context, appInfo));

        if (appInfo.running) {
            txtAppName.setText(AppUtils.getAppLabel(context, appInfo.packageName));
            txtAppName.setTextColor(getResources().getColor(R.color.green));
        } else {
            txtAppName.setText(AppUtils.getAppLabel(context, appInfo.packageName));
            txtAppName.setTextColor(getResources().getColor(R.color.black));
        }

        // 开启应用时操作
        String[] networkOpenRule = getResources().getStringArray(R.array.array_network_open_rule);
        String[] screenCloseRule = getResources().getStringArray(R.array.array_screen_close_rule);
        String[] screenCloseRuleValue = getResources().getStringArray(R.array.array_screen_close_rule_value);
        // The decimal text of closeTiming is matched against array_screen_close_rule_value, and
        // the matching position picks the label from array_screen_close_rule.
        int closeTimingIndex = -1;
        for (int i = 0; i < screenCloseRuleValue.length; i++) {
            if (("" + appInfo.closeTiming).equals(screenCloseRuleValue[i])) {
                closeTimingIndex = i;
                break;
            }
        }

        // 此规则下不显示熄屏时的设置
        if (appInfo.openType == GlobalConstants.stateBlocked) {
            txtAppRule.setText(networkOpenRule[appInfo.openType]);
        } else {
            // For example, openType 1 and closeTimingIndex 2 show label 1 of the open rules, a
            // full-width comma, then label 2 of the screen-off rules.
            txtAppRule.setText(networkOpenRule[appInfo.openType] + "，" + screenCloseRule[closeTimingIndex]);
        }

        // visible toggles only the summary text; the icon and name are always shown.
        if (!appInfo.visible) {
            txtAppRule.setVisibility(View.GONE);
        } else {
            txtAppRule.setVisibility(View.VISIBLE);
        }

        this.addView(appView);
	}
}
