package com.beldelin.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and its telephony; the ids are never null.
 */
public class DeviceInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** ConnectivityManager's mobile data getter and setter exist from API level 9. */
	public static boolean supportsMobileDataApi() {
		return getSdkVersion() >= 9;
	}

	/** The APPLICATION_DETAILS_SETTINGS screen exists from API level 9. */
	public static boolean supportsAppDetailsSettings() {
		return getSdkVersion() >= 9;
	}

	/** API level 8 takes the package as "pkg"; older levels as "com.android.settings.ApplicationPkgName". */
	public static boolean usesPkgExtra() {
		return getSdkVersion() == 8;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceId(Context context) {
		try {
			String id = telephony(context).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	public static String getSimSerialNumber(Context context) {
		try {
			String serial = telephony(context).getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkOperatorName(Context context) {
		try {
			String name = telephony(context).getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
