/*
 * A LinearLayout that, when inflated, reads a duration from its styleable attributes and loads the
 * fade animation. It also creates an animation listener that holds this panel, and it starts
 * closed.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray args = context.obtainStyledAttributes(attrs, Styleables.SlidingPanel, 0, 0);
		// Index 0 is the first entry of Styleables.SlidingPanel; if the layout omits it, 300 is
		// kept, matching the field default.
		this.duration = args.getInt(0, 300);
		// recycle hands the TypedArray back to the framework, so it must come after every read.
		args.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + isOpen;
	}

}
