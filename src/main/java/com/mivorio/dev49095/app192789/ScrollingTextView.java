/*
 * Focus gains pass through to TextView, but losses of view focus and window focus are dropped
 * before the base class sees them. Together with isFocused forced to true, TextView treats the
 * view as permanently focused.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

// A TextView that always reports itself as focused, so marquee text keeps scrolling.

public class ScrollingTextView extends TextView {


	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context) {
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// A loss (focused false) returns here without calling super, so TextView's focus-loss
		// handling never runs.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
