/*
 * Runs as a plain Java program that boots the app's launcher activity under Robolectric and saves
 * one rendered frame as a PNG. main runs the class through JUnitCore so the Robolectric runner
 * sets up the Android environment, and start does the capture. The exit code reports whether that
 * single test passed.
 */
package cn.solrelin.entertainment.miner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static android.os.Looper.getMainLooper;

/**
 * The start (README), not a test: launches the manifest's launcher activity in Robolectric with
 * the real manifest and resources on the landscape screen of robolectric.properties, lets it run
 * and writes what the screen shows to the PNG named by the first argument.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/**
	 * Default output path; main replaces it with its first argument before the test runs, and the
	 * test reads it when writing.
	 */
	static String out = "target/screen.png";

	public static void main(String[] args) {
		if (args.length > 0) {
			out = args[0];
		}
		// Going through JUnitCore rather than calling start directly is what gives the test its
		// Robolectric environment.
		boolean ok = JUnitCore.runClasses(LaunchApp.class).wasSuccessful();
		System.out.println(ok ? "screen written to " + out : "start failed");
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Asks the package manager for the manifest's launcher entry; with no launcher activity
		// this is null and the test fails on the next line.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Advances the main looper one simulated second so messages posted during startup run
		// before the frame is drawn.
		Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the PNG has the screen's dimensions.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream file = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}
}
