/*
 * The layout supplies the children; onFinishInflate then takes the first as the panel, hides it
 * and raises it, so toggle() relies on inflation having finished.
 */
package com.calvirio.issue.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side-panel container: its first child is the panel, shown over the second, the screen's
 * content. The panel starts closed; toggle() opens or closes it.
 */
public class SlideHolder extends FrameLayout {

	private View panel;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child order in the layout decides which view is the panel.
		panel = getChildAt(0);
		panel.setVisibility(View.GONE);
		// the panel is drawn above the content
		panel.bringToFront();
	}

	public void toggle() {
		// Only VISIBLE counts as open, so an INVISIBLE panel becomes VISIBLE on the next toggle.
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
