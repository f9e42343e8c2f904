package com.mivatia.jljy.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import backend.StubServer;

/**
 * What the screen tests share: the backend stand-in, and waiting for a screen's worker thread
 * while the main looper runs what it posts.
 */
public final class Screens {

	private Screens() {
	}

	/** Starts the stand-in (once per JVM, before RequestJson is read) with its seed data. */
	public static void startBackend() {
		StubServer.start();
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
