package com.garmevel.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
	/** 是否为更新页面 */
	protected boolean isUpdateActivity = false;
}
