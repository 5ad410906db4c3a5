package org.braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;

import org.braneTor.Managers.FileManager;
import org.braneTor.braneTorBooks.R;
import org.braneTor.braneTorBooks.Util.Manager;

/**
 * Shows the splash for DELAY_TIME ms (1000 = one second), then opens braneTorBooks.
 */
public class SplashiShiaBook extends Activity
{
	protected int DELAY_TIME = 1000;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spash_screen);
		
		
		// you can use this value for setting the height and width of drawables in runtime.
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		
		
		// Database paths are set on Manager here, before braneTorBooks starts.
		Manager.BLIST_DB_PATH = FileManager.getDefaultStoragePathDatabase(getApplicationContext());
		Manager.BOOK_DB_PATH = FileManager.getProjectFolder(getApplicationContext());
		
		String densityInfo = Float.toString(scale);
		Log.e("DENSITY", densityInfo);
		
		if(scale == .75)
		{
			// it is ldpi
		}
		else if(scale == 1.0)
		{
			// it is mdpi
		}
		else if(scale > 1.5)
		{
			// above hdpi
		}
		else if(scale == 1.5)
		{
			// it is hdpi
		}
		
		ImageButton splashScreenImage = (ImageButton) findViewById(R.id.splashScreenImage);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Runnable r = new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(getApplicationContext(), braneTorBooks.class);
				// Finishing keeps the splash off the back stack.
				finish();
				startActivity(intent);
				finish();
			}
		};
		// The runnable is posted on every onResume and dropped in onPause, so only a splash still
		// showing after the delay launches the main screen.
		handler.postDelayed(r, DELAY_TIME);
	}

	@Override
	protected void onPause()
	{
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
}
