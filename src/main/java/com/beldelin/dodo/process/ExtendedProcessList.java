/*
 * Process list variant with a longer whitelist. It adds mail, voicemail, alarm clock and map
 * packages to the three core system names and is cached behind a weak reference like the other
 * variants.
 */
package com.beldelin.dodo.process;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ExtendedProcessList extends AppProcessList {
	
	private final String[] whitelist;
	private static WeakReference instance;
	
	private ExtendedProcessList(Context context) {
		super(context);
		String[] defaultProcesses = {
			"system",
			"com.android.phone",
			"android.process.acore",
			"com.htc.android.mail",
			"com.motorola.android.vvm",
			"com.android.alarmclock",
			
			//谷歌邮箱，地图，原生邮箱
			"com.google.android.gm",
			"com.google.android.apps.maps",
			"com.android.email"
		};
		whitelist = defaultProcesses;		
	}

	/**
	 * A new instance is built only when none exists or the earlier one has been collected, so the
	 * context from that building call is the one kept.
	 */
	public static ExtendedProcessList getInstance(Context context) {
		if(instance == null || instance.get() == null) {
			ExtendedProcessList extendedList = new ExtendedProcessList(context);
			instance = new WeakReference(extendedList);
		}
		return (ExtendedProcessList)instance.get();
	}
}
