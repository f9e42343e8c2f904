/*
 * Robolectric tests of where the splash leads. routeFromSplash starts the splash and waits for the
 * launch reply to colour the logo. It then advances the main looper clock by two seconds so the
 * delayed step runs, and returns the next started intent. The stored preferences decide whether
 * that intent opens the guide, login or the main screen.
 */
package com.mivatia.jljy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivatia.jljy.activity.login.BannerActivity;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.main.TabHostActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Starts the backend and resets its seed data before each test, since the splash requests
		// its launch record.
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		// Waits for request threads so that none posts into the next test; the screens here were
		// not opened through Screens.open, so none of them is destroyed.
		Screens.closeAll();
	}

	/** Starts the splash, waits for its launch screen reply and its delay, returns where it went. */
	private Intent routeFromSplash() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ImageView logo = (ImageView) splash.findViewById(R.id.iv_logo);
		// the stand-in's launch record sets this colour
		Screens.waitFor(() -> logo.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) logo.getBackground()).getColor() == Color.parseColor("#1E5AA8"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		Intent next = routeFromSplash();
		assertEquals(BannerActivity.class.getName(), next.getComponent().getClassName());

		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, next).setup().get();
		View start = banner.findViewById(R.id.btn_start);
		// The start button is hidden on the first guide page; the test then jumps to the last page
		// before tapping it.
		assertEquals(View.GONE, start.getVisibility());
		ViewPager pager = (ViewPager) banner.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		start.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banner.isFinishing());
	}

	@Test
	public void laterRunsOpenLoginOrTheMainScreenWithAutologin() {
		// A count of 1 marks a later run; with no count stored, the splash goes to the guide
		// instead.
		context.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());

		// The count set above still applies, so autologin alone changes the target to the main
		// screen at tab index 0.
		context.getSharedPreferences("config", 0).edit().putBoolean("autologin", true).commit();
		Intent next = routeFromSplash();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("index", -1));
	}
}
