/*
 * Starts the splash screen against the test server and checks two things. First, it loads the app
 * details and then asks for the intro screen. Second, Firebase runs through the app's own
 * component runtime, with its event bus delivering at once.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dortalix.gujaratikalakarapp.IntroActivity;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.utils.AppConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppStartTest extends AppTest {
	@Test
	public void firstOpenAsksForAppDetailsThenShowsIntro() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> AppConfig.aboutInfo != null);
		// peek leaves the intent queued, so started() can take it and build the intro screen.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		started(IntroActivity.class);
		assertFalse(AppConfig.aboutInfo.getAppName().isEmpty());
	}

	@Test
	public void firebaseRunsOnTheAppsComponentRuntime() throws Exception {
		FirebaseApp app = FirebaseApp.getInstance();
		Field runtime = FirebaseApp.class.getDeclaredField("componentRuntime");
		runtime.setAccessible(true);
		// getDeclaredField throws NoSuchFieldException when the runtime's class lacks this field,
		// which fails the test.
		runtime.get(app).getClass().getDeclaredField("componentsByKey"); // this project's runtime, not firebase-common's
		// a set dependency resolved through the runtime
		assertTrue(app.get(UserAgentPublisher.class).getUserAgent().contains("fire-core/"));
		// initializeEagerComponents drained the event bus: events now reach subscribers at once
		List<String> got = new ArrayList<>();
		// With Runnable::run as the executor, delivery happens on the publishing thread, so got is
		// filled before publish returns.
		app.get(Subscriber.class).subscribe(String.class, Runnable::run, e -> got.add(e.getPayload()));
		app.get(Publisher.class).publish(new Event<>(String.class, "started"));
		assertEquals(Collections.singletonList("started"), got);
	}
}
