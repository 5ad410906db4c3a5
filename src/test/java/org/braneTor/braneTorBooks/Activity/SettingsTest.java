/*
 * Covers the version-button update check, the Settings entries for language, sign-in and help
 * pages, and old-list handling. openSettings reaches Settings through the home menu. tap runs a
 * preference's click listener directly and then lets posted work finish. Language changes reach
 * earlier screens through receiveResult, which the tests call by hand with the Settings result
 * code, after which the caller starts again.
 */
package org.braneTor.braneTorBooks.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.AppTest;
import org.braneTor.braneTorBooks.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3 the update check, J13 Settings: the interface language, sign in and out; J14 the help pages. */
public class SettingsTest extends AppTest {

	static Settings openSettings(braneTorBooks home) {
		shadowOf(home).clickMenuItem(R.id.MSetting);
		return next(home);
	}

	/**
	 * Calls the listener directly, because preference rows are not views here; a preference
	 * without a listener would throw.
	 */
	static void tap(Settings settings, String key) {
		Preference entry = settings.findPreference(key);
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		idle();
	}

	@Test
	public void versionButtonBringsTheNewListAndItsRecentBooks() {
		// The network info is kept so it can be restored after the offline check.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		chosenLanguage("1");
		braneTorBooks home = startApp();
		Button version = home.findViewById(R.id.btnVer);
		// Before the update the button shows version 1.0 in red. Offline, a click gives the
		// no-internet toast; online, it moves to 1.1 in white and opens the recent books.
		assertEquals("dv 1.0", version.getText().toString());
		assertEquals(Color.RED, version.getCurrentTextColor());
		shadowOf(cm).setActiveNetworkInfo(null);
		version.performClick();
		waitFor(() -> home.getString(R.string.CantUpdateNoInternet).equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(cm).setActiveNetworkInfo(online);
		version.performClick();
		waitFor(() -> version.getText().toString().equals("dv 1.1"));
		assertEquals(Color.WHITE, version.getCurrentTextColor());
		BookList recent = next(home);
		ListView rows = recent.findViewById(R.id.BLlistViewBook);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(home.getString(R.string.RecentBooks), recent.getIntent().getStringExtra("CatTitle"));
		assertEquals(2, SearchTest.count(rows));
		String both = SearchTest.row(rows, 0) + SearchTest.row(rows, 1);
		assertTrue(both, both.contains("كتاب الصوم") && both.contains("كتاب التوحيد"));
	}

	@Test
	public void anOldListWithNoBooksShowsEveryBookAsRecent() {
		braneTorBooks home = startOffline();
		// An old list whose Books table is empty makes every book count as recent, so all nine
		// appear.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(FileManager.getDefaultStoragePathDatabase(home) + "OLD_BLIST", null);
		old.execSQL("CREATE TABLE Books(Id INTEGER, Ver REAL)");
		old.close();
		BookList.showNewBooks(home);
		ListView rows = ((BookList) next(home)).findViewById(R.id.BLlistViewBook);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(9, SearchTest.count(rows));
	}

	@Test
	public void persianIsAppliedAtOnceAndKept() {
		chosenLanguage("1");
		braneTorBooks home = startApp();
		// Setting the value to "2" must change the Login entry's title at once, without leaving
		// Settings.
		Settings settings = openSettings(home);
		((ListPreference) settings.findPreference("AppLang")).setValue("2");
		idle();
		assertEquals("ورود", settings.findPreference("Login").getTitle().toString());

		// Handing the Settings result to home makes it start a new home screen, which shows the
		// new language on its buttons and in the library title.
		shadowOf(home).receiveResult(new Intent(home, Settings.class), shadowOf(settings).getResultCode(), null);
		braneTorBooks again = next(home);
		assertEquals("کتاب‌های دریافت‌شده", ((Button) again.findViewById(R.id.imgBtnDownBook)).getText().toString());
		shadowOf(again).clickMenuItem(R.id.MLibrary);
		BookList list = next(again);
		waitFor(() -> ((TextView) list.findViewById(R.id.BLtxtTitle)).getText().length() > 0);
		assertEquals("فهرست کتاب‌ها", ((TextView) list.findViewById(R.id.BLtxtTitle)).getText().toString());
	}

	@Test
	public void aScreenThatOpenedSettingsComesBackInTheNewLanguage() {
		braneTorBooks home = startOffline();
		shadowOf(home).clickMenuItem(R.id.MBookmarks);
		Bookmarks bookmarks = next(home);
		shadowOf(bookmarks).clickMenuItem(R.id.MSetting);
		Settings settings = next(bookmarks);
		((ListPreference) settings.findPreference("AppLang")).setValue("2");
		// Bookmarks, which opened Settings itself, also restarts in the new language.
		shadowOf(bookmarks).receiveResult(new Intent(bookmarks, Settings.class), shadowOf(settings).getResultCode(), null);
		Bookmarks again = next(bookmarks);
		assertEquals("نشانه‌ها", ((TextView) again.findViewById(R.id.SBLtxtTitle)).getText().toString());
	}

	@Test
	public void signingInAndOutChangesTheLoginEntry() {
		chosenLanguage("1");
		Settings settings = openSettings(startApp());
		Preference login = settings.findPreference("Login");
		assertEquals(settings.getString(R.string.login), login.getTitle().toString());
		// The first tap signs in and the title becomes the user name "reader"; the second tap
		// signs out and restores the login title.
		tap(settings, "Login");
		SearchOnlineTest.answer(settings);
		assertEquals("reader", login.getTitle().toString());
		tap(settings, "Login");
		SearchOnlineTest.answer(settings);
		assertEquals(settings.getString(R.string.login), login.getTitle().toString());
	}

	@Test
	public void helpLetterAndAboutLoadTheirPages() {
		chosenLanguage("1");
		Settings settings = openSettings(startApp());
		// Each pair is a preference key and the asset page it must load in the WebView; with
		// language 1 the help and letter pages are the "-ar" files.
		String[][] pages = {{"Help", "Help-ar.htm"}, {"LetterFromMNGT", "ManagementMessage-ar.htm"}, {"About", "about.htm"}};
		for (String[] page : pages) {
			tap(settings, page[0]);
			Help help = next(settings);
			idle();
			WebView web = help.findViewById(R.id.HelpwebView);
			assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
		}
	}
}
