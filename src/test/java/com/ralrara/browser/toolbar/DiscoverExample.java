/*
 * Runs the discover extension once under Robolectric and prints what happened instead of asserting
 * anything. It builds an activity and a Controller, loads the page in the active tab, then creates
 * the PluginHandle that the extension is given through PluginHandle.instance. After opening the
 * extension, it prints the URL its web view last loaded and each overflow item with its enabled
 * state.
 */
package com.ralrara.browser.toolbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.actionbar.ExpandedMenuItem;
import com.ralrara.browser.toolbar.actionbar.HeaderMenuItem;
import com.ralrara.browser.toolbar.plugin.PluginHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, and no more: a browser window whose tab shows the page given by the system
 * property "page", the plug-in loaded on it, and its discover extension opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Controller controller = new Controller(activity);
		controller.loadInActiveTab(System.getProperty("page", "https://www.example.com/"));
		PluginHandle plugin = new PluginHandle(controller, activity.getResources(), activity.getPackageCodePath());
		// PluginHandle.instance is the handle built on the line above, because the constructor
		// sets it, as PluginHandleTest checks; so the plug-in must be created first.
		TwitterDiscoverExt discover = new TwitterDiscoverExt(controller,
				new ExtensionConfig("twitter", "https://twitter.com/search?q=", "Mozilla/5.0 (Linux; Android 15)"),
				PluginHandle.instance);
		discover.open();
		System.out.println("discover loaded: " + shadowOf(discover.getWebView()).getLastLoadedUrl());
		// The first child of the action bar is the HeaderMenuItem that WebMenuExtension.init adds;
		// if the extension reports its action bar disabled, actionBar stays null and this line
		// throws.
		HeaderMenuItem more = (HeaderMenuItem) ((ViewGroup) discover.actionBar).getChildAt(0);
		for (ExpandedMenuItem item : discover.getOverflowMenuItems(more)) {
			System.out.println("overflow item: " + item.getText() + (item.isEnabled() ? " (enabled)" : " (disabled)"));
		}
		// Clears PluginHandle.instance, as PluginHandleTest shows.
		plugin.onActivityDestroy();
	}
}
