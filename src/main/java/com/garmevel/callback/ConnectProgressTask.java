/*
 * Shows a progress bar and, on a worker thread, checks once a second whether mobile data or wifi
 * is connected. It then hides the bar and passes the result code to the listener.
 */
package com.garmevel.callback;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.garmevel.R;
import com.garmevel.biz.BizManager;

/**
 * A time-consuming task, waits for wifi connected.
 */
public final class ConnectProgressTask extends AsyncTask<Object, Object, Integer> {

	private int timeoutMillis;
	private Activity activity;
	private ResultListener listener;

	public ConnectProgressTask(Activity activity, int timeoutMillis) {
		this.activity = activity;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	protected void onPreExecute() {
		View pv = activity.findViewById(R.id.progress_bar);
		if (pv != null) {
			pv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Integer doInBackground(Object... args) {
		// Becomes 0 once a check sees a connection and stays -1 otherwise. The number of checks is
		// timeoutMillis / 1000 by integer division, so 2500 ms gives two checks and anything under
		// 1000 ms gives none.
		int result = -1;
		BizManager bm = new BizManager(activity);
		
		// polls once per second until the timeout has passed
		for (int i = 0; i < timeoutMillis / 1000; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (bm.getAppStore().isMobileConnected() || bm.getAppStore().isWifiConnected()) {
				result = 0;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		View pv = activity.findViewById(R.id.progress_bar);
		if (pv != null) {
			pv.setVisibility(View.GONE);
		}
		if (listener != null)
			listener.onResult(result);
	}

	@Override
	protected final void onProgressUpdate(Object... args) {
	}

	/**
	 * Must be set before the task finishes, because the listener is read only in onPostExecute.
	 */
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
