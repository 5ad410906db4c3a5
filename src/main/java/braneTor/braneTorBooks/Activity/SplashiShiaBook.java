package braneTor.braneTorBooks.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.braneTor.braneTorBooks.R;

import unnamed.SplashDelayRunnable;

/** shows first screen of the application.*/
public class SplashiShiaBook extends Activity {

    // Delay before leaving the splash screen, in milliseconds
    private int splashDelay = 1000;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spash_screen);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Handler handler = new Handler();
    	// Runs on every resume, so coming back to the splash screen schedules the runnable again.
    	handler.postDelayed(new SplashDelayRunnable(this), splashDelay);
    }
}
