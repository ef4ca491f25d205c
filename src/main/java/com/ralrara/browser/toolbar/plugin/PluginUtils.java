/*
 * Gives a web menu extension its own versions of browser features: the overflow menu, the
 * long-press link menu, popup windows, store links and opening URLs outside the panel. Each
 * feature reads the extension's current web view and controller at call time rather than keeping
 * them. Links leave through loadUrlInTab, which fires a VIEW intent; the new-tab context item
 * first asks the web view for the focused link and gets the answer later on mHandler.
 */
package com.ralrara.browser.toolbar.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrara.browser.toolbar.MenuExtensionAdapter;
import com.ralrara.browser.toolbar.R;
import com.ralrara.browser.toolbar.WebMenuExtension;
import com.ralrara.browser.toolbar.actionbar.ExpandedMenuItem;
import com.ralrara.browser.toolbar.actionbar.HeaderMenuItem;
import com.ralrara.browser.utils.MLog;
import com.ralrara.browser.utils.PackageUtils;

import java.util.ArrayList;

public class PluginUtils {
	private static final String TAG = PluginUtils.class.getName();

	private WebMenuExtension extension;
	/**
	 * Message what code that marks focused-link replies for mHandler.
	 */
	private static final int FOCUS_NODE_HREF = 1000;


	// Labels of the overflow menu items
	private final static String menuItemOpenInNewTab = "Open in New Tab";
	private final static String menuItemMain        = "Main";
	private final static String menuItemBack        = "Back";
	private final static String menuItemForward     = "Forward";
	private final static String menuItemRefresh     = "Refresh";
	private final static String menuItemStop        = "Stop";


	public PluginUtils(WebMenuExtension extension){
		this.extension = extension;
	}



