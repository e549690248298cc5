package com.beldelin.util;

import android.util.Base64;

/**
 * The text form of binary header values.
 */
public class Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
