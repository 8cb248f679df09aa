/*
 * Shows a checking indicator, waits a fixed delay on a worker thread, then runs
 * NetworkChecker.checkNetwork. It hides the indicator and passes that integer result to the
 * listener.
 */
package com.garmevel.callback;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.garmevel.R;
import com.garmevel.util.NetworkChecker;

/**
 * A time-consuming task, make health check of the wifi
 */
public final class HealthCheckTask extends
		AsyncTask<Object, Object, Integer> {

	private Activity activity;
	/**
	 * Static, so every instance shares the same 3000 ms wait.
	 */
	private static int delayMillis = 3000;
	private ResultListener listener;

	public HealthCheckTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The view is used without a null check, so the activity's layout must contain
		// wifiHealthChecking.
		activity.findViewById(R.id.wifiHealthChecking).setVisibility(
				View.VISIBLE);
	}

	@Override
	protected Integer doInBackground(Object... args) {
		int result = 0;
		try {
			// suspend execution for at least the specified number of
			// milliseconds
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
		}
		result = NetworkChecker.checkNetwork();
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		activity.findViewById(R.id.wifiHealthChecking)
				.setVisibility(View.GONE);
		if (listener != null)
			listener.onResult(result);
	}

	@Override
	protected final void onProgressUpdate(Object... args) {
	}

	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
