/*
 * Preference screen for interface language, font size and database version titles, plus entries
 * whose clicks go to separate listener classes. onCreate loads the preference XML, fills the
 * version titles, sets the language and font summaries and binds the listeners. The change
 * listener is registered only between onResume and onPause. A language change is applied through
 * ByteStringDecoder, the screen is rebuilt and RESULT_OK is set, which makes the calling Search or
 * SubBookList screen restart itself.
 */
package braneTor.braneTorBooks.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.braneTor.braneTorBooks.R;

import unnamed.AboutPreferenceListener;
import unnamed.ByteStringDecoder;
import unnamed.HelpPreferenceListener;
import unnamed.LetterPreferenceListener;
import unnamed.SponsorsPreferenceListener;

public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference helpPref;
	private Preference sponsorsPref;
	private Preference letterPref;
	private Preference aboutPref;
	private ListPreference appLangPref;
	private ListPreference fontSizePref;
	private Preference lastVerPref;
	private Preference localVerPref;

	private final Context context = this;

	private void loadVersionTitles(){
		// Get Preferences
		appLangPref = (ListPreference) findPreference("AppLang");
		// appLangPref and fontSizePref are assigned here, so this must run before the two summary
		// updaters in onCreate.
		fontSizePref = (ListPreference) findPreference("FontSize");
		
		lastVerPref = findPreference("LastVer");
		localVerPref = findPreference("LocalVer");
		
		// Stored values default to 2 for the latest and 1 for the local version. With nothing
		// stored, the titles end in two tabs followed by "2.0" and "1.0", since String.valueOf
		// prints floats with a decimal point.
		float lastVer = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LastVer", 2);
		float locVer = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LocalVer", 1);
		
		lastVerPref.setTitle(getString(R.string.LastDV) + "\t\t" + String.valueOf(lastVer));
		localVerPref.setTitle(getString(R.string.LocalDV) + "\t\t" + String.valueOf(locVer));
	}
	

	private void openHelp(int mode) {
		// Opens help activity by specifying mode
		Intent intent = new Intent(context, Help.class);
		intent.putExtra("Mode", mode);
		startActivity(intent);
	}

	/**
	 * Static wrapper so the preference listener classes can open Help with a mode.
	 */
	public static void openHelp(Settings activity, int mode) {
		activity.openHelp(mode);
	}

	/** Bind on click listeners of Help, Sponsors, LetterFromMNGT and About. */
	private void bindClickListeners() {
		// Find the Help, Sponsors, LetterFromMNGT and About preference elements
		helpPref = findPreference("Help");
		helpPref.setOnPreferenceClickListener(new HelpPreferenceListener(this));

		sponsorsPref = findPreference("Sponsors");
		sponsorsPref
				.setOnPreferenceClickListener(new SponsorsPreferenceListener(
						this));

		letterPref = findPreference("LetterFromMNGT");
		letterPref
				.setOnPreferenceClickListener(new LetterPreferenceListener(this));

		aboutPref = findPreference("About");
		aboutPref.setOnPreferenceClickListener(new AboutPreferenceListener(this));
	}

	/** Updates summary of AppLang.*/
	private void updateLangSummary() {
		// Change summary of AppLang using item chosen
		String[] langItems = this.getResources().getStringArray(
				R.array.InterfaceLangValue);
		// Value "1" picks the first label of InterfaceLangValue; any other value picks the second.
		if (appLangPref.getValue().equals("1")) {
			appLangPref.setSummary(langItems[0]);
		} else
			appLangPref.setSummary(langItems[1]);
	}

	/** Update summary of fontSizePref.*/
	private void updateFontSizeSummary() {
		// Change summary of FontSize using item chosen
		String[] fontSizeItems = this.getResources().getStringArray(
				R.array.FontSizeValue);
		String val = fontSizePref.getValue();
		// Starts from the first label, so any value other than 14, 17 or 22 shows item 0. For
		// example, "17" shows item 2.
		String summary = fontSizeItems[0];

		if (val.equals("14")){
			summary = fontSizeItems[1];
		}
		else if (val.equals("17")){
			summary = fontSizeItems[2];
		}
		else if (val.equals("22")){
			summary = fontSizeItems[3];
		}
		
		fontSizePref.setSummary(summary);
	}

	/** Loads preferences from values and initilize click listeners */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);

		// Fill up last and local database version
		loadVersionTitles();

		updateLangSummary();
		updateFontSizeSummary();
		bindClickListeners();
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so change callbacks arrive only while this
		// screen is in the foreground.
		super.onPause();

		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listen for preference changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
		if(key.equals("AppLang")){
			// Changes language if changed
			ByteStringDecoder.setLanguage(appLangPref.getValue(), getApplicationContext());
			// Re-running onCreate refreshes the titles and summaries. RESULT_OK then tells the
			// screen that opened Settings to restart in the new language.
			onCreate(null);
			setResult(RESULT_OK, null);
		}
		// A font change only needs its summary refreshed.
		if(key.equals("FontSize"))
			updateFontSizeSummary();
	}

}
