package com.ralrara.browser.toolbar;

/**
 * Stand-in for the host browser's SDK: a menu extension's settings.
 */
public class ExtensionConfig {
	private final String name;
	private final String url;
	private final String userAgentString;

	public ExtensionConfig(String name, String url, String userAgentString) {
		this.name = name;
		this.url = url;
		this.userAgentString = userAgentString;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getUserAgentString() {
		return userAgentString;
	}
}
