package com.mivatia.jljy.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * The program's start (the README's start command; not one of the tests): the backend stand-in
 * on a loopback port, then SplashActivity under Robolectric pointed at it, following each screen
 * that the app opens and printing it, until no screen opens another within ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// Prints the address the backend listens on, so the screens that follow can be matched to
		// its traffic.
		System.out.println("backend stand-in: " + StubServer.start());
		Activity screen = Robolectric.setupActivity(SplashActivity.class);
		System.out.println("screen: " + screen.getClass().getName());
		while (true) {
			Intent next = null;
			// Each round sleeps 50 ms of real time, giving replies from the backend thread time to
			// arrive, and runs 100 ms of looper time. 100 rounds come to 10 s of looper time, or
			// about 5 s of real time.
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(screen).getNextStartedActivity();
			}
			// If no screen opened within the window, the run is over and ends normally.
			if (next == null) {
				return;
			}
			// asSubclass throws if the started intent names a class that is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("screen: " + screen.getClass().getName());
		}
	}
}
