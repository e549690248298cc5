/*
 * Static Android helpers: opening an app's system settings page, reading version name, version
 * code, icon and manifest meta-data through PackageManager, building and caching a device UUID in
 * the default SharedPreferences, and opening market or web links. The lookup helpers catch
 * NameNotFoundException and return a fallback, an empty string, 0 or null, instead of throwing.
 * openUrlPreferMarket reports failure as false, and openMarket just builds a market URL for it.
 */
package com.beldelin.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AppUtils {

	@SuppressWarnings("deprecation")
	public static void openAppSettings(Context context, String pkgname) {
		Intent intent = new Intent();
		// Three intent shapes chosen by DeviceInfo checks: the standard details action with a
		// package URI, or an explicit InstalledAppDetails component with the package name in the
		// extra pkg or in com.android.settings.ApplicationPkgName.
		if (DeviceInfo.supportsAppDetailsSettings()) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", pkgname, null);
			intent.setData(uri);
		} else if (DeviceInfo.usesPkgExtra()) {
			intent.setAction(Intent.ACTION_VIEW);
			intent
					.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");
			intent.putExtra("pkg", pkgname);
		} else {
			intent.setAction(Intent.ACTION_VIEW);
			intent
					.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					pkgname);
		}
		// Only ActivityNotFoundException is caught; other exceptions from startActivity reach the
		// caller.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getAppVersionName(Context context) {
		return getVersionName(context, context.getPackageName());
	}

	public static int getAppVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	@SuppressWarnings("deprecation")
	public static Drawable getAppIcon(Context ctx, String pkgname) {
		Drawable icon = null;
		PackageManager pm = ctx.getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept; a missing
			// package leaves icon null.
			ApplicationInfo appInfo = pm.getApplicationInfo(pkgname,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			icon = appInfo.loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}

	public static String getDeviceUuid(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// An empty value means nothing is cached yet; once stored, the same UUID returns on every
		// later call without reading device ids.
		String uuid = sp.getString("uuid","");
		if (TextUtils.isEmpty(uuid)) {
			String tmDevice = DeviceInfo.getDeviceId(ctx);
			String tmSerial = DeviceInfo.getSimSerialNumber(ctx);
			String androidId = Settings.Secure.getString(ctx.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the sign-extended Android ID hash; the low 64 put the
			// device-id hash in the top 32 bits and the serial hash in the bottom 32. The
			// 0xffffffffL mask keeps a negative serial hash such as -1 from sign-extending to all
			// ones and overwriting the device-id half.
			UUID deviceUuid = new UUID(androidId.hashCode(), 
					((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uuid = deviceUuid.toString();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uuid", uuid);
			// apply writes asynchronously and exists from API level 9; older levels use the
			// synchronous commit.
			if (Build.VERSION.SDK_INT >= 9) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
		return uuid;
	}
	
	public static String getVersionName(Context context, String pkg) {
		String versionName = "";
		try {
			PackageInfo pInfo = null;
			PackageManager pm = context.getPackageManager();
			pInfo = pm.getPackageInfo(pkg, 0);
			if(pInfo != null){
				versionName = pInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context, String pkg) {
		int versionCode = 0;
		try {
			PackageInfo pInfo = null;
			PackageManager pm = context.getPackageManager();
			pInfo = pm.getPackageInfo(pkg, 0);
			if (pInfo != null) {
				versionCode = pInfo.versionCode;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获取包＃AndroidManifest.xml中meta-data中String的值
	 * @param metaKey AndroidManifest.xml中meta-data中String的key
	 */
	public static String getMetaData(Context ctx, String metaKey) {
		String metaData = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// bundle.get returns any type, so a numeric meta-data value 123 comes back as the text
			// 123; a missing key or bundle gives an empty string.
			if (bundle != null && bundle.get(metaKey) != null) {
				metaData = bundle.get(metaKey).toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return metaData;
	}
	
	public static boolean openMarket(Context context, String pkg) {
		String url = "market://details?id=" + pkg;
		return openUrlPreferMarket(context, url);
	}
	
	public static boolean openUrlPreferMarket(Context context, String url) {
		boolean isOpened = false;
		// Returns false for a null context, an empty url, or any exception, including no activity
		// able to handle the link.
		if (context != null && !TextUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// NEW_TASK lets startActivity work from a non-Activity context such as the
				// Application.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PackageManager pm = context.getPackageManager();

				// If the com.android.vending package is among the handlers, the intent is pinned
				// to it; otherwise the system picks a handler, e.g. a browser for an http link.
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				if (list != null && list.size() > 0) {
					for (ResolveInfo ri : list) {
						String packageName = ri.activityInfo.packageName;
						if ("com.android.vending".equals(packageName)) {
							intent.setPackage(packageName);
							break;
						}
					}
				}
				context.startActivity(intent);
				isOpened = true;
			} catch (Exception e) {
				// no browser or no market
			}
		}
		return isOpened;
	}
	
}
