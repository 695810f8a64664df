/*
 * Adds no behaviour to SlideHolder, so the panel still opens and closes only through toggle().
 */
package com.calvirio.issue.lib.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The side panel of the issue screens, opened and closed only by the settings button.
 */
public class SlideHolderOnlyButtonClick extends SlideHolder {

	public SlideHolderOnlyButtonClick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
