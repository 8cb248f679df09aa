/*
 * Builds one row of the Wi-Fi list from an ExtendedWifiNetwork: a name line, an optional status
 * line and a signal icon. The name shows the note with the SSID in parentheses when the note
 * differs from the SSID. It turns green when the network has a saved configuration. The status
 * line maps a few connection states to strings and is removed when the state maps to none. The
 * signal icon comes from one of two four-step sets, chosen by whether securityType is 0.
 */
package com.garmevel.ui;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.model.ExtendedWifiNetwork;

/**
 * wifi项视图
 * 
 */
public final class WifiItemView extends LinearLayout {

	public WifiItemView(Context context, ExtendedWifiNetwork wifiInfo) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.wifi_item, null);

        TextView tvSsid = (TextView) view.findViewById(R.id.ssid);

        // 设置wifi记录备注
        String name = "";
        // For example, note "Home" with ssid "net1" shows "Home(net1)". An empty note, or one
        // equal to the SSID, shows the SSID alone.
        if (wifiInfo != null && wifiInfo.note != null && !"".equals(wifiInfo.note) && !(wifiInfo.ssid.equals(wifiInfo.note))) {
            name = wifiInfo.note + "(" + wifiInfo.ssid + ")";
            tvSsid.setText(name);
        } else {
            name = wifiInfo.ssid;
            tvSsid.setText(name);
        }

        // 已配置的wifi显示为绿色
        if (wifiInfo.wifiConfiguration != null) {
            tvSsid.setTextColor(getResources().getColor(R.color.green));
        }

        // 设置状态信息
        if (wifiInfo.detailedState != null) {
            TextView tvStatus = (TextView) view.findViewById(R.id.status);
            String stateInfo = "";

            if (DetailedState.FAILED == wifiInfo.detailedState) {
                // 连接错误
                stateInfo = context.getString(R.string.txt_wifi_state_failed);

            } else if (DetailedState.OBTAINING_IPADDR == wifiInfo.detailedState) {
                // 获取地址中
                stateInfo = context.getString(R.string.txt_wifi_state_obtaining_ipaddr);

            } else if (DetailedState.CONNECTED == wifiInfo.detailedState) {
                // 连接到接入点
                stateInfo = context.getString(R.string.txt_wifi_state_connected2);

            } else if (DetailedState.CONNECTING == wifiInfo.detailedState) {
                // 正在连接中
                stateInfo = context.getString(R.string.txt_wifi_state_connecting);

            } else if (DetailedState.DISCONNECTING == wifiInfo.detailedState) {
                // 正在断开连接
                stateInfo = context.getString(R.string.txt_wifi_state_disconnecting);

            } else if (DetailedState.DISCONNECTED == wifiInfo.detailedState) {
                stateInfo = context.getString(R.string.txt_wifi_state_disconnected);

            } else if (DetailedState.AUTHENTICATING == wifiInfo.detailedState) {
                stateInfo = context.getString(R.string.txt_wifi_state_authenticating);

            }


            // States not listed above, such as IDLE or SCANNING, leave stateInfo empty and remove
            // the status view.
            if ("".equals(stateInfo)) {
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setText(stateInfo);
            }
        }


        ImageView ivSignal = (ImageView) view.findViewById(R.id.signal);

        // Both icon arrays must match the level count passed to calculateSignalLevel, which is
        // taken from their lengths.
        int[] signal = {R.drawable.ic_wifi_signal_1,
                R.drawable.ic_wifi_signal_2,
                R.drawable.ic_wifi_signal_3,
                R.drawable.ic_wifi_signal_4};

        int[] lockSignal = {R.drawable.ic_wifi_lock_signal_1,
                R.drawable.ic_wifi_lock_signal_2,
                R.drawable.ic_wifi_lock_signal_3,
                R.drawable.ic_wifi_lock_signal_4};

        // 网络信号
        if (wifiInfo.securityType == 0) {
            // calculateSignalLevel maps the reading to 0 through numLevels-1, so the result stays
            // within the array. With 4 levels, a very weak reading gives 0 and a strong one gives
            // 3.
            int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.signalLevel, signal.length);
            ivSignal.setBackgroundDrawable(getResources().getDrawable(signal[signalLevel]));
        } else {
            int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.signalLevel, lockSignal.length);
            ivSignal.setBackgroundDrawable(getResources().getDrawable(lockSignal[signalLevel]));
        }

		this.addView(view);
	}
}
