package com.ralrara.browser.utils;

import android.util.Log;

import java.util.HashSet;

/**
 * Stand-in for the host browser's SDK: logging. i() logs for enabled tags only, e() always; the
 * parts are joined, and a Throwable given last is logged as the throwable.
 */
public class MLog {
	private static final HashSet<String> enabled = new HashSet<String>();

	public static void enable(String tag) {
		enabled.add(tag);
	}

	public static void i(String tag, Object... parts) {
		if (enabled.contains(tag)) {
			Log.i(tag, join(parts), throwable(parts));
		}
	}

	public static void e(String tag, Object... parts) {
		Log.e(tag, join(parts), throwable(parts));
	}

	private static Throwable throwable(Object[] parts) {
		Object last = parts.length > 0 ? parts[parts.length - 1] : null;
		return last instanceof Throwable ? (Throwable) last : null;
	}

	private static String join(Object[] parts) {
		StringBuilder message = new StringBuilder();
		int count = throwable(parts) == null ? parts.length : parts.length - 1;
		for (int i = 0; i < count; i++) {
			message.append(parts[i]);
		}
		return message.toString();
	}
}
