/*
 * Creates one Policy per known name on first request and caches it in a static map, so later
 * lookups return the same instance and its fields persist between broadcasts. An unknown name
 * returns null and is never cached, so every request for it returns null again. clear drops every
 * instance, so the next lookups build fresh ones.
 */
package com.garmevel.policy;

import com.garmevel.config.GlobalConstants;

import java.util.HashMap;

public final class PolicyFactory
{
  public static HashMap policies = new HashMap();

  public static Policy getPolicy(String name)
  {
    // Only non-null policies are stored, so a null here always means the name has not been built
    // yet.
    if (policies.get(name) == null)
    {
      Policy policy = null;
      if (GlobalConstants.policyNetwork.equals(name)) {
        policy = new NetworkPolicy();
      } else if (GlobalConstants.policyProcess.equals(name)) {
        policy = new ProcessPolicy();
      } else if (GlobalConstants.policyScreen.equals(name)) {
        policy = new ScreenPolicy();
      } else if (GlobalConstants.policyBaseStation.equals(name)) {
        policy = new NullPolicy();
      }
      if (policy != null) {
        policies.put(name, policy);
      }

      return policy;
    }

    return (Policy)policies.get(name);
  }

  public static void clear() {
    policies.clear();
  }
}
