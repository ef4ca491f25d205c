package com.ralrara.browser.core;

import com.ralrara.browser.utils.SoftwareVersion;

/**
 * Stand-in for the host browser's SDK: the host's version, read from the system property
 * "sdk.version" (default 6.0, the version PluginInfo declares). Not final, so a test can set it.
 */
public class ConfigConsts {
	public static SoftwareVersion SDK_VERSION = new SoftwareVersion(System.getProperty("sdk.version", "6.0"));
}
