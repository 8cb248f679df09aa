package com.garmevel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;

import java.util.Arrays;

/**
 * 把广播交给网络或屏幕策略，收到停止广播时停止服务
 */
final class ServiceReceiver extends BroadcastReceiver {

	final DandelionService service;

	ServiceReceiver(DandelionService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BroadcastActions.stopService.equals(action)) {
			service.stopSelf();
		} else if (Arrays.asList(DandelionService.screenActions).contains(action)) {
			service.handle(GlobalConstants.policyScreen, intent);
		} else {
			service.handle(GlobalConstants.policyNetwork, intent);
		}
	}
}
