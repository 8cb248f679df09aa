/*
 * Turns each signal-strength update into a dBm value and stores it in the signalDbm field of the
 * DandelionApplication, where other code can read the latest reading. The telephony manager is
 * looked up once in the constructor, and the phone type is checked on every update to pick the
 * conversion. The cell-location and data-connection callbacks only pass through to the base class.
 */
package com.garmevel.listener;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.garmevel.DandelionApplication;
import com.garmevel.util.Logger;

public final class SignalStrengthListener extends PhoneStateListener {

	private TelephonyManager telephonyManager;
	private Context context;

	public SignalStrengthListener(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public final void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
	}

	public final void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
	}

	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);

		int dbm = 0;
		int phoneType = telephonyManager.getPhoneType();
		if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) { // cdma
			dbm = signalStrength.getCdmaDbm();
		} else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) { // gsm
			dbm = signalStrength.getGsmSignalStrength();
			// GSM reports an ASU from 0 to 31 and converts as 2 × ASU − 113, so ASU 15 gives −83
			// dBm; the unknown value 99 maps to −120.
			dbm = dbm == 99 ? -120 : dbm * 2 - 113; // -> dbm, 99 unknown
		} else {
			Logger.debug("Unkown phone type");
			// Any other phone type gets the same −120 floor as an unknown GSM reading.
			dbm = -120;
		}
		
		((DandelionApplication) context.getApplicationContext()).signalDbm = dbm;
	}

}
