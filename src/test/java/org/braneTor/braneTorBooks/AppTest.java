/*
 * Base for Robolectric tests that drive the app the way a launch does. Before each test it starts
 * the StubServers HTTP servers and marks external storage mounted. Subclasses then call startApp
 * or startOffline, which go from the manifest's launcher intent through the splash activity to the
 * home activity. open and next build activities from recorded intents as Android would resolve
 * them. idle and waitFor pump the main looper so that posted work runs.
 */
package org.braneTor.braneTorBooks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import org.braneTor.braneTorBooks.Activity.braneTorBooks;

import stubs.StubServers;

/** Runs the program in its host as a user does: the stand-in servers up, storage mounted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void host() {
		// This runs before every test in every subclass, so StubServers.start is called once per
		// test.
		StubServers.start(StubServers.port());
		// BookFilesTest unmounts storage to make createDB fail, so each test must begin with it
		// mounted again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A start after the first: the language chosen and the what's-new message seen. */
	protected static void chosenLanguage(String lang) {
		// commit, unlike apply, writes synchronously, so the values are stored before startApp
		// builds any activity.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("AppLang", lang).putBoolean("isFirestTime", false).commit();
	}

	/** The manifest's launcher intent, its splash, then the home screen it opens. */
	protected static braneTorBooks startApp() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity splash = open(launch);
		// idleFor runs every task posted with a delay of up to two seconds, such as a timed switch
		// away from the splash; next then reads the intent that the splash started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash);
	}

	/** A later start with no network, so that the start makes no update check of its own. */
	protected static braneTorBooks startOffline() {
		// With no active network info the app sees no connection, so the tests alone decide which
		// requests reach the servers.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chosenLanguage("1");
		return startApp();
	}

	/** Opens the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// Only the component's class name picks the class. A ClassNotFoundException, meaning
			// the named activity is not on the test classpath, fails the test.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives create, start, post-create, resume and visible. The intent is passed
			// along so that the activity can read its extras.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent it returns. Activities started through the
		// application context are recorded on the application's shadow, which is why that shadow
		// is checked second.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("nothing was started from " + from);
		return open(intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the UI thread and the workers run until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is wall-clock time, not looper time: the workers run on real threads, so the
		// loop sleeps 20 ms between checks to let them progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers whatever the workers posted to the main looper before the
			// condition is read.
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
