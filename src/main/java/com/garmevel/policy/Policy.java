package com.garmevel.policy;

import android.content.Context;
import android.content.Intent;

import com.garmevel.biz.BizManager;

public abstract interface Policy
{
  public abstract void handle(Context paramContext, Intent paramIntent, BizManager paramControllerContext);
}
