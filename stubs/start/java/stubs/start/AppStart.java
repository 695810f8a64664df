package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * The start (see README), not a test of the suite: serves the sample content with the content
 * server stand-in, launches the app's launcher activity under Robolectric as a phone (as a tablet,
 * a large screen, with -Dtablet=true), lets each activity that the app starts run in turn until a
 * screen stays, and prints each screen that opens with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** A screen stays when it starts nothing else for this long. */
	private static final long QUIET_MILLIS = 4000;

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		ContentServer server = new ContentServer(new File("stubs/server/content"), 80);
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, next).setup().get();
				next = run(app);
				System.out.println("== " + screen.getSimpleName());
				print(activity.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	/** Runs the app until it starts another activity (returned) or stays quiet (null). */
	private static Intent run(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + QUIET_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
