/*
 * Holds the SDK and plugin version strings as constants.
 */
package com.ralrara.browser.toolbar.plugin;

public class PluginInfo {
    public final static String SDK_VERSION = "6.0";

    public final static String PLUGIN_VERSION = "1.0";
}
