/*
 * Contract for broadcast handlers: each call gets the context, the intent to act on and the
 * BizManager to act through.
 */
package com.garmevel.policy;

import android.content.Context;
import android.content.Intent;

import com.garmevel.biz.BizManager;

public interface Policy
{
  public void handle(Context context, Intent intent, BizManager controller);
}
