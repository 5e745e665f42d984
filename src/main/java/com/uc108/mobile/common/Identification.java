package com.uc108.mobile.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Identifiers of the device; an empty string where the device gives none or refuses.
 */
public class Identification {
	private Context mContext;
	private TelephonyManager mTelephonyManager;

	public Identification(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		try {
			return text(mTelephonyManager.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			return text(mTelephonyManager.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getSimSerialNumber() {
		try {
			return text(mTelephonyManager.getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getLine1Number() {
		try {
			return text(mTelephonyManager.getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getAndroidId() {
		return text(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getMacAddess() {
		try {
			WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info == null ? "" : text(info.getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
