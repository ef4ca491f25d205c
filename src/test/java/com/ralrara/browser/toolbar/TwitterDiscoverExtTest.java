/*
 * Checks TwitterDiscoverExt against a host built in setUp: an activity, a Controller whose tab
 * shows a page, and a PluginHandle that becomes PluginHandle.instance. Each test sets
 * ConfigConsts.SDK_VERSION through open, builds and opens a fresh extension, then drives its
 * WebViewClient, WebChromeClient, overflow popup and context menu directly. Outcomes are read from
 * started intents, the Analytics log, toasts and the web view shadow. The version decides layout
 * and link handling, so resetVersion restores it after every test, and PageWebView supplies page
 * progress and captures focused-href requests so tests can answer them.
 */
package com.ralrara.browser.toolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ralrara.browser.core.ConfigConsts;
import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.plugin.PluginHandle;
import com.ralrara.browser.toolbar.plugin.PluginUtils;
import com.ralrara.browser.toolbar.twitter.R;
import com.ralrara.browser.utils.SoftwareVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwitterDiscoverExtTest.PageWebView.class)
public class TwitterDiscoverExtTest {
	/**
	 * Also the config URL of every extension built by open, so an expected discover URL is HOME
	 * followed by a host.
	 */
	private static final String HOME = "https://twitter.com/search?q=";
	private Activity activity;
	private Controller controller;

	/** A web view whose page has the given progress and whose focused-href requests are kept. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * Static because one value serves every shadowed web view; setUp resets it to 0, which the
		 * overflow menu shows as Stop, while 100 shows Refresh.
		 */
		static int progress;
		/**
		 * Holds the last Message passed to requestFocusNodeHref; setUp does not reset it, so
		 * replyHref always re-triggers the request before reading it.
		 */
		static Message hrefRequest;

		@Implementation
		protected int getProgress() {
			return progress;
		}

		@Implementation
		protected void requestFocusNodeHref(Message msg) {
			// Keeps the message without replying, so the test chooses which web view the reply
			// claims to come from and which href it carries.
			hrefRequest = msg;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new Controller(activity);
		controller.loadInActiveTab("https://www.example.com/a");
		// The handle is not kept here; open reaches it through PluginHandle.instance.
		new PluginHandle(controller, activity.getResources(), activity.getPackageCodePath());
		PageWebView.progress = 0;
	}

	@After
	public void resetVersion() {
		// SDK_VERSION is a public static shared by all tests and open overwrites it, so it must be
		// put back to the default.
		ConfigConsts.SDK_VERSION = new SoftwareVersion("6.0");
	}

	private TwitterDiscoverExt open(String version) {
		// Set before construction; every call builds a new extension, which also registers itself
		// with MenuExtensionAdapter.
		ConfigConsts.SDK_VERSION = new SoftwareVersion(version);
		TwitterDiscoverExt discover = new TwitterDiscoverExt(controller,
				new ExtensionConfig("twitter", HOME, "TestAgent"), PluginHandle.instance);
		discover.open();
		return discover;
	}

