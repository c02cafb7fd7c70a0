/*
 * Checks how SettingsStore keeps a signed-in user and what logout leaves of it. The first test
 * reads the raw "setting" preferences to see that each field is stored in encrypted form and
 * decrypts back through AppHelper.decrypt, while the getters return plain values. The second test
 * sets the state a remembered auto-login leaves, logs out through AppHelper, and then starts
 * SplashActivity to show that the next start reaches MainActivity still signed out.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** SettingsStore's remembered user, and what logout leaves of it. */
public class LoginStateTest extends AppTest {
	@Test
	public void savedUserIsKeptEncrypted() {
		Application app = RuntimeEnvironment.getApplication();
		SettingsStore store = new SettingsStore(app);
		store.saveUser(new UserProfile("1", "Asha Patel", "asha@example.com", "9800000001", "Ahmedabad", "12 Relief Road"), true, "asha123");

		SharedPreferences raw = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String[] keys = {"uid", "name", "email", "mobile", "city", "address", "pass"};
		String[] plain = {"1", "Asha Patel", "asha@example.com", "9800000001", "Ahmedabad", "12 Relief Road", "asha123"};
		// For each key, the stored string must be non-empty, must not contain the plain value, and
		// must decrypt to it. The key is the assertion message, so a failure names the field.
		for (int i = 0; i < keys.length; i++) {
			String stored = raw.getString(keys[i], "");
			assertFalse(keys[i], stored.isEmpty() || stored.contains(plain[i]));
			assertEquals(plain[i], AppHelper.decrypt(stored));
		}
		// Joining five getter results with "|" lets one assertion compare them all against the
		// plain values in the same order.
		assertEquals(String.join("|", "asha@example.com", "asha123", "9800000001", "Ahmedabad", "12 Relief Road"),
				String.join("|", store.getEmail(), store.getPassword(), store.getMobile(), store.getCity(), store.getAddress()));
		assertTrue(store.isRemembered());
	}

	@Test
	public void logoutEndsTheRememberedAutoLogin() {
		SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
		// signed in, remembered, with auto-login on, as LoginActivity leaves it
		store.saveUser(new UserProfile("1", "Asha Patel", "asha@example.com", "", "", ""), true, "asha123");
		store.setAutoLogin(true);
		store.setFirstOpen(false);
		// AppConfig.loggedIn is a static flag, so it is set by hand to match what a real sign-in
		// would leave.
		AppConfig.loggedIn = true;

		new AppHelper(Robolectric.buildActivity(MainActivity.class).setup().get()).logout();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(AppConfig.loggedIn);
		assertFalse(store.isRemembered());
		// After logout the stored password no longer matches the one saved, so the remembered
		// auto-login has nothing valid to sign in with.
		assertNotEquals("asha123", store.getPassword());

		// the next start tries its auto-login without the password and stays signed out; the main screen's
		// storage permission request, still queued, is no start of the app's
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Splash still goes on to MainActivity, but loggedIn stays false, so the auto-login
		// attempt did not succeed.
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppConfig.loggedIn);
	}
}
