package com.garmevel.model;

public final class ProcessEntity {
	public String packageName;
	public int runStatus;
	public int importance;

	@Override
	public final String toString() {
		return "ProcEntity [packageName=" + packageName + ", runStatus="
				+ runStatus + ", importance=" + importance + "]";
	}
}