	private Intent started() {
		// Pops the next started intent, or gives null when none is queued, so each call consumes
		// one intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int below(View view) {
		// The anchor id of the BELOW rule, or 0 when the rule is not set.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.BELOW];
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Gives null when nothing was logged under the tag.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void openInflatesTheViewAndPlacesTheWebViewByHostVersion() {
		// At 6.2.0 the header is shown with a bitmap background, and the web view sits in the
		// scroll view below it.
		TwitterDiscoverExt discover = open("6.2.0");
		WebView web = discover.getWebView();
		assertTrue(discover.isOpen());
		assertEquals(View.VISIBLE, discover.headerView.getVisibility());
		assertTrue(discover.headerView.getBackground() instanceof BitmapDrawable);
		assertSame(discover.getScrollView(), web.getParent());
		assertEquals(R.id.header, below(web));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("TestAgent", web.getSettings().getUserAgentString());
		assertNotNull(shadowOf(web).getWebViewClient());
		assertNotNull(shadowOf(web).getWebChromeClient());

		// At 6.5 the header is gone and the web view sits below the action bar; at 6.6.0 it sits
		// below the progress bar instead.
		TwitterDiscoverExt withBar = open("6.5");
		assertEquals(View.GONE, withBar.headerView.getVisibility());
		assertEquals(withBar.actionBar.getId(), below(withBar.getWebView()));
		assertEquals(R.id.progressBar, below(open("6.6.0").getWebView()));
	}

	@Test
	public void loadsTheDiscoverPageForThePageHost() {
		String[][] pages = {{"https://www.example.com/a", "example.com"}, {"http://m.news.org/", "news.org"},
				{"https://mobile.shop.net", "shop.net"}, {"about:blank", "twitter.com"}};
		for (String[] page : pages) {
			controller.loadInActiveTab(page[0]);
			// Each open builds a new extension, which reads the tab's current URL.
			assertEquals(HOME + page[1], shadowOf(open("6.0").getWebView()).getLastLoadedUrl());
		}
	}

	@Test
	public void linksStayOnTheConfigHostAndOtherLinksLeaveByHostVersion() {
		TwitterDiscoverExt discover = open("6.0");
		WebView web = discover.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the config host is not overridden and the extension stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://twitter.com/hashtag/x"));
		assertTrue(discover.isOpen());

		// At 6.0 a link to another host is overridden: the extension closes, an analytics event is
		// logged, and an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK is started.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/story"));
		assertFalse(discover.isOpen());
		assertTrue(lastLog("Analytics").startsWith("PAGE_LOAD_FROM_TWITTER {timestamp="));
		// At 6.0 the event carries no session tag, unlike the 6.6.0 case below.
		assertFalse(lastLog("Analytics").contains("session="));
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/story", intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The version is changed on the extension already built, so it must be read when the link
		// is handled; open adds the closed view back.
		ConfigConsts.SDK_VERSION = new SoftwareVersion("6.6.0");
		discover.open();
		// A non-http scheme leaves even on the config host.
		assertTrue(client.shouldOverrideUrlLoading(web, "ftp://twitter.com/file"));
		assertFalse(discover.isOpen());
		assertTrue(lastLog("Analytics").endsWith("session=" + controller.getSessionTag()));
		assertEquals("ftp://twitter.com/file", started().getDataString());

		// At 7.9.0 an outside link starts no activity and is loaded in the Controller's tab
		// instead.
		ConfigConsts.SDK_VERSION = new SoftwareVersion("7.9.0");
		discover.open();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/next"));
		assertNull(started());
		assertEquals("https://example.org/next", controller.getPageURL());

		discover.open();
		// A mailto link still starts an intent but, unlike an outside page, keeps the extension
		// open.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.org"));
		assertTrue(discover.isOpen());
		assertEquals("mailto:a@example.org", started().getDataString());
	}

	@Test
	public void playLinksStartTheStore() {
		WebView web = open("6.0").getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.app");
		assertEquals("market://details?id=com.example.app", started().getDataString());

		// Empties the intent queue so the next started() returns the store intent and nothing
		// older.
		shadowOf(activity).clearNextStartedActivities();
		// A store web link is turned into a market intent for the same id, flagged
		// FLAG_ACTIVITY_NEW_TASK.
		client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.example.app");
		Intent store = started();
		assertEquals("market://details?id=com.example.app", store.getDataString());
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// An ad link with platform=android opens the store for its app_id and shows the starting
		// toast.
		client.shouldOverrideUrlLoading(web, "https://ads.example.org/c?app_id=com.example.game&label=x&platform=android");
		assertEquals("market://details?id=com.example.game", started().getDataString());
		assertEquals(activity.getString(com.ralrara.browser.toolbar.R.string.starting_google_play_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playLinksWithAnInvalidAppOrPlatformAreNotHandled() {
		PluginUtils utils = new PluginUtils(open("6.0"));
		// Empties the queue so assertNull below covers only these two calls.
		shadowOf(activity).clearNextStartedActivities();
		// The id "app" has no dot, so it fails the two-part package name check; the ad link fails
		// on platform=ios.
		assertFalse(utils.shouldStartGooglePlay("https://play.google.com/store/apps/details?id=app"));
		assertFalse(utils.shouldStartGooglePlay("https://ads.example.org/c?app_id=com.example.game&label=x&platform=ios"));
		assertNull(started());
	}

	@Test
	public void popupsOpenTheirUrlInATabBelow790() {
		TwitterDiscoverExt discover = open("6.0");
		WebView web = discover.getWebView();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Without a result message, no window is created, whatever the dialog and user-gesture
		// flags.
		assertFalse(chrome.onCreateWindow(web, true, true, null));
		assertFalse(chrome.onCreateWindow(web, false, false, null));
		assertTrue(discover.isOpen());
		assertNull(started());

		// The main looper does not run posted messages until it is idled, so hasMessages can see
		// the sent transport.
		Handler host = new Handler(Looper.getMainLooper());
		Message request = host.obtainMessage(1, web.new WebViewTransport());
		// With a message and a user gesture, the extension closes and sends the transport back
		// holding a new popup web view.
		assertTrue(chrome.onCreateWindow(web, false, true, request));
		assertFalse(discover.isOpen());
		assertTrue(host.hasMessages(1));
		WebView popup = ((WebView.WebViewTransport) request.obj).getWebView();
		// Any link loaded in the popup is sent out as an intent rather than shown.
		assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://t.co/popup"));
		assertEquals("https://t.co/popup", started().getDataString());
		// A null message still gives false after the window is created.
		assertFalse(chrome.onCreateWindow(web, false, true, null));

		// At 7.9.0 the call returns false, the extension stays open and no intent is started.
		ConfigConsts.SDK_VERSION = new SoftwareVersion("7.9.0");
		discover.open();
		assertFalse(chrome.onCreateWindow(web, false, true, null));
		assertTrue(discover.isOpen());
		assertNull(started());
	}

	private ViewGroup tapMore(TwitterDiscoverExt discover) {
		((ViewGroup) discover.actionBar).getChildAt(0).performClick();
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Renders each item as its text, then "+" if enabled or "-" if disabled, then a space, for
	 * example "Main+ Back- ".
	 */
	private static String items(ViewGroup menu) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) menu.getChildAt(i);
			items.append(item.getText()).append(item.isEnabled() ? "+ " : "- ");
		}
		return items.toString();
	}

	@Test
	public void overflowMenuOffersThePluginItems() {
		TwitterDiscoverExt discover = open("6.0");
		ViewGroup menu = tapMore(discover);
		// With progress 0 the fourth item is Stop; a fresh page has no history, so Back and
		// Forward are disabled, and Main is enabled because the page is not HOME.
		assertEquals("Main+ Back- Forward- Stop+ Open in New Tab+ ", items(menu));
		String url = discover.getWebView().getUrl();
		// The fifth item, Open in New Tab, closes the extension and sends the current URL out.
		menu.getChildAt(4).performClick();
		assertFalse(discover.isOpen());
		assertEquals(url, started().getDataString());
	}

	@Test
	public void overflowItemsFollowHomeHistoryAndProgress() {
		TwitterDiscoverExt discover = open("6.0");
		WebView web = discover.getWebView();
		shadowOf(web).pushEntryToHistory(HOME + "x");
		// The current entry is now HOME plus one slash, which the menu treats as home, so Main is
		// disabled and Back is enabled.
		shadowOf(web).pushEntryToHistory(HOME + "/");
		PageWebView.progress = 100;
		ViewGroup menu = tapMore(discover);
		assertEquals("Main- Back+ Forward- Refresh+ Open in New Tab+ ", items(menu));
		// Back moves to HOME plus x, so the next menu shows Main and Forward enabled; Refresh is
		// the reload.
		menu.getChildAt(1).performClick();
		menu.getChildAt(3).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		menu = tapMore(discover);
		assertEquals("Main+ Back- Forward+ Refresh+ Open in New Tab+ ", items(menu));
		menu.getChildAt(2).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// A new entry leaves nothing ahead, so Forward is disabled again; HOME plus two slashes no
		// longer counts as home.
		shadowOf(web).pushEntryToHistory(HOME + "//");
		menu = tapMore(discover);
		assertEquals("Main+ Back+ Forward- Refresh+ Open in New Tab+ ", items(menu));
		menu.getChildAt(0).performClick();
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		// At 7.9.0 the popup is empty.
		assertEquals("", items(tapMore(open("7.9.0"))));
	}

	private ContextMenuBuilder longPress(WebView web, int type, String extra) {
		// The extension's open sets itself as the web view's context-menu listener, so
		// showContextMenu reaches its onCreateContextMenu with this hit result.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		web.showContextMenu();
		// The activity window keeps the built menu in mContextMenu, read here by reflection.
		return ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
	}

	@Test
	public void linkContextMenuOpensTheLinkInATab() {
		TwitterDiscoverExt discover = open("6.0");
		WebView web = discover.getWebView();
		ContextMenuBuilder menu = longPress(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/a");
		// For a link the menu header shows the URL, and the open item closes the extension and
		// sends the link out.
		assertEquals("https://example.org/a", ((TextView) menu.getHeaderView()).getText().toString());
		assertTrue(menu.findItem(com.ralrara.browser.toolbar.R.id.open_menu_id).isVisible());
		menu.performIdentifierAction(com.ralrara.browser.toolbar.R.id.open_menu_id, 0);
		assertFalse(discover.isOpen());
		assertEquals("https://example.org/a", started().getDataString());
	}

	private void replyHref(ContextMenuBuilder menu, Object from, String url) {
		// Each call re-runs the menu action to get a new request, since a Message already sent
		// can't be sent again.
		menu.performIdentifierAction(com.ralrara.browser.toolbar.R.id.open_newtab_menu_id, 0);
		Message reply = PageWebView.hrefRequest;
		reply.obj = from;
		// obj names the web view the href is from and "url" carries the href.
		reply.getData().putString("url", url);
		reply.sendToTarget();
		// Runs the reply's target handler now rather than leaving it queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openInNewTabTakesTheFocusedHrefOfThisWebViewOnly() {
		TwitterDiscoverExt discover = open("6.0");
		WebView web = discover.getWebView();
		ContextMenuBuilder menu = longPress(web, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://example.org/i");
		// A reply from another web view, or one with an empty url, is ignored and the extension
		// stays open.
		replyHref(menu, new WebView(activity), "https://example.org/b");
		replyHref(menu, web, "");
		assertTrue(discover.isOpen());
		replyHref(menu, web, "https://example.org/b");
		assertFalse(discover.isOpen());
		assertEquals("https://example.org/b", started().getDataString());
	}

	@Test
	public void noContextMenuForAMissATextFieldOrAnotherView() {
		WebView web = open("6.0").getWebView();
		// An unknown hit or a text field gives an empty menu.
		assertEquals(0, longPress(web, WebView.HitTestResult.UNKNOWN_TYPE, null).size());
		assertEquals(0, longPress(web, WebView.HitTestResult.EDIT_TEXT_TYPE, null).size());
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// A view that is not the extension's web view gets no items either.
		new PluginUtils(open("6.0")).onCreateContextMenu(menu, new View(activity), null);
		assertEquals(0, menu.size());
	}

	@Test
	public void fileChooserReachesTheControllerWebViewChromeClient() {
		final Object[] chosen = new Object[3];
		// Records what arrives at the Controller's web view chrome client, which the extension's
		// client is expected to forward to.
		controller.getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				chosen[0] = uploadMsg;
				chosen[1] = acceptType;
				chosen[2] = capture;
			}
		});
		ValueCallback<Uri> callback = uri -> { };
		WebChromeClient chrome = shadowOf(open("6.0").getWebView()).getWebChromeClient();
		chrome.openFileChooser(callback, "image/*", "camera");
		assertArrayEquals(new Object[] {callback, "image/*", "camera"}, chosen);

		// With no chrome client on the Controller's web view, the forwarded call fails and is
		// logged as an error under the extension's class name.
		controller.getWebView().setWebChromeClient(null);
		chrome.openFileChooser(callback, "image/*", "camera");
		assertTrue(lastLog(TwitterDiscoverExt.class.getName()).startsWith("Reflection failed"));
	}
}
