package com.ralrara.browser.toolbar;

import java.util.ArrayList;

/**
 * Stand-in for the host browser's SDK: the list of menu extensions.
 */
public class MenuExtensionAdapter {
	private static final MenuExtensionAdapter instance = new MenuExtensionAdapter();
	private final ArrayList<WebMenuExtension> extensions = new ArrayList<WebMenuExtension>();

	public static MenuExtensionAdapter getInstance() {
		return instance;
	}

	void add(WebMenuExtension extension) {
		extensions.add(extension);
	}

	public void closeAll() {
		for (WebMenuExtension extension : extensions) {
			extension.close();
		}
	}
}
