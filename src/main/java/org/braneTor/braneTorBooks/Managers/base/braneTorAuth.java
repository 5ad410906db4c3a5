/*
 * Keeps a random UUID in the default preferences as the install's id, makes hex MD5 digests of
 * UTF-8 text, and builds per-request tokens from both.
 */
package org.braneTor.braneTorBooks.Managers.base;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device's identity on the servers: an id made once for this install, and for each request a
 * fresh code with its digest.
 */
public class braneTorAuth {

	public static String getUDID(Context context) {
		android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String udid = pref.getString("UDID", "");
		// An empty value counts as unset. The first call creates the id and commits it
		// synchronously, so every later call and every token uses the same id.
		if (udid.equals("")) {
			udid = UUID.randomUUID().toString();
			pref.edit().putString("UDID", udid).commit();
		}
		return udid;
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a missing MD5 provider or encoding, yields "".
			return "";
		}
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** code is new for each request; authorization is its digest with this install's id. */
	public static ConnAuthToken getAuthorizationCode(Context context) {
		ConnAuthToken token = new ConnAuthToken();
		// With the dashes removed, the code is 32 hex characters.
		token.code = UUID.randomUUID().toString().replace("-", "");
		token.authorization = md5(token.code + getUDID(context));
		return token;
	}
}
