package com.garmevel.service;

import android.content.Context;

import com.garmevel.R;
import com.garmevel.callback.HttpTask;
import com.garmevel.util.AppUtils;

import java.net.URLEncoder;

/**
 * 用户反馈，提交到反馈服务器
 */
public final class FeedbackService {
	private final Context context;
	private final Submitter submitter = new Submitter();

	public FeedbackService(Context context) {
		this.context = context;
	}

	public final Submitter getSubmitter() {
		return submitter;
	}

	public final class Submitter {
		public final void submit(String content, String contact, String from) {
			String body = "content=" + URLEncoder.encode(content) + "&contact=" + URLEncoder.encode(contact)
					+ "&from=" + URLEncoder.encode(from) + "&appVersion=" + AppUtils.getVersionName(context);
			new HttpTask(context.getString(R.string.dandelion_host) + context.getString(R.string.url_feedback), body,
					"post").execute();
		}
	}
}
