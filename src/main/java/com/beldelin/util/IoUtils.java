package com.beldelin.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

	/**
	 * A null stream gives "". On a read error the text read so far is returned. The stream is not
	 * closed here.
	 */
	public static String readAsString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			byte[] buffer = new byte[128];
			int len = 0;
			try {
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					String tmp = new String(buffer, 0, len, "utf-8");
					sb.append(tmp);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Null is ignored and close errors are swallowed.
	 */
	public static final void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
