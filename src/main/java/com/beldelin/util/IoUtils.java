/*
 * Stream helpers: reading a whole InputStream as UTF-8 text and closing resources while ignoring
 * errors.
 */
package com.beldelin.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class IoUtils {

	public static String readAsString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			char[] buffer = new char[128];
			int len = 0;
			try {
				// The stream is left open, so the caller must close it, e.g. with closeQuietly; on
				// IOException the text read so far is returned, and a null stream gives an empty
				// string.
				Reader reader = new InputStreamReader(is, "utf-8");
				while ((len = reader.read(buffer, 0, buffer.length)) != -1) {
					sb.append(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static final void closeQuietly(Closeable closeable) {
		// A null argument is ignored, and an IOException from close is swallowed.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
