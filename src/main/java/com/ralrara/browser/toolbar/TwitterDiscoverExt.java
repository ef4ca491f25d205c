/*
 * Shows a discovery page for the host of the browser's current page inside a web view embedded in
 * the toolbar extension panel. init finds the header in the inflated view, initializeWebView
 * places the web view under a top bar chosen by host SDK version and installs link, popup and
 * file-upload handling, and load builds the page URL from the configured base URL plus the current
 * host. For context menus, overflow items, popups and opening links, host SDK versions below 7.9.0
 * get the PluginUtils fallbacks, while newer hosts are left to the superclass or the controller.
 */
package com.ralrara.browser.toolbar;

import android.net.Uri;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrara.browser.core.ConfigConsts;
import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.actionbar.ExpandedMenuItem;
import com.ralrara.browser.toolbar.actionbar.HeaderMenuItem;
import com.ralrara.browser.toolbar.plugin.Plugin;
import com.ralrara.browser.toolbar.plugin.PluginUtils;
import com.ralrara.browser.toolbar.twitter.R;
import com.ralrara.browser.utils.AnalyticsProvider;
import com.ralrara.browser.utils.MLog;
import com.ralrara.browser.utils.SoftwareVersion;
import com.ralrara.browser.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class TwitterDiscoverExt extends WebMenuExtension {
	private static final String TAG = TwitterDiscoverExt.class.getName();

	/**
	 * Header bar from the inflated layout; it is made visible and used as the web view's anchor
	 * only on SDK versions not greater than 6.2.0.
	 */
	protected LinearLayout headerView;
	/**
	 * Supplies the overflow menu, context menu, popup handling, store links and intent-based link
	 * opening used on older host SDKs.
	 */
	private PluginUtils pluginUtils;

	public TwitterDiscoverExt(Controller controller,
			ExtensionConfig extensionConfig, Plugin plugin) {
		super(controller, extensionConfig, plugin);
		pluginUtils = new PluginUtils(this);
		MLog.enable(TAG);
	}


	@Override
	protected void init(){
		super.init();
		headerView = view.findViewById(R.id.header);
		// The drawable comes from the plugin's own resources, since R here is the plugin's
		// resource class.
		headerView.setBackgroundDrawable(plugin.resources.getDrawable(R.drawable.discover_header));
	}

	protected boolean isActionbarEnabled(){
		return true;
	}

	protected void addHeaderMenuItems(){

	}




	int getBubbleViewId() {
		return R.id.anim_container;
	}

	int getGeoPermissionsId() {
		return 0;
	}

	int getParentViewId() {
		return R.layout.menubar_discover_view;
	}

	int getProgressBarId() {
		return R.id.progressBar;
	}

	int getScrollViewId() {
		return R.id.scroll_container;
	}

	protected void initializeWebView(WebView webView) {
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Picks the view to stack the web view under. The progress bar is the default; above 6.2.0
		// and below 6.6.0 with an action bar, the action bar is used; otherwise the header is
		// shown and used. For example 6.4.0 with an action bar anchors to it, while 6.6.0 keeps
		// the progress bar.
		int topViewId = getProgressBar().getId();
		if(ConfigConsts.SDK_VERSION.isGreaterThan(new SoftwareVersion("6.2.0"))){
		    if(actionBar != null){
		        if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("6.6.0"))){
		            topViewId = actionBar.getId();
		        }
		    }
		}else{
			headerView.setVisibility(View.VISIBLE);
			topViewId = headerView.getId();
		}

		params.addRule(RelativeLayout.BELOW, topViewId);

		((ViewGroup)getScrollView()).addView(webView, params);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// The user agent string comes from the extension config, so the loaded site sees that
		// value instead of the web view default.
		webView.getSettings().setUserAgentString(extensionConfig.getUserAgentString());


		webView.setWebViewClient(new WebviewClientImpl(
				getProgressBar()) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Three routes: store, mailto and tel links go to the superclass; links marked for
				// tabs or any non-http scheme close the panel and open in the browser; the rest go
				// to the superclass. shouldStartGooglePlay is tested first and may already have
				// launched the store as a side effect.
				boolean handleInWebView = true;
				String lurl = url.toLowerCase();
				if(pluginUtils.shouldStartGooglePlay(url) || url.startsWith("mailto:") || url.startsWith("tel:")){
						handleInWebView = super.shouldOverrideUrlLoading(webView, url);
				}else if(shouldOpenInTab(url) ||  !(lurl.startsWith("http") || lurl.startsWith("https")) ){
					// Everything else should open in new tab
					MLog.i(TAG, "Page about to load: ", url);
					// Example: a config named discover logs the event PAGE_LOAD_FROM_DISCOVER with
					// the current time in milliseconds.
					String eventName = "PAGE_LOAD_FROM_" + extensionConfig.getName().toUpperCase();
					HashMap<String, String> params = new HashMap<String, String>();
	                params.put("timestamp", String.valueOf(System.currentTimeMillis()));
	                MLog.i(TAG,"Override, Page loading in new tab: ",url);
	                // The panel is closed before the URL is handed on.
	                close();
	                // The session-tagged logEvent overload is used only from SDK 6.6.0 on.
	                if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("6.6.0"))){
	                	AnalyticsProvider.getProvider().logEvent(eventName, params);
	                }else{
		                AnalyticsProvider.getProvider().logEvent(eventName, params, controller.getSessionTag());
	                }
	                // Below 7.9.0 the URL leaves through a VIEW intent; newer hosts load it in
	                // their active tab directly.
	                if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("7.9.0"))){
	                	pluginUtils.loadUrlInTab(url);
	                }else{
	                    controller.loadInActiveTab(url);
	                }
				}else{
					handleInWebView = super.shouldOverrideUrlLoading(view, url);
				}

				return handleInWebView;
		    }
		});

		webView.setWebChromeClient(new WebChromeClientImpl(
				getProgressBar()) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,  String acceptType, String capture){
				// Forwards the upload request to the chrome client of the controller's main web
				// view, so the host's file chooser handles it; the method is looked up by
				// reflection and any failure is only logged.
				try {
					Method m = WebChromeClient.class.getMethod("openFileChooser", new Class[]{ValueCallback.class, String.class, String.class});
					if (m != null) {
						m.invoke(controller.getWebView().getWebChromeClient(), new Object[] {uploadMsg, acceptType, capture});
					}
				} catch (Exception e) {
					MLog.e(TAG, "Reflection failed inside openFileChooser with exception cause: ", e);
				}
			}

	        @Override
	        public boolean onCreateWindow(WebView view, boolean dialog,
	                boolean userGesture, Message resultMsg) {
	        	// Older hosts accept only non-dialog windows while the panel is open, handled by
	        	// PluginUtils; anything else is refused with false.
	        	if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("7.9.0"))){
		        	return isOpen() && !dialog ? pluginUtils.onCreateWindow(view, dialog, userGesture, resultMsg) : false;
	        	}else{
	        		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	        	}
	        }
		});
		applyHTML5Settings(webView.getSettings());

	}

	public void showBubbleContextualMenu(View anchor) {
	}



	public void validateExtensionContent() {
	}


	@Override
	public ArrayList<ExpandedMenuItem> getOverflowMenuItems(HeaderMenuItem headerMenuItem) {
		// Below 7.9.0 the plugin's own Main, Back, Forward, Stop or Refresh, and Open in New Tab
		// items are used.
		if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("7.9.0"))){
			return pluginUtils.getOverflowMenuItems(headerMenuItem);
		}else{
			return super.getOverflowMenuItems(headerMenuItem);
		}
	}


	@Override
	public void load() {
		super.load();
		String url = controller.getPageURL();
		// A missing or non-http page URL becomes empty, so no host is taken from it.
		if (url == null || !url.toLowerCase().startsWith("http")) {
			url = "";
		}

		url = StringUtils.getHostName(url).replaceFirst("^www\\.", "").replaceFirst("^m\\.", "").replaceFirst("^mobile\\.", "");

		if (url.isEmpty()) {
			// With no usable host a fixed default host is used.
			url = "twitter.com";
		}

        // The host is appended directly to the configured URL with no separator added.
        String extensionUrl = extensionConfig.getUrl() + url;

		getWebView().setVerticalScrollBarEnabled(true);
		getWebView().loadUrl(extensionUrl);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Below 7.9.0 the plugin builds the link menu itself.
		if(ConfigConsts.SDK_VERSION.isLessThan(new SoftwareVersion("7.9.0"))){
			pluginUtils.onCreateContextMenu(menu, v, menuInfo);
		}else{
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

}
