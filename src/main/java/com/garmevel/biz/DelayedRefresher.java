/*
 * Background thread that, on its first run, copies names from the store's name map into each
 * stored app and then sets a preference flag so later runs skip the work.
 */
package com.garmevel.biz;

import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.AppEntity;

import java.util.Iterator;
import java.util.Map;

final class DelayedRefresher extends Thread {
	final BizManager manager;
	
	DelayedRefresher(BizManager manager){
		super();
		this.manager = manager;
	}
	
	public final void run() {
		// fills in the app names once, after a short delay
		boolean iconInited = this.manager.settings.getBoolean(
						PreferenceKeys.iconNameInitedKey, false);
		// An interrupt only ends the wait early. The flag is written after the loop, so if an
		// exception stops the loop the fill-in is attempted again on a later run.
		if (!iconInited) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
			}
			this.manager.appStore.loadAppNames();
			Map nameMap = this.manager.appStore.getAppNames();
			for (Iterator iter = nameMap.keySet().iterator(); iter.hasNext();) {
				String pname = (String) iter.next();
				AppEntity app = this.manager.appStore.findApp(pname);
				if (app != null) {
					app.appName = (String) nameMap.get(pname);
					this.manager.appStore.updateAppLabel(
							app);
					this.manager.appStore.saveApp(app);
				}
			}
			this.manager.settings.putBoolean(PreferenceKeys.iconNameInitedKey, true);
		}
	}
}
