package com.garmevel.model;

public final class BaseStationEntity {
	public int cellId;
	public String mcc;
	public String mnc;
	public int lac;
	public String radioType;
	public int signalStrength;

	@Override
	public final String toString() {
		return "BaseStationEntity [cellId=" + cellId + ", mcc=" + mcc + ", mnc=" + mnc
				+ ", lac=" + lac + ", radioType=" + radioType + ", signalStrength=" + signalStrength
				+ "]";
	}
}
