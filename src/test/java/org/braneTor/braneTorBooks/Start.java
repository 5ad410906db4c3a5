/*
 * Prints what a user sees on launch. It starts the app through AppTest and lets pending work run.
 * It then walks the home window's view tree, and the tree of any dialog that is showing, printing
 * visible texts and image-button descriptions.
 */
package org.braneTor.braneTorBooks;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README): the launcher intent in the host, then what the home screen shows.
 * Left out of the test run; `-Dtest=Start` runs it.
 */
public class Start extends AppTest {

	@Test
	public void start() {
		Activity home = startApp();
		// A condition that is already true makes waitFor pump the main looper once and return.
		waitFor(() -> true);
		System.out.println("== " + home.getTitle());
		print(home.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// The walk stops at a hidden view, so none of its children are printed either.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ImageButton && view.getContentDescription() != null)
			System.out.println("[" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
