package com.beldelin.util;

import android.text.Html;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers: joining, markup for RemoteViews text, and the request token's encryption.
 */
public class StringUtil {

	/** The DES key the backend decrypts request tokens with. */
	private static final byte[] TOKEN_KEY = { 'b', 'e', 'l', 'd', 'e', 'l', 'i', 'n' };

	public static String join(char separator, List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	/** Turns a string resource's markup into styled text. */
	public static CharSequence format(String text) {
		return Html.fromHtml(text);
	}

	/** DES (ECB, PKCS5) of the UTF-8 text, as lower-case hex. */
	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TOKEN_KEY, "DES"));
		byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : out)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
