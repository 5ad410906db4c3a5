/*
 * Picks the digit script from the AppLang preference, which defaults to "1" (Arabic) when nothing
 * is saved, and passes the text to the matching TextProcessor conversion. The int overload formats
 * the number first.
 */
package org.braneTor.braneTorBooks.Managers.Providers;

import android.content.Context;
import android.preference.PreferenceManager;

import org.braneTor.braneTorBooks.Util.TextProcessor;

/**
 * Writes digits in the script of the interface language: "1" Arabic, "2" Persian, otherwise
 * unchanged.
 */
public class StringManager {

	public static String localizeNumbers(String text, String lang) {
		if ("1".equals(lang))
			return TextProcessor.arabicNumbers(text);
		if ("2".equals(lang))
			return TextProcessor.persianNumbers(text);
		return text;
	}

	public static String localizeNumbers(Context context, String text) {
		return localizeNumbers(text, PreferenceManager.getDefaultSharedPreferences(context).getString("AppLang", "1"));
	}

	public static String localizeNumbers(Context context, int number) {
		return localizeNumbers(context, Integer.toString(number));
	}
}
