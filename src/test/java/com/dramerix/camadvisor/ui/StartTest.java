/*
 * Checks where the welcome screen routes when no user is saved, and that leaving it during the
 * splash starts nothing. It also checks that a saved user's main screen has four tabs and can be
 * torn down. Routes are read from the shadow's started-activity queue after the main looper's fake
 * clock has moved on by 2500 ms.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestCase {

	@Test
	public void welcomeWithoutUserRoutesToLoginAfterSplash() {
		// Backing out during the splash opens nothing (only a process's first splash waits).
		ActivityController<ActivityWelcome> left = Robolectric.buildActivity(ActivityWelcome.class).setup();
		// Drains any route started at once, so the later null check sees only what the delay would
		// have started.
		shadowOf(left.get()).getNextStartedActivity(); // routed at once if already shown
		left.get().onBackPressed();
		// Destroying the activity before the delay passes must leave the routing undone.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertNull(shadowOf(left.get()).getNextStartedActivity());

		ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
		// A fresh welcome screen waits out the splash and, with no saved user, opens login and
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.get().isFinishing());
	}

	@Test
	public void mainActivityForSavedUserShowsFourTabs() {
		login(ADVISOR, PASSWORD);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ControlScrollViewPager pager = main.get().findViewById(R.id.view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Leaving the app destroys the tabs' views, which must let go of their kept views.
		main.pause().stop().destroy();
	}
}
