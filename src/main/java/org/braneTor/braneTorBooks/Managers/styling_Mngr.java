/*
 * Loads a typeface from the app's assets and applies it across a view tree. getFont creates each
 * font once and keeps it in a static field for later calls, and setFont walks a ViewGroup
 * recursively so nested text views get the font too.
 */
package org.braneTor.braneTorBooks.Managers;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class styling_Mngr {
	public static final String fonts_folder = "fonts/";

    public static final String[] font_names=new String [] {
        "AdobeArabic_Regular.otf"};
    public static Typeface adobeArabicFont;

    /**
     * Used as an index into font_names, so each id must stay aligned with its array position.
     */
    public static final int ADOBE_ARABIC = 0;

	public static Typeface getFont(int fontId, AssetManager am) {
		Typeface font = null;

        // Any id other than ADOBE_ARABIC returns null.
        switch (fontId) {
		case ADOBE_ARABIC:
			if (adobeArabicFont == null) {
				adobeArabicFont = Typeface.createFromAsset(am, fonts_folder
						+ font_names[fontId]);
			}
            font = adobeArabicFont;
			break;
		}



		return font;
	}
    public static void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for(int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            // instanceof TextView also matches subclasses such as Button and EditText. A child
            // that is a ViewGroup is recursed into instead.
            if(v instanceof TextView) {
                TextView textView = (TextView)v;
                Typeface oldFont = textView.getTypeface();
                // keep the view's current style (bold/italic)
                textView.setTypeface(font, oldFont != null ? oldFont.getStyle() : Typeface.NORMAL);
            }
            else if(v instanceof ViewGroup)
                setFont((ViewGroup)v, font);

        }
    }


}
