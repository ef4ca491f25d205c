/*
 * Checks PluginHandle's layout cache by counting getLayout calls on a Resources wrapper.
 * Constructing a handle reads one layout ahead and makes the handle PluginHandle.instance. The
 * first request for that layout gets the cached parser and later ones read again.
 * onActivityDestroy clears the instance and the cache, so reads go straight to the resources.
 */
package com.ralrara.browser.toolbar.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.twitter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginHandleTest {
	/**
	 * A fresh count for each test instance; it rises by one on each call to the wrapper's
	 * getLayout.
	 */
	private int layoutReads;

	@Test
	public void preloadedLayoutIsHandedOutOnceThenReadAgainUntilDestroy() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resources base = activity.getResources();
		// Shares the activity's assets, metrics and configuration, so the layouts resolve as
		// usual; only reads are counted.
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public XmlResourceParser getLayout(int id) {
				layoutReads++;
				return super.getLayout(id);
			}
		};
		PluginHandle plugin = new PluginHandle(new Controller(activity), resources, activity.getPackageCodePath());
		assertSame(plugin, PluginHandle.instance);
		// The constructor preloads one layout: one read.
		assertEquals(1, layoutReads);

		XmlResourceParser cached = plugin.getLayout(R.layout.menubar_discover_view);
		assertEquals(1, layoutReads);
		// The cache is used once: the second request reads again (count 2) and gives a different
		// parser.
		XmlResourceParser read = plugin.getLayout(R.layout.menubar_discover_view);
		assertEquals(2, layoutReads);
		assertNotSame(cached, read);

		// A second handle preloads again (count 3); after destroy the request reads instead of
		// using the cache, giving 4.
		PluginHandle destroyed = new PluginHandle(new Controller(activity), resources, activity.getPackageCodePath());
		destroyed.onActivityDestroy();
		assertNull(PluginHandle.instance);
		destroyed.getLayout(R.layout.menubar_discover_view);
		assertEquals(4, layoutReads);
	}
}
