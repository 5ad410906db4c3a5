/*
 * A preference screen built from R.xml.preferences that shows data versions, login state and
 * book-copy options, and offers help pages and a language choice. primInit looks up preferences
 * and sets titles from stored values before setEvent attaches click handlers; it must run first
 * because setEvent uses pLogin. A language change, heard only while the activity is resumed,
 * reapplies the resource configuration and reports RESULT_OK to the caller. Login and logout go
 * through SettingsManager.doLogin, and their outcome arrives in onActivityResult. The static
 * helpers read and write default SharedPreferences keys that primInit also reads.
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.braneTor.braneTorBooks.Consts.C;
import org.braneTor.braneTorBooks.Managers.Providers.SettingsManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final Context context = this;

	private ListPreference langList;
	private Preference prefLastVer;
	private Preference prefLocalVer;
	private Preference pHelp;
	private Preference pAbout;
	private Preference pLetterFromMNGT;
	private Preference pLogin;
	private Preference pCopyToSD;
	private Preference pCopyFail;
	/**
	 * Set from whether the stored token is empty in primInit, and updated only in
	 * onActivityResult.
	 */
	private boolean isLoggedIn = false;


	PreferenceCategory fileManagerCat;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		primInit();
		setAppLangSummary();
		setEvent();
	}

	private void primInit()
	{
		langList = (ListPreference) findPreference("AppLang");

		prefLastVer = this.findPreference("LastVer");
		prefLocalVer = this.findPreference("LocalVer");

		// When the keys were never written, the defaults show as "1.1" and "1.0".
		float _LastVer = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LATEST_DATA_VERSION", 1.1f);
		float _LocalVer = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LocalVer", 1.0f);

		prefLastVer.setTitle(getString(R.string.LastDV) + "\t\t" + String.valueOf(_LastVer));
		prefLocalVer.setTitle(getString(R.string.LocalDV) + "\t\t" + String.valueOf(_LocalVer));

		pLogin = this.findPreference("Login");

		// An empty stored token means logged out. When logged in, the title shows the nickname
		// followed by the Exit label in brackets.
		if(SettingsManager.getUserAuthenticationToken(context).equals("") == true)
		{
			this.isLoggedIn = false;
			pLogin.setTitle(R.string.login);
		}
		else
		{
			this.isLoggedIn = true;
			pLogin.setTitle(SettingsManager.getUserNickName(context)  + " [" + getResources().getString(R.string.Exit) + "]" );
		}

		fileManagerCat  = (PreferenceCategory) findPreference("FileManager");
		
		pCopyToSD = this.findPreference("CopyToSD");
		// COPY_AVAILABLE defaults to 2, which gives the internal-memory title. 1 gives the
		// external-memory title, and 0 gives the same title with the item disabled. Any other
		// value keeps the title from the XML.
		if (getCopyStatus(context) == 2)
			pCopyToSD.setTitle(getString(R.string.CopyToInternalMemory));
		else if (getCopyStatus(context) == 1)
			pCopyToSD.setTitle(getString(R.string.CopyToExternalMemory));
		else if (getCopyStatus(context) == 0)
		{
			pCopyToSD.setTitle(getString(R.string.CopyToExternalMemory));
			pCopyToSD.setEnabled(false);
		}

		pCopyFail = this.findPreference("CopyFail");
		// The retry item is enabled only while COPY_FAIL is true.
		if (isCopyFail(context))
			pCopyFail.setEnabled(true);
		else
			pCopyFail.setEnabled(false);


	}

	private void setEvent()
	{
		pHelp = this.findPreference("Help");
		pHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Help, LetterFromMNGT and About all open Help, told apart only by the mode
				// passed: 1, 3 and 4.
				runAct(1);
				// Returning false leaves the click unconsumed, so the preference framework's own
				// click handling still runs.
				return false;
			}
		});

		pLetterFromMNGT = this.findPreference("LetterFromMNGT");
		pLetterFromMNGT.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				runAct(3);
				return false;
			}
		});

		pAbout = this.findPreference("About");
		pAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				runAct(4);
				return false;
			}
		});

		pLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if(isLoggedIn == true)
				{
					// When logged in, doLogin is started in its true mode and the stored token,
					// nickname and user number are cleared at once. isLoggedIn stays true until
					// onActivityResult receives the "-1" token.
					SettingsManager.doLogin((Activity)context, true, C.loginActivityResponse);
					SettingsManager.setUserAuthenticationToken(context, "");
					SettingsManager.setUserNickName(context, "");
					SettingsManager.setUserNo(context, "");
				}
				else
				{
					SettingsManager.doLogin((Activity)context, false, C.loginActivityResponse);
				}
				return false;
			}
		});

	}

	private void runAct(int mode)
	{
		Intent intent = new Intent(context, Help.class);
		intent.putExtra("Mode", mode);
		startActivity(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause()
	{
		// Unregistering here pairs with the registration in onResume, so changes made while the
		// screen is paused do not call back.
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// AppLang is the only key handled; changes to other keys are ignored.
		if (key.equals("AppLang") == true)
		{
			Manager.updateResourceConfig(langList.getValue(), this.getApplicationContext());
			// Running onCreate again repeats the setup, so titles and the language summary are
			// read from the new resource configuration.
			onCreate(null);
			// RESULT_OK is what Search.onActivityResult checks before relaunching itself.
			setResult(Activity.RESULT_OK, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Results for any other request code are ignored.
		if (requestCode == C.loginActivityResponse)
		{
			if (data != null)
			{
				String token = data.getStringExtra("token");
				String userNickName = data.getStringExtra("user_nick_name");
				String userNo = data.getStringExtra("user_no");

				if (token != null )
				{
					// A token longer than two characters counts as a login. "-1" has length 2, so
					// it skips this branch and reaches the logout branch. Other short tokens, such
					// as "0", change nothing and show no toast.
					if(token.length() > 2)
					{
						SettingsManager.setUserAuthenticationToken(context, token);
						SettingsManager.setUserNickName(context, userNickName);
						SettingsManager.setUserNo(context, userNo);
	
						Toast.makeText(context,context.getResources().getString( R.string.LoginSuccess), Toast.LENGTH_SHORT).show();

						// After login the title is the bare nickname, without the Exit suffix that
						// primInit adds.
						pLogin.setTitle(userNickName);
						this.isLoggedIn = true;

					}
					else if(token.matches("-1"))
					{
						SettingsManager.setUserAuthenticationToken(context, "");
						SettingsManager.setUserNickName(context, "");
						SettingsManager.setUserNo(context, "");

						Toast.makeText(context,context.getResources().getString( R.string.LogOutSuccess), Toast.LENGTH_SHORT).show();

						pLogin.setTitle(R.string.login);
						this.isLoggedIn = false;
					}
				}


			}
			else
			{
				// A result with no data only shows the failure toast and leaves the stored values
				// untouched.
				Toast.makeText(context,context.getResources().getString( R.string.LoginFailed), Toast.LENGTH_SHORT).show();

			}
		}

	}

	private void setAppLangSummary()
	{
		String[] langNames = getResources().getStringArray(R.array.InterfaceLangValue);

		// The stored value "1" selects the first display name, and any other value selects the
		// second.
		if (langList.getValue().equals("1") == true)
			langList.setSummary(langNames[0]);
		else
			langList.setSummary(langNames[1]);
	}
	
	/**
	 * Sets project folder path.
	 * @param context The hosting context
	 * @param path A string containing project folder path
	 */
	public static void setProjectFolder(Context context, String path)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PROJECT_FOLDER_PATH", path);
		// commit() writes synchronously, so the new path is visible to the next read right away.
		editor.commit();
	}
	
	 /**
	 * Gets default path of project folder
	 * @param context The hosting context
	 * @return A string containing path of project folder
	 */
	public static String getProjectFolder(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no path has been stored.
		String projectFolder = sp.getString("PROJECT_FOLDER_PATH", "");
		
		return projectFolder;
	}
	
	 /**
	 * Gets copy status of project(books) 
	 * @param context The hosting context
	 * @return An integer represents copy status.
	 */
	public static int getCopyStatus(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 2 when never written, which primInit treats as the internal-memory state.
		int copyStatus = sp.getInt("COPY_AVAILABLE", 2);
		
		return copyStatus;
	}
	
	/**
	 * Sets copy status of project(books) 
	 * @param context The hosting context
	 * @param copyStatus An integer represents copy status of project
	 */
public static void setCopyStatus(Context context, int copyStatus)
{
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = sp.edit();
	// The stored value is one of the states primInit maps to titles: 0, 1 or 2.
	editor.putInt("COPY_AVAILABLE", copyStatus);
	editor.commit();
}

	 /**
	 * Checks whether copying project(books) only one time failed or not 
	 * @param context The hosting context
	 * @return Fail or not.
	 */
	public static boolean isCopyFail(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, which keeps the retry preference disabled in primInit.
		boolean isCopyFail = sp.getBoolean("COPY_FAIL", false);
		return isCopyFail;
	}
	
	/**
	 * Sets copy one time fail status
	 * @param context The hosting context
	 * @param copyFail whether copy failed or not.
	 */
public static void setCopyFail(Context context, boolean copyFail)
{
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = sp.edit();
	editor.putBoolean("COPY_FAIL", copyFail);
	editor.commit();
}

/**
 * Checks whether current iteration is first running or not 
 * @param context The hosting context
 * @return first time or not.
 */
	public static boolean isFirestTime(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays true until setIsFirest stores false.
		boolean isFirest = sp.getBoolean("isFirestTime", true);
		return isFirest;
	}

	/**
	 * Sets whether first running of current iteration or not
	 * @param context The hosting context
	 * @param isFirst whether first running of current iteration or not.
	 */
public static void setIsFirest(Context context, boolean isFirst)
{
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = sp.edit();
	editor.putBoolean("isFirestTime", isFirst);
	editor.commit();
}

}
