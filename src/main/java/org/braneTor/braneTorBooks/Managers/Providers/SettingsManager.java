/*
 * Static accessors for app settings kept in the default SharedPreferences, plus fixed request
 * values and a login launcher. Getters return a default when a key was never written. Setters
 * write with commit(), so the value is saved by the time they return. doLogin combines several of
 * these reads (token, language, version, platform, service version) into the intent for the login
 * activity.
 */
package org.braneTor.braneTorBooks.Managers.Providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import org.braneTor.braneTorBooks.Activity.braneTorLogin;
import org.braneTor.braneTorBooks.Managers.base.braneTorAuth;

public class SettingsManager {

	public static final String DB_NOT_FOUND="-";

	public static int getAppLang(Context context){
		// AppLang is stored as a string and parsed here; the default "1" yields 1, and a
		// non-numeric stored value throws NumberFormatException.
		return  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("AppLang", "1"));
	}

	/**
	 * Reads the installed versionCode from the package manager; any exception is swallowed and 0
	 * is returned.
	 */
	public static int getAppVersion(Context ctx) {
		PackageInfo packageInfo;
		int versionCode=0;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) { }
		return versionCode;

	}

	public static int getLatestAppVersion(Context context){
		// Falls back to the installed version, so before anything is stored the latest and
		// installed versions compare equal.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("LATEST_APP_VERSION", getAppVersion(context));
	}

	public static void setLatestAppVersion(Context context , int verion){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LATEST_APP_VERSION",verion).commit();
	}

	public static float getLatestDataVersion(Context context){

		// The defaults differ (latest data 1.1, local 1.0), so with nothing stored the latest data
		// version is greater than the local one.
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat("LATEST_DATA_VERSION", 1.1F);
	}

	public static void setLatestDataVersion(Context context , float verion){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LATEST_DATA_VERSION",verion).commit();
	}

	public static float getLocalDataVersion(Context context){

		return PreferenceManager.getDefaultSharedPreferences(context).getFloat("LocalVer", 1.0F);
	}

	public static void setLocalDataVersion(Context context , float verion){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LocalVer",verion).commit();
	}

	public static void setUserAuthenticationToken(Context context , String token){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_AUTH_TOKEN",token).commit();
	}

	public static String getUserAuthenticationToken(Context context){
		// Returns an empty string when no token is stored; RequestManager.getDefaultHeader treats
		// empty as having no token.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("USER_AUTH_TOKEN","");
	}

	public static  String getCollectioAppNo(){return "110";}

	/**
	 * Sends the stored token and doSilentLogin to the login intent; the result comes back to the
	 * activity's onActivityResult under requestCode.
	 */
	public static void doLogin(Activity activity,boolean doSilentLogin,int requestCode){
		Context context = activity ;
		String authToken = getUserAuthenticationToken(context);
		// The platform "2" and service version "1.0" strings are parsed to int and float for
		// makeIntent.
		Intent intent = braneTorLogin.makeIntent(context,
				"https://accounts.example/",
				SettingsManager.getLangShortName(SettingsManager.getAppLang(context)),
				SettingsManager.getAppVersion(context),
				1,Integer.parseInt(SettingsManager.getPlatform(context)),
				Float.parseFloat(SettingsManager.getServiceVersion(context)),
				braneTorAuth.getUDID(context),authToken,doSilentLogin);
		// Sets the target component explicitly to braneTorLogin.
		intent.setClass(activity, braneTorLogin.class);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Maps 1 to ar, 2 to fa and 3 to en; any other id gives the empty string.
	 */
	public static String getLangShortName(int langId){
		String name="";
		switch (langId){
			case 1: 
				name="ar";
				break ;
			case 2 :
				name="fa";
				break ;
			case 3 : 
				name="en";
				break ;
		}
		return name;
	}

	public static void setUserNickName(Context context , String nickname){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_NICK_NAME",nickname).commit();
	}

	public static String getUserNickName(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("USER_NICK_NAME","");
	}

	public static void setUserNo(Context context ,String userNo){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_NO",userNo).commit();
	}

	/**
	 * Reads the USER_NO key that setUserNo writes.
	 */
	public static String getUserId(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("USER_NO","");
	}

	/**
	 * Returns a constant whatever the context.
	 */
	public static String getPlatform(Context context){
		return "2";
	}

	public static String getServiceVersion(Context context){
		return "1.0";
	}

	public static String getSearchServiceVersion(Context context){
		return "2.0";
	}

}
