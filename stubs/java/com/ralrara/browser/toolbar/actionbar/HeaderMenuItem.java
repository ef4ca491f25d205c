package com.ralrara.browser.toolbar.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrara.browser.toolbar.WebMenuExtension;

/**
 * Stand-in for the host browser's SDK: the action bar's overflow button. A tap shows the
 * extension's overflow items in a popup.
 */
public class HeaderMenuItem extends TextView implements View.OnClickListener {
	private final WebMenuExtension extension;

	public HeaderMenuItem(Context context, WebMenuExtension extension) {
		super(context);
		this.extension = extension;
		setText("More");
		setPadding(32, 24, 32, 24);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (ExpandedMenuItem item : extension.getOverflowMenuItems(this)) {
			list.addView(item);
		}
		new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
				.showAsDropDown(this);
	}

	public ExpandedMenuItem createExpandedItem(Drawable icon, String title, View.OnClickListener listener) {
		return new ExpandedMenuItem(getContext(), icon, title, listener);
	}
}
