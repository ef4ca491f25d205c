package com.ralrara.browser.toolbar.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the host browser's SDK: a row of the overflow menu, grey while disabled.
 */
public class ExpandedMenuItem extends TextView {
	public ExpandedMenuItem(Context context, Drawable icon, String title, View.OnClickListener listener) {
		super(context);
		setText(title);
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		setOnClickListener(listener);
		setPadding(32, 24, 32, 24);
		setTextColor(new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}},
				new int[] {Color.GRAY, Color.BLACK}));
	}
}
