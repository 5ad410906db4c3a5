/*
 * Remembers the size set at inflation as the maximum. resizeText then steps the paint size down
 * one pixel at a time until the measured text fits the inner width or 10 px is reached. It applies
 * that size in pixels. Before layout the width is 0, so the maximum stays.
 */
package org.braneTor.braneTorBooks.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose resizeText() shrinks its text, from the size it was given, until the text fits
 * its width.
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE = 10;
	private float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		getPaint().setTextSize(size);
		String text = getText().toString();
		while (width > 0 && size > MIN_TEXT_SIZE && getPaint().measureText(text) > width) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
