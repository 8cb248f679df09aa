/*
 * Policy whose handle ignores every broadcast; PolicyFactory returns it for the base-station
 * policy name.
 */
package com.garmevel.policy;

import android.content.Context;
import android.content.Intent;

import com.garmevel.biz.BizManager;

public final class NullPolicy implements Policy
{
  public final void handle(Context context, Intent intent, BizManager controller)
  {
  }
}
