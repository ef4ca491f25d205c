package com.ralrara.browser.utils;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the host browser's analytics service: it writes each event to the log (tag "Analytics").
 */
public class AnalyticsProvider {
	private static final AnalyticsProvider provider = new AnalyticsProvider();

	public static AnalyticsProvider getProvider() {
		return provider;
	}

	public void logEvent(String name, Map<String, String> params) {
		Log.i("Analytics", name + " " + params);
	}

	public void logEvent(String name, Map<String, String> params, String sessionTag) {
		Log.i("Analytics", name + " " + params + " session=" + sessionTag);
	}
}
