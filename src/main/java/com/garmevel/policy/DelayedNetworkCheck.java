/*
 * When run, cancels the wifi-close notification using whatever context NetworkPolicy last stored,
 * read at run time rather than at construction; NetworkPolicy runs it 90 seconds after a
 * qualifying scan.
 */
package com.garmevel.policy;

import com.garmevel.config.GlobalConstants;
import com.garmevel.util.NotificationHelper;

final class DelayedNetworkCheck
  implements Runnable
{
 final NetworkPolicy policy;

 DelayedNetworkCheck(NetworkPolicy networkPolicy)
 {
   this.policy = networkPolicy;
 }

 public final void run()
 {
   NotificationHelper.cancelNotification(policy.context, GlobalConstants.msgTypeWifiClose);
 }
}
