package com.ralrara.browser.toolbar;

import com.ralrara.browser.R;

/**
 * Stand-in for the host browser's SDK: the host's menu resources, as aapt numbers them.
 */
public class ResourceMappings {
	public static class menu {
		public static final int webviewcontextmenu = R.menu.webviewcontextmenu;
	}

	public static class id {
		public static final int ANCHOR_MENU = R.id.ANCHOR_MENU;
		public static final int open_menu_id = R.id.open_menu_id;
		public static final int open_newtab_menu_id = R.id.open_newtab_menu_id;
	}
}
