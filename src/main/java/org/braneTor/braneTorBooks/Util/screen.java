/*
 * Gives the default display of an activity's window manager; the deprecation warning on that call
 * is suppressed.
 */
package org.braneTor.braneTorBooks.Util;

import android.app.Activity;
import android.view.Display;

/**
 * The display an activity is shown on.
 */
public class screen {
	@SuppressWarnings("deprecation")
	public static Display getScreen(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}
}
