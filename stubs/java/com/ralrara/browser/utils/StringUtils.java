package com.ralrara.browser.utils;

import android.net.Uri;

/**
 * Stand-in for the host browser's SDK: string helpers.
 */
public class StringUtils {
	/** The URL's host, or "" when it has none. */
	public static String getHostName(String url) {
		String host = Uri.parse(url).getHost();
		return host == null ? "" : host;
	}
}
