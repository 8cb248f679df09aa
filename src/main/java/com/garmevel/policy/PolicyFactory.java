package com.garmevel.policy;

import com.garmevel.config.GlobalConstants;

import java.util.HashMap;

public final class PolicyFactory
{
  public static HashMap policies = new HashMap();

  public static Policy getPolicy(String recName)
  {
    if (policies.get(recName) == null)
    {
      Policy policy = null;
      if (GlobalConstants.policyNetwork.equals(recName)) {
        policy = new NetworkPolicy();
      } else if (GlobalConstants.policyProcess.equals(recName)) {
        policy = new ProcessPolicy();
      } else if (GlobalConstants.policyScreen.equals(recName)) {
        policy = new ScreenPolicy();
      } else if (GlobalConstants.policyBaseStation.equals(recName)) {
        policy = new NullPolicy();
      }
      if (policy != null) {
        policies.put(recName, policy);
      }

      return policy;
    }

    return (Policy)policies.get(recName);
  }

  public static void clear() {
    policies.clear();
  }
}