	/**
	 * Builds Main, Back, Forward, then Stop or Refresh, then Open in New Tab, each enabled from
	 * the web view's state at the moment the menu is built.
	 */
	public ArrayList<ExpandedMenuItem> getOverflowMenuItems(HeaderMenuItem menu) {
		ArrayList<ExpandedMenuItem> items = new ArrayList<ExpandedMenuItem>();

		ExpandedMenuItem main = menu.createExpandedItem(null, menuItemMain, new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String homeUrl = extension.getExtensionConfig().getUrl();
			extension.getWebView().loadUrl(homeUrl);
		}});
		String currentUrl = extension.getWebView().getOriginalUrl();

		String curUrlNoTrSlash = removeTrailingSlash(currentUrl);
		String homeUrlNoTrSlash = removeTrailingSlash(extension.extensionConfig.getUrl());

		boolean isHome = (curUrlNoTrSlash != null)
				? curUrlNoTrSlash.equalsIgnoreCase(homeUrlNoTrSlash)
						: false;
		if(currentUrl != null && isHome)
			main.setEnabled(false);
		else
			main.setEnabled(true);

		items.add(main);

		ExpandedMenuItem back = menu.createExpandedItem(null, menuItemBack, new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			extension.getWebView().goBack();
		}});
		back.setEnabled(extension.getWebView().canGoBack());
		items.add(back);

		ExpandedMenuItem forward = menu.createExpandedItem(null, menuItemForward, new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			extension.getWebView().goForward();
		}});
		forward.setEnabled(extension.getWebView().canGoForward());
		items.add(forward);

		// Progress below 100 counts as loading, so Stop replaces Refresh; at exactly 100 Refresh
		// is shown.
		boolean isLoading = extension.getWebView().getProgress() < 100;


		if(isLoading){
			// STOP
			ExpandedMenuItem stop = menu.createExpandedItem(null, menuItemStop, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				extension.getWebView().stopLoading();
			}});
			items.add(stop);
		}else{
			ExpandedMenuItem refresh = menu.createExpandedItem(null, menuItemRefresh, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				extension.getWebView().reload();
			}});
			items.add(refresh);
		}
		ExpandedMenuItem open = menu.createExpandedItem(null, menuItemOpenInNewTab, new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Uses the current URL rather than the original one, and closes all extension panels
			// before opening it.
			String url = extension.getWebView().getUrl();
			if(url != null){
				MenuExtensionAdapter.getInstance().closeAll();
				loadUrlInTab(url);
			}
		}});
		items.add(open);

		return items;
	}

	/**
	 * Drops one trailing slash only: a/ becomes a and a// becomes a/. Null and empty strings come
	 * back unchanged.
	 */
	private String removeTrailingSlash(String str)
	{
		if (str == null) {
			return(null);
		}
		if (str.length() == 0) {
			return(str);
		}
		int lastPos = str.length() - 1;
		// Searching from the last index finds a slash only when the last character is one.
		if (str.indexOf('/', lastPos) == lastPos) {
			str = str.substring(0, lastPos);
		}
		return(str);
	}



	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Non-web-view targets, missing hit results, empty spots and text fields return with no
		// menu; any other hit type inflates the menu, but only link and image-link hits show the
		// anchor group and get click handlers.
		if(!(v instanceof WebView)){
			Log.i(TAG, "Target is not web view. Ignoring long click");
			return;
		}
		WebView webview = (WebView) v;
		WebView.HitTestResult result = webview.getHitTestResult();

		if(result == null){
			Log.i(TAG, "Nothing find in hit test. Ignoring click.");
			return;
		}

		int type = result.getType();

		if(type == WebView.HitTestResult.UNKNOWN_TYPE){
			Log.i(TAG, "We should not show context menu when nothing is touched");
			return;
		}
		if(type == WebView.HitTestResult.EDIT_TEXT_TYPE){
			Log.i(TAG, "Not handling long click on text field. Ignoring click.");
			return;
		}

		MenuInflater inflater = extension.controller.getMenuInflater();
		if (inflater != null) {
			inflater.inflate(R.menu.webviewcontextmenu, menu);

			// For anchor hits the extra holds the link URL, shown as the header and used by the
			// Open item.
			final String url = result.getExtra();

			menu.setGroupVisible(R.id.ANCHOR_MENU, type == WebView.HitTestResult.SRC_ANCHOR_TYPE
					|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
			switch(type){
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					TextView titleView = (TextView) LayoutInflater.from(
                     extension.controller.getContext()).inflate(
                             android.R.layout.browser_link_context_header, null);
                    titleView.setText(url);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
					titleView.setTextAppearance(
							extension.controller.getContext(),
							android.R.style.TextAppearance_Medium);
                    menu.setHeaderView(titleView);

                    MenuItem openMenu = menu
                    .findItem(R.id.open_menu_id);
                    openMenu
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(
                                MenuItem item) {
                        	// Open closes the panel and sends the hit-test URL out through an
                        	// intent.
                        	extension.close();
                        	loadUrlInTab(url);
                            return true;
                        }
                    });


					MenuItem openInTabMenu = menu
							.findItem(R.id.open_newtab_menu_id);

					openInTabMenu
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(
								MenuItem item) {
								// Open in new tab asks the web view for the focused link instead;
								// the reply reaches mHandler with this item id in arg1 and the web
								// view in obj.
								WebView wv = extension.getWebView();
								Message msg = mHandler
										.obtainMessage(
												FOCUS_NODE_HREF,
												R.id.open_newtab_menu_id,
												0,
												wv);
								extension.getWebView().requestFocusNodeHref(msg);
								return true;
						}
					});
					break;
			default:
					Log.i(TAG, "We should not get here.");
			       break;
			}
		}
	}

	// Receives the focused link href requested from the webview
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOCUS_NODE_HREF: {
				// requestFocusNodeHref puts the link under the url key of the message data; a
				// missing or empty value ends handling here.
				String url = (String) msg.getData().get("url");
				if (url == null || url.length() == 0) {
					Log.i(TAG, "Url is not valid for opening in tab");
					return;
				}

				if (!(msg.obj instanceof WebView)) {
					Log.i(TAG, "Handler object is not a WebView!");
					return;
				}
				WebView view = (WebView) msg.obj;
				// A reply for a web view that is no longer the extension's is dropped, so a
				// request made before the web view changed does nothing.
				if(extension.getWebView() != view){
					Log.i(TAG, "Webview obj mismatch. Ignoring click");
					return;
				}
				// arg1 says which menu item asked; only the new-tab item acts.
				if (msg.arg1 == R.id.open_newtab_menu_id) {
	    			extension.close();
					loadUrlInTab(url);
				}
				break;
			}
			}
		}
	};


	/**
	 * Parse failures log and return; otherwise a VIEW intent with FLAG_ACTIVITY_NEW_TASK goes
	 * through the controller's context so the system picks a handler, and a failed start is only
	 * logged.
	 */
	public void loadUrlInTab(String url) {
		Uri uri = null;
		try{
			uri = Uri.parse(url);
		}catch(Exception e){
			MLog.e(TAG, "Bad url ", e);
			return;
		}
		try{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			extension.controller.getContext().startActivity(intent);
		}catch(Exception e){
			MLog.i(TAG, "could not start browser activity", e);
		}

	}

	public boolean shouldStartGooglePlay(String url) {
		boolean retVal = true;
		if (url.startsWith("market://")) {
			try {
				extension.controller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Throwable t) {
				MLog.e(TAG, "Could not start Android Market, exception:" + t.getMessage());
			}
		}
		else {
			try {
				Uri uri = Uri.parse(url);
				if (url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com")) {
					String id = uri.getQueryParameter("id");
					if (PackageUtils.isValidPackageName(id)) {
						PackageUtils.launchGooglePlayForApp(extension.controller.getContext(), id);
						return retVal;
					}
				}

				String appId = uri.getQueryParameter("app_id");
				String label = uri.getQueryParameter("label");
				String platform = uri.getQueryParameter("platform");
				// Example: a query of app_id=com.example.app&label=x&platform=android opens the
				// store page for com.example.app and shows a toast.
				if (appId != null && label != null && platform != null && PackageUtils.isValidPackageName(appId)
						&& platform.equals("android")) {
					PackageUtils.launchGooglePlayForApp(extension.controller.getContext(), appId);
					Toast.makeText(extension.controller.getContext(), extension.controller.getResources().getString(R.string.starting_google_play_toast), Toast.LENGTH_SHORT).show();
					return retVal;
				}
			} catch (Exception e) {
				MLog.e(TAG, "shouldStartGooglePlay() Uri.parse() failed on: " + url);
			}

			// Non-google play action
			retVal = false;
		}
		return retVal;
	}


    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        boolean result = false;

	    // Only popups opened by a user gesture are handled. The popup gets a web view of its own
	    // through resultMsg, the URL that it loads is opened in a tab, and the extension closes.
	    // Returning false declines the window.
	    if (userGesture) {
	    	WebView popup = new WebView(view.getContext());
	    	// Navigations the popup reports through shouldOverrideUrlLoading are cancelled and
	    	// sent to loadUrlInTab instead.
	    	popup.setWebViewClient(new WebViewClient() {
	    		@Override
	    		public boolean shouldOverrideUrlLoading(WebView popupView, String url) {
	    			loadUrlInTab(url);
	    			return true;
	    		}
	    	});
	    	((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
	    	resultMsg.sendToTarget();
	    	extension.close();
	    	result = true;
	    }

	    return result; // handled
    }


}
