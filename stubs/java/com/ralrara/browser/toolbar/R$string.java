package com.ralrara.browser.toolbar;

/**
 * Stand-in for the host browser's SDK: the host's string resources, as aapt numbers them.
 */
public class R$string {
	public static final int starting_google_play_toast = com.ralrara.browser.R.string.starting_google_play_toast;
}
