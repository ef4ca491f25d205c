package com.ralrara.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host browser's SDK: package name checks and the store launch.
 */
public class PackageUtils {
	/** A Java package name of two parts at least. */
	public static boolean isValidPackageName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)+");
	}

	public static void launchGooglePlayForApp(Context context, String id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
