/*
 * STAND-IN for the sign-in service's screen, which can't be had here. It is compiled into the app
 * and registered in the manifest so that SettingsManager.doLogin can start it. It asks nothing and
 * answers at once: a normal call signs in with a new token, a nickname and a user number; the
 * silent call that signing out makes answers the token "-1".
 */
package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class braneTorLogin extends Activity
{
	public static Intent makeIntent(Context context, String url, String lang, int appVersion, int appCode,
			int platform, float serviceVersion, String udid, String authToken, boolean silent)
	{
		Intent intent = new Intent(context, braneTorLogin.class);
		intent.putExtra("udid", udid);
		intent.putExtra("silent", silent);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		if (getIntent().getBooleanExtra("silent", false))
		{
			result.putExtra("token", "-1");
		}
		else
		{
			String udid = getIntent().getStringExtra("udid");
			result.putExtra("token", UUID.randomUUID().toString().replace("-", ""));
			result.putExtra("user_nick_name", "reader");
			result.putExtra("user_no", String.valueOf(Math.abs((udid == null ? "" : udid).hashCode()) % 100000));
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
