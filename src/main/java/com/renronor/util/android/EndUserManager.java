/*
 * Gives the app a per-device user serial that stays the same across runs: the first call derives
 * it from telephony and Android identifiers, saves it in the shared preferences, and keeps it in a
 * static field so later calls skip the preferences.
 */
package com.renronor.util.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renronor.data.android.DBParam;

import java.util.UUID;

public class EndUserManager {
	// for singleton
	private static EndUserManager instance = null;

	private EndUserManager() {
	}

	private EndUserManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; contexts passed in later calls are ignored.
	 */
	public static EndUserManager GetInstance(Context context) {
		if (instance == null) {
			instance = new EndUserManager(context);
		}
		return instance;
	}

	private Context context;
	private static volatile String mUserSnStr = null;

	public String getUserSn() {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
			// Once set, the static value is returned without reading the preferences again.
			if (mUserSnStr == null) {
				String usn = settings.getString(DBParam.USER_SN, null);
				if (usn == null || usn.equals("")) {
					usn = getMyUUID(false);
					synchronized (this) {
						settings.edit().putString(DBParam.USER_SN, usn).commit();
					}
				}

				synchronized (this) {
					mUserSnStr = usn;
				}
			}
		}
		return mUserSnStr;
	}

	private String getMyUUID(boolean isRandom) {
		UUID deviceUuid = null;
		if (isRandom) {
			deviceUuid = UUID.randomUUID();
		} else {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null id into the text "null", so hashing still works.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The ANDROID_ID hash forms the high half of the UUID; the device-id and SIM-serial
			// hashes form the low half.
			deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

			if (BuildConfig.DEBUG) {
				LogHelper.d("debug", "uuid=" + deviceUuid.toString());
			}
		}
		return deviceUuid.toString();
	}
}
