/*
 * Process list variant with the same three-name whitelist as the basic list. A single instance is
 * held through a weak reference, and getInstance rebuilds it when the reference is missing or
 * cleared.
 */
package com.beldelin.dodo.process;

import android.content.Context;

import java.lang.ref.WeakReference;

public class CommonProcessList extends AppProcessList {

	private final String[] whitelist;
	private static WeakReference instance;
	
	private CommonProcessList(Context context) {
		super(context);
		String[] defaultProcesses = {
			"system",
			"com.android.phone",
			"android.process.acore"
		};
		whitelist = defaultProcesses;		
	}

	/**
	 * The context argument is used only when a new instance is built. Otherwise the instance keeps
	 * the context from the call that created it.
	 */
	public static CommonProcessList getInstance(Context context) {
		if(instance == null || instance.get() == null) {
			CommonProcessList commonList = new CommonProcessList(context);
			instance = new WeakReference(commonList);
		}
		return (CommonProcessList)instance.get();
	}



}
