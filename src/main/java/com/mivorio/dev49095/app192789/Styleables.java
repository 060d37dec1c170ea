package com.mivorio.dev49095.app192789;

/**
 * Attribute arrays of the app's own views, declared in res/values/sliding_panel.xml.
 */
final class Styleables {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
