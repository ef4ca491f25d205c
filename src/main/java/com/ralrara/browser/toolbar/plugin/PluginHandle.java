/*
 * Plugin entry object that stores itself in a static instance and preloads the discover layout
 * parser and header drawable when constructed. getLayout hands each cached parser out once,
 * removing it from the cache, and later requests for the same id go to the superclass.
 * onActivityDestroy empties the cache and clears instance.
 */
package com.ralrara.browser.toolbar.plugin;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ralrara.browser.core.Controller;
import com.ralrara.browser.toolbar.twitter.R;
import com.ralrara.browser.utils.MLog;

import java.util.HashMap;

public class PluginHandle extends Plugin {
	private static final String TAG = "TwitterPlugin";
	public PluginHandle(Controller controller, Resources resources, String packageCodePath) {
		super(controller, resources, packageCodePath);
		instance = this;
		MLog.enable(TAG);

		parsers = new HashMap<Integer, XmlResourceParser>();
		XmlResourceParser parser = null;
		// Preload failures are logged and swallowed so construction still completes; getLayout
		// then falls back to the superclass for that layout.
		try{
			parser = resources.getLayout(R.layout.menubar_discover_view);
			parsers.put(R.layout.menubar_discover_view, parser);
			resources.getDrawable(R.drawable.discover_header);
		}catch(Throwable t){
			MLog.e(TAG, "Error in preloading resources:", t);
		}

	}

	public void onActivityPause() {

	}

	public void onActivityResume() {

	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		parsers.clear();
		instance = null;
	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public static PluginHandle instance;
	private HashMap<Integer, XmlResourceParser> parsers;

	@Override
	public XmlResourceParser getLayout(int resource_id) {
	    // remove rather than get, so a cached parser is returned at most once and each repeat
	    // request gets a new one from the superclass.
	    XmlResourceParser parser = parsers.remove(resource_id);
	    if(parser == null){
	        MLog.i(TAG, "Layout doesn't exist in cache: ", resource_id);
	        parser = super.getLayout(resource_id);
	    }
	    return parser;
	}

}
