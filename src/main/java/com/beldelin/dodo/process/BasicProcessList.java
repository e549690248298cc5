/*
 * Cached process list variant whose whitelist holds three core system process names. One instance
 * is kept behind a weak reference, and getInstance builds a new one after the old one is
 * collected.
 */
package com.beldelin.dodo.process;

import android.content.Context;

import java.lang.ref.WeakReference;

public class BasicProcessList extends AppProcessList {
	
	private final String[] whitelist;
	private static WeakReference instance;
	
	private BasicProcessList(Context context) {
		super(context);
		String[] defaultProcesses = {
			"system",
			"com.android.phone",
			"android.process.acore"
		};
		whitelist = defaultProcesses;		
	}

	public static BasicProcessList getInstance(Context context) {
		// Reading the reference once into a local means the returned instance is strongly held
		// from the check to the return.
		BasicProcessList basicList = instance == null ? null : (BasicProcessList)instance.get();
		if(basicList == null) {
			basicList = new BasicProcessList(context);
			instance = new WeakReference(basicList);
		}
		return basicList;
	}
}
