/*
 * Background thread that queries the settings provider for the mobile_data row and stores the
 * cursor on its MobileDataTracker. Above Jelly Bean it queries the global settings table, and
 * otherwise the secure table. If the query throws, the error is logged and the cursor stays null.
 */
package com.beldelin.dodo.setting;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.beldelin.util.AppContext;
import com.beldelin.log.Logger;

class MobileDataInitThread extends Thread {
	
	final MobileDataTracker owner;
	MobileDataInitThread(MobileDataTracker owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Uri uri;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			uri = Uri.parse("content://settings/global");
		} else {
			 uri = Settings.Secure.CONTENT_URI;
		}		
		 try {
		     ContentResolver cr = AppContext.getContext().getContentResolver();
		     owner.cursor = cr.query(uri, null, "(name=?)",
					 new String[] { "mobile_data" }, null);
			 
		 } catch (Exception e) {
			 Logger.errorWithTrace("MobileDataTracker", "InitThread run: ", e);
		 }		
	}
}
