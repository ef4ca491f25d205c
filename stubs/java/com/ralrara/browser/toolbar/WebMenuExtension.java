package com.ralrara.browser.toolbar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.actionbar.ExpandedMenuItem;
import com.ralrara.browser.toolbar.actionbar.HeaderMenuItem;
import com.ralrara.browser.toolbar.plugin.Plugin;
import com.ralrara.browser.utils.StringUtils;

import java.util.ArrayList;

/**
 * Stand-in for the host browser's SDK: a menu extension that shows a web view over the browser
 * window.
 */
public abstract class WebMenuExtension implements View.OnCreateContextMenuListener {
	public Controller controller;
	public ExtensionConfig extensionConfig;
	protected Plugin plugin;
	protected View view;
	protected View actionBar;
	private WebView webView;

	public WebMenuExtension(Controller controller, ExtensionConfig extensionConfig, Plugin plugin) {
		this.controller = controller;
		this.extensionConfig = extensionConfig;
		this.plugin = plugin;
		MenuExtensionAdapter.getInstance().add(this);
	}

	abstract int getParentViewId();

	abstract int getProgressBarId();

	abstract int getScrollViewId();

	protected abstract void initializeWebView(WebView webView);

	protected void init() {
		view = LayoutInflater.from(controller.getContext()).inflate(plugin.getLayout(getParentViewId()), null);
		if (isActionbarEnabled()) {
			LinearLayout bar = new LinearLayout(controller.getContext());
			bar.setId(View.generateViewId());
			bar.addView(new HeaderMenuItem(controller.getContext(), this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, getProgressBarId());
			((ViewGroup) getScrollView()).addView(bar, params);
			actionBar = bar;
			addHeaderMenuItems();
		}
	}

	protected boolean isActionbarEnabled() {
		return false;
	}

	protected void addHeaderMenuItems() {
	}

	public void open() {
		if (view == null) {
			init();
			webView = new WebView(controller.getContext());
			initializeWebView(webView);
			webView.setOnCreateContextMenuListener(this);
		}
		if (!isOpen()) {
			((Activity) controller.getContext()).addContentView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		load();
	}

	public void close() {
		if (isOpen()) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public boolean isOpen() {
		return view != null && view.getParent() != null;
	}

	public void load() {
	}

	public WebView getWebView() {
		return webView;
	}

	public ExtensionConfig getExtensionConfig() {
		return extensionConfig;
	}

	public ProgressBar getProgressBar() {
		return (ProgressBar) view.findViewById(getProgressBarId());
	}

	public View getScrollView() {
		return view.findViewById(getScrollViewId());
	}

	/** True when the link leaves the host of the extension's URL. */
	public boolean shouldOpenInTab(String url) {
		return !StringUtils.getHostName(url).equalsIgnoreCase(StringUtils.getHostName(extensionConfig.getUrl()));
	}

	protected void applyHTML5Settings(WebSettings settings) {
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	public ArrayList<ExpandedMenuItem> getOverflowMenuItems(HeaderMenuItem headerMenuItem) {
		return new ArrayList<ExpandedMenuItem>();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	/** Keeps http(s) pages in the web view and sends other schemes out; hides the bar when a page is done. */
	public class WebviewClientImpl extends WebViewClient {
		private final ProgressBar progressBar;

		public WebviewClientImpl(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String scheme = Uri.parse(url).getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				return false;
			}
			controller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/** Shows the page's progress in the bar. */
	public class WebChromeClientImpl extends WebChromeClient {
		private final ProgressBar progressBar;

		public WebChromeClientImpl(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
		}
	}
}
