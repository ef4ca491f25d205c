package com.ralrara.browser.toolbar.plugin;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ralrara.browser.core.Controller;

/**
 * Stand-in for the host browser's SDK: the base of a plug-in, holding the plug-in's resources.
 */
public class Plugin {
	public Resources resources;

	public Plugin(Controller controller, Resources resources, String packageCodePath) {
		this.resources = resources;
	}

	public XmlResourceParser getLayout(int resource_id) {
		return resources.getLayout(resource_id);
	}

	public void onActivityDestroy() {
	}
}
