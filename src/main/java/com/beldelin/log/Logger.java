/*
 * Thin wrapper over android.util.Log that drops messages below a minimum level and can put every
 * message under one global tag, moving the caller's tag into the text. configure sets both the tag
 * and the level; before it runs, the tag is null and minLevel is -1, so everything is logged under
 * the caller's tag. The debug, warn, info and error variants funnel into println with their
 * Android priority.
 */
package com.beldelin.log;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shortcut for writing log messages
 */
public class Logger {
	private static int minLevel = -1;
	private static String tag = null;

	public static int println(int level, String tag, String msg) {
		// Empty or null messages are dropped too, returning 0 as when the level is filtered.
		if (level < minLevel || TextUtils.isEmpty(msg)) {
			return 0;
		}

		// With global tag dodo: tag Net and msg up log as [Net]up under dodo; an empty tag logs up
		// under dodo; a tag equal to dodo, or no global tag, logs unchanged.
		if (!TextUtils.isEmpty(Logger.tag) && !Logger.tag.equals(tag)) {
			if(TextUtils.isEmpty(tag) && (!TextUtils.isEmpty(Logger.tag))) {
				return android.util.Log.println(level, Logger.tag, msg);
			} else {
				return android.util.Log.println(level, Logger.tag, String
						.format("[%s]%s", tag, msg));
			}
		} else {
			return android.util.Log.println(level, tag, msg);
		}
	}

	public static int debug(String tag, String msg) {
		return println(android.util.Log.DEBUG, tag, msg);
	}

	public static int debugFormat(String tag, String msg, Object... args) {
		return debug(tag, String.format(msg, args));
	}

	public static int debugArgs(String msg, Object... args) {
		// The empty tag makes println fall back to the global tag.
		return debug("", String.format(msg, args));
	}

	public static int error(String tag, String msg) {
		return println(android.util.Log.ERROR, tag, msg);
	}

	public static int errorWithTrace(String tag, String msg, Throwable throwable) {
		// String.valueOf turns a null msg into the text null; a null throwable adds an empty trace
		// after the newline.
		return error(tag, new StringBuilder(String.valueOf(msg)).append('\n')
				.append(stackTraceToString(throwable)).toString());
	}

	public static int errorFormat(String tag, String msg, Object... args) {
		return error(tag, String.format(msg, args));
	}

	public static int warn(String tag, String msg) {
		return println(android.util.Log.WARN, tag, msg);
	}

	public static int info(String tag, String msg) {
		return println(android.util.Log.INFO, tag, msg);
	}

	public static String stackTraceToString(Throwable throwable) {
		if (throwable == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	public static void configure(String tag, boolean debug) {
		Logger.tag = tag;
		// Android priorities are small positive ints, so -1 lets all through and Integer.MAX_VALUE
		// silences all.
		minLevel = debug ? -1 : Integer.MAX_VALUE;
	}
}
