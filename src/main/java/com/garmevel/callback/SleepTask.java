/*
 * Works as a timer: waits 15 seconds on a worker thread, then reports 0 to the listener on the
 * main thread.
 */
package com.garmevel.callback;

import android.os.AsyncTask;

public final class SleepTask extends AsyncTask<Object, Object, Integer> {
	private int delayMillis = 15 * 1000;
	private ResultListener listener;

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Object... args) {
		int result = 0;
		try {
			// An interrupt ends the wait early, but the reported result is still 0.
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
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
