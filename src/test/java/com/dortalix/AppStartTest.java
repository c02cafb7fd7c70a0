package com.dortalix;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.dortalix.gujaratikalakarapp.IntroActivity;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {
	@Test
	public void firstOpenAsksForAppDetailsThenShowsIntro() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> AppConfig.adSettings != null);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		started(IntroActivity.class);
		assertFalse(AppConfig.adSettings.getAppName().isEmpty());
	}
}
