package com.garmevel.service;

import android.content.Intent;

import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 定时检查运行中的应用：新出现的为procNewApp，消失的为procFinishApp
 */
final class RunningAppsWatcher implements Runnable {

	final DandelionService service;

	private Set<String> lastApps;

	RunningAppsWatcher(DandelionService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Set<String> apps = new HashSet<String>(service.bizManager.getAppMap().keySet());
		if (lastApps != null) {
			for (Iterator<String> it = apps.iterator(); it.hasNext();) {
				String pkg = it.next();
				if (!lastApps.remove(pkg)) {
					notifyPolicy(BroadcastActions.procNewApp, pkg);
				}
			}
			for (Iterator<String> it = lastApps.iterator(); it.hasNext();) {
				notifyPolicy(BroadcastActions.procFinishApp, it.next());
			}
		}
		lastApps = apps;
		service.handler.postDelayed(this, DandelionService.watchIntervalMs);
	}

	private void notifyPolicy(String action, String pkg) {
		Intent intent = new Intent(action);
		intent.putExtra("package_name", pkg);
		service.handle(GlobalConstants.policyProcess, intent);
	}
}
