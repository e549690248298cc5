/*
 * Static helpers that read and write system device settings: mobile network and data, airplane
 * mode, GPS, master sync, screen brightness and timeout, rotation, and ringer or vibrate state.
 * Hidden platform methods on ConnectivityManager, TelephonyManager and PowerManager are reached
 * through reflection. The reflected getter and setter and the probed maximum brightness are cached
 * in static fields. Most methods log failures and return false or the caller's default instead of
 * throwing; setScreenTimeout, isMobileDataConnected and isKeyguardLocked have no such guard.
 */
package com.beldelin.dodo.core;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.log.Logger;
import com.beldelin.util.DeviceInfo;

import java.lang.reflect.Method;

public class DeviceManager {

	private static final String TAG = "DeviceManager";

	/**
	 * Reflective handles, looked up lazily. They stay null while lookup fails, so the lookup is
	 * retried on the next call.
	 */
	private static Method mobileDataGetter;
	private static Method mobileDataSetter;
	/**
	 * -1 means not yet probed and -2 means the probe failed and will not be retried. A positive
	 * value is the cached maximum.
	 */
	private static int maxScreenBrightness = -1;

	private static int cachedValueA = -1;
	private static int cachedValueB = -1;

	/**
	 * Returns true only when the TYPE_MOBILE network info reports CONNECTED. A null manager or
	 * null info gives false.
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Falls back to the general settings screen if the airplane-mode screen cannot be started. It
	 * still returns false then, so true means the specific screen opened. NEW_TASK lets a
	 * non-activity context start it.
	 */
	public static boolean launchAirplaneModeSetting(Context context) {
		boolean isActivityStart;
		try {
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			isActivityStart = true;
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "launchAirplaneModeSetting()", e);
			try {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
			}
			isActivityStart = false;
		}
		return isActivityStart;
	}

	public static boolean isAirplaneModeEnabled(Context context) {
		boolean isEnable;
		try {
			// A missing or unreadable setting is treated as airplane mode off.
			isEnable = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 1;
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "isAirplaneModeEnable()", e);
			isEnable = false;
		}
		return isEnable;
	}

	/**
	 * Asks the hidden getMobileDataEnabled first. If the manager is null, the method is
	 * unavailable or the call throws, it falls back to whether the mobile network is currently
	 * connected. That fallback reflects connection state, not the user's data switch.
	 */
	public static boolean isMobileDataEnabled(Context context,
			ConnectivityManager connectivityManager) {
		if (connectivityManager != null) {
			try {
				Method mobileDataEnabledMethod = getMobileDataEnabledMethod();
				if (mobileDataEnabledMethod != null)
					return (Boolean) mobileDataEnabledMethod
							.invoke(connectivityManager);
			} catch (Exception e) {
				Logger.errorWithTrace(TAG, "isMobileDataEnable()", e);
			}
		}
		Logger.error(TAG, "isMobileDataEnable() failed in reflect");

		return isMobileNetworkConnected(context);
	}

	/**
	 * Returns true only when the reflected setter was found and invoked without an exception.
	 */
	public static boolean setMobileDataEnabled(Context context,
			ConnectivityManager connectivityManager, boolean enabled) {
		if (connectivityManager != null) {
			try {
				Method mobileDataEnabledMethod = setMobileDataEnabledMethod();
				if (mobileDataEnabledMethod != null) {
					mobileDataEnabledMethod.invoke(connectivityManager, enabled);
					return true;
				}
			} catch (Exception e) {
				Logger.errorWithTrace(TAG, "setMobileDataEnable()", e);
			}
		}
		Logger.error(TAG, "setMobileDataEnable() failed");
		return false;
	}

	/**
	 * Obtains the internal telephony object through the hidden getITelephony. It then enables or
	 * disables the "default" APN type, followed by the matching data-connectivity call. Any
	 * missing method or failed call makes it return false.
	 */
	public static boolean setMobileDataEnabledFroyo(Context context,
			boolean isEnabled) {
		try {
			TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> TelephonyManagerClass = TelephonyManager.class;
			Method getITelephonyMethod = TelephonyManagerClass
					.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			Object telephonyMgrObj = getITelephonyMethod.invoke(telephonyMgr);
			Method setDataEnabledMethod;
			Method mobileDataMethod;
			if (isEnabled) {
				mobileDataMethod = telephonyMgrObj.getClass().getDeclaredMethod("enableApnType", String.class);
				setDataEnabledMethod = telephonyMgrObj.getClass().getDeclaredMethod("enableDataConnectivity");
				mobileDataMethod.invoke(telephonyMgrObj, "default");
				setDataEnabledMethod.invoke(telephonyMgrObj);
			} else {
				mobileDataMethod = telephonyMgrObj.getClass().getDeclaredMethod("disableApnType", String.class);
				setDataEnabledMethod = telephonyMgrObj.getClass().getDeclaredMethod("disableDataConnectivity");
				mobileDataMethod.invoke(telephonyMgrObj, "default");
				setDataEnabledMethod.invoke(telephonyMgrObj);
			}
			return true;
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "setMobileDataEnableFroyo", e);
		}
		return false;
	}

	public static boolean isMobileDataConnected(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int dataState = telManager.getDataState();
		if (dataState == TelephonyManager.DATA_CONNECTED
				|| dataState == TelephonyManager.DATA_CONNECTING) {
			return true;
		}
		return false;
	}

	public static boolean launchGpsSetting(Context context) {

		boolean isActivityStart;
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			isActivityStart = true;
		} catch (Exception e) {
			try {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
			}
			Logger.errorWithTrace(TAG, "launchGpsSetting()", e);
			isActivityStart = false;
		}
		return isActivityStart;
	}

	/**
	 * LOCATION_PROVIDERS_ALLOWED holds a comma-separated provider list, so a substring match on
	 * the GPS provider name decides the result. A null value means false.
	 */
	public static boolean isGpsEnabled(Context context) {
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider != null) {
			return provider.contains(LocationManager.GPS_PROVIDER);
		}
		return false;
	}

	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Writes only when the value differs, so a redundant call changes nothing.
	 */
	public static void setMasterSyncAutomatically(boolean enabled) {
		if (ContentResolver.getMasterSyncAutomatically() != enabled) {
			ContentResolver.setMasterSyncAutomatically(enabled);
		}
	}

	public static boolean isMasterSyncAutomatically() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	/**
	 * Uses getMethod, so only the public lookup is tried. The handle is cached after the first
	 * success.
	 */
	public static Method getMobileDataEnabledMethod() {
		if (mobileDataGetter == null) {
			try {
				mobileDataGetter = ConnectivityManager.class
						.getMethod("getMobileDataEnabled");
				mobileDataGetter.setAccessible(true);
			} catch (Exception e) {
				Logger.errorWithTrace(TAG, "methodGetMobileDataEnabled()", e);
			}
		}
		return mobileDataGetter;
	}

	public static Method setMobileDataEnabledMethod() {
		if (mobileDataSetter == null) {
			try {
				mobileDataSetter = ConnectivityManager.class.getMethod("setMobileDataEnabled", Boolean.TYPE);
				mobileDataSetter.setAccessible(true);
			} catch (Exception e) {
				Logger.errorWithTrace(TAG, "methodSetMobileDataEnabled()", e);
			}
		}
		return mobileDataSetter;
	}

	/**
	 * Writes the system setting and notifies observers of its URI. On SDK levels up to JELLY_BEAN
	 * it also applies the value to the window on the UI thread, since setWindowBrightness adds a
	 * view.
	 */
	public static void setScreenBrightness(Context context, int brightness) {
		final ContentResolver cr = context.getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
		cr.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		if (DeviceInfo.getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
			DisplayUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWindowBrightness(context, brightness);
				}
			});
		}
	}

	/**
	 * The caller's default is returned when the setting cannot be read.
	 */
	public static int getScreenBrightness(Context context, int defaultValue) {
		int brightness = defaultValue;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "getScreenBrightness()", e);
		}
		return brightness;
	}

	public static boolean isAutoBrightnessEnabled(Context context) {
		// Mode 1 is the platform's automatic brightness mode. Anything else, including the 0
		// fallback on read failure, counts as manual.
		return getBrightnessMode(context) == 1;
	}

	public static void setBrightnessMode(Context context, int brightnessMode) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);

			// deliver changes to system services
			resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), null);
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "setBrightnessMode()", e);
		}
	}
	
	public static int getBrightnessMode(Context context) {
		int brightnessMode;
		try {
			ContentResolver resolver = context.getContentResolver();
			brightnessMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "getBrightnessMode()", e);
			// Read failures fall back to 0, which makes isAutoBrightnessEnabled return false.
			brightnessMode = 0;
		}
		return brightnessMode;
	}

	public static void setAccelerometerRotation(Context context, boolean enabled) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "setAccelerometerRotation()", e);
		}
	}

	/**
	 * Unlike the other setters, this has no exception handling, so a failed write propagates to
	 * the caller. The value is in milliseconds, as the platform setting expects.
	 */
	public static void setScreenTimeout(Context context, int timeout) {
		ContentResolver resolver = context.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	public static int getScreenTimeout(Context context, int defaultValue) {
		int timeout = defaultValue;
		try {
			ContentResolver resolver = context.getContentResolver();
			timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "getScreenTimeout()", e);
		}
		return timeout;
	}

	/**
	 * Effects depend on the current ringer mode. In normal mode it switches vibration for both
	 * ringer and notifications without changing the mode. In silent mode it moves to vibrate only
	 * when vibrate is true. In vibrate mode it moves to silent only when vibrate is false, so
	 * silent with vibrate false does nothing.
	 */
	public static void setRingerVibrate(Context context, boolean vibrate) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();

		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// set ringer to vibrate or ring
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					vibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
			// set notification to vibrate or ring
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					vibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			if (vibrate) audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			if (!vibrate) audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	/**
	 * True in vibrate mode, or in normal mode when ringer or notification vibration is on. Silent
	 * mode returns false.
	 */
	public static boolean isSilentOrVibrateMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return true;
		} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			int ringerVibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			int notificationVibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			if ((ringerVibrate == AudioManager.VIBRATE_SETTING_ON) || (notificationVibrate == AudioManager.VIBRATE_SETTING_ON)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isHapticFeedbackEnabled(Context context) {
		boolean isEnable;
		try {
			isEnable = Settings.System.getInt(context.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1;
		} catch (Settings.SettingNotFoundException e) {
			Logger.errorWithTrace(TAG, "isHapticFeedbackEnable()", e);
			isEnable = false;
		}
		return isEnable;
	}

	public static boolean isAccelerometerRotationEnabled(Context context) {
		boolean isEnable;
		try {
			isEnable = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Exception e) {
			Logger.errorWithTrace(TAG, "isAccelerometerRotation()", e);
			isEnable = false;
		}
		return isEnable;
	}

	/**
	 * Probes the hidden PowerManager maximum once and caches the outcome. With a probed 255 and
	 * default 100 it returns 255; after a failed probe (-2) or a non-positive result it returns
	 * 100 on every call.
	 */
	public static int getMaxScreenBrightness(Context context, int defaultValue) {
		if (DeviceManager.maxScreenBrightness == -1) {
			try {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				Method method = PowerManager.class.getDeclaredMethod("getMaximumScreenBrightnessSetting");
				method.setAccessible(true);
				DeviceManager.maxScreenBrightness = (Integer) method.invoke(pm);
			} catch (Exception e) {
				Logger.error(TAG, "Can not getMaximumScreenBrightness()");
				DeviceManager.maxScreenBrightness = -2;
			}
		}
		return DeviceManager.maxScreenBrightness > 0 ? DeviceManager.maxScreenBrightness : defaultValue;
	}

	/**
	 * Applies brightness by adding and immediately removing a zero-size TYPE_TOAST view whose
	 * screenBrightness is scaled from 0..255 to 0..1. For example, 255 gives 1.0 and 128 gives
	 * about 0.502. The method is synchronized on the class so these add/remove pairs do not
	 * interleave.
	 */
	static synchronized void setWindowBrightness(Context context, int brightness) {
		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.width = 0;
		wl.height = 0;
		wl.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		wl.type = WindowManager.LayoutParams.TYPE_TOAST;
		View mView = new View(context);
		mWindowManager.addView(mView, wl);
		mWindowManager.removeView(mView);
	}

}
