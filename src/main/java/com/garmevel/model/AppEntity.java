package com.garmevel.model;

public final class AppEntity {
	public String packageName;
	public String appName;
	public int openType = -1;
	public int closeTiming = -1;
	public int runBackgroundType = -1;
	public int useCount = -1;
	public int setupType = -1;
	public int enabled = -1;
	public int startupType = -1;
	public String desc;
	public boolean visible = true;
	public boolean running = false;

	@Override
	public final String toString() {
		return "AppEntity [packageName=" + packageName + ", appName=" + appName
				+ ", openType=" + openType + ", closeTiming=" + closeTiming
				+ ", runBackgroudType=" + runBackgroundType + ", useCount="
				+ useCount + ", setupType=" + setupType + ", enabled="
				+ enabled + ", desc=" + desc + "]";
	}
}
