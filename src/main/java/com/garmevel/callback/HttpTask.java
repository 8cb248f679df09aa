/*
 * Sends one GET or POST request through HttpUtil on a worker thread and passes the response text
 * to the listener on the main thread.
 */
package com.garmevel.callback;

import android.os.AsyncTask;

import com.garmevel.util.HttpUtil;

public final class HttpTask extends AsyncTask<Object, Object, String> {
	private String url;
	private String body;
	private String method;
	private int delayMillis;
	private ResultListener listener;

	public HttpTask(String url, String body, String method) {
		this.url = url;
		this.method = method;
		this.delayMillis = 0;
		this.body = body;
	}

	@Override
	protected String doInBackground(Object... args) {
		if (delayMillis != 0) {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String result = "";
		// The method is matched without regard to case, so "post" works. Any other method returns
		// an empty result without a request, and a null method throws NullPointerException.
		if ("GET".equals(method.toUpperCase())) {
			result = HttpUtil.sendGet(url);
		} else if ("POST".equals(method.toUpperCase())) {
			result = HttpUtil.postUrl(url, body);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null)
			listener.onResult(result);
	}

	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
