package com.ralrara.browser.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.UUID;

/**
 * Stand-in for the host browser's SDK: the browser window, an activity with one active tab.
 */
public class Controller {
	private final Activity activity;
	private final WebView webView;
	private final String sessionTag = UUID.randomUUID().toString();

	public Controller(Activity activity) {
		this.activity = activity;
		webView = new WebView(activity);
		webView.setWebChromeClient(new WebChromeClient());
	}

	public WebView getWebView() {
		return webView;
	}

	public String getPageURL() {
		return webView.getUrl();
	}

	public void loadInActiveTab(String url) {
		webView.loadUrl(url);
	}

	public String getSessionTag() {
		return sessionTag;
	}

	public MenuInflater getMenuInflater() {
		return activity.getMenuInflater();
	}

	public Context getContext() {
		return activity;
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	public Resources getResources() {
		return activity.getResources();
	}
}
