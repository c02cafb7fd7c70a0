/*
 * Robolectric tests that drive the login and registration screens through their real views. They
 * type into EditText fields and perform clicks, then read field errors, toasts, the login state in
 * AppConfig, the saved settings and the activities started next. Checks that depend on a server
 * reply first wait, through waitUntil, for a new toast, a started activity or an error to appear.
 * AppConfig keeps the login state in static fields, which guest resets so every test starts as a
 * logged-out guest.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.RegisterActivity;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: login (checks, remember me, wrong password, forgot password, skip) and register. */
public class AccountJobsTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void guest() {
		AppConfig.loggedIn = false;
		AppConfig.userProfile = new UserProfile("", "", "", "", "", "");
	}

	/**
	 * setup() moves the activity through create, start and resume so its views can be used at
	 * once; the from extra is an empty string.
	 */
	static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "")).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field shows no error.
	 */
	private static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the toast that the app's background task ends with, and gives its text. */
	private static String toastAfter(Runnable action) {
		// Counted before the action runs, so only a toast shown afterwards ends the wait, not one
		// left over from an earlier step.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * peekNextStartedActivity only looks at the queue of started intents and leaves the intent in
	 * place.
	 */
	private static boolean nothingStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
	}

	/**
	 * Returns once any activity has started without checking which one, so callers follow it with
	 * started.
	 */
	static void logIn(LoginActivity login, String email, String password, boolean remember) {
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		((CheckBox) login.findViewById(R.id.checkBox)).setChecked(remember);
		click(login, R.id.button_login);
		waitUntil(() -> !nothingStarted());
	}

	@Test
	public void loginChecksEmptyAndInvalidEmail() {
		LoginActivity login = login();
		click(login, R.id.button_login);
		assertEquals(app.getString(R.string.cannot_empty), error(login, R.id.et_email));
		// An address without @ passes the empty check but fails the format check, and no screen is
		// opened.
		type(login, R.id.et_email, "asha.example.com");
		type(login, R.id.et_password, "asha123");
		click(login, R.id.button_login);
		assertEquals(app.getString(R.string.error_invalid_email), error(login, R.id.et_email));
		assertTrue(nothingStarted());
	}

	@Test
	public void loginWithRememberMeSavesTheProfileAndTurnsAutoLoginOn() {
		logIn(login(), "asha@example.com", "asha123", true);
		started(MainActivity.class);
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AppConfig.loggedIn);
		assertEquals("1", AppConfig.userProfile.getId());
		SettingsStore store = new SettingsStore(app);
		assertTrue(store.isRemembered());
		assertTrue(store.isAutoLogin());
		assertEquals("asha@example.com", store.getEmail());
		assertEquals("asha123", store.getPassword());
		// The raw preference under "pass" differs from the typed password while getPassword gives
		// it back, so the store keeps it in another form.
		assertNotEquals("asha123", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("pass", ""));
		// A fresh login screen fills both fields from the remembered settings.
		LoginActivity again = login();
		assertEquals("asha@example.com", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
		assertEquals("asha123", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity login = login();
		type(login, R.id.et_email, "asha@example.com");
		type(login, R.id.et_password, "nope");
		// This text comes from the server reply, not from a string resource.
		assertEquals("Invalid password", toastAfter(() -> click(login, R.id.button_login)));
		assertTrue(nothingStarted());
		assertFalse(AppConfig.loggedIn);
	}

	@Test
	public void forgotPasswordSendsTheEmailFromItsDialog() {
		LoginActivity login = login();
		click(login, R.id.tv_forgotpass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With the field empty, the dialog shows a local toast at once, so no wait is needed.
		dialog.findViewById(R.id.button_forgetpass).performClick();
		assertEquals(app.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editText_forgetpass)).setText("ravi@example.com");
		String message = toastAfter(() -> dialog.findViewById(R.id.button_forgetpass).performClick());
		assertTrue(message, message.contains("sent"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void skipBrowsesAsGuest() {
		LoginActivity login = login();
		click(login, R.id.button_skip);
		started(MainActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(AppConfig.loggedIn);
	}

	@Test
	public void registerChecksTheFormThenRegistersAndGoesBackToLogin() {
		click(login(), R.id.tv_signup);
		RegisterActivity reg = started(RegisterActivity.class);
		click(reg, R.id.button_register);
		assertEquals(app.getString(R.string.enter_name), error(reg, R.id.et_regis_name));
		// nanoTime makes the email differ on each run, so the server does not reject it as already
		// used.
		String email = "new" + System.nanoTime() + "@example.com";
		type(reg, R.id.et_regis_name, "Nila Desai");
		type(reg, R.id.et_regis_email, email);
		type(reg, R.id.et_regis_password, "nila789");
		type(reg, R.id.et_regis_cpassword, "nila78");
		click(reg, R.id.button_register);
		assertEquals(app.getString(R.string.pass_nomatch), error(reg, R.id.et_regis_cpassword));
		type(reg, R.id.et_regis_cpassword, "nila789");
		click(reg, R.id.button_register);
		// Each click reports the next failing check: name first, then password match, then phone.
		assertEquals(app.getString(R.string.enter_phone), error(reg, R.id.et_regis_phone));
		type(reg, R.id.et_regis_phone, "9800000003");
		click(reg, R.id.button_register);
		waitUntil(() -> !nothingStarted());
		assertTrue(reg.isFinishing());
		// Logging in with the new account, with remember off, shows that the server stored the
		// name.
		logIn(started(LoginActivity.class), email, "nila789", false);
		started(MainActivity.class);
		assertEquals("Nila Desai", AppConfig.userProfile.getName());
	}

	@Test
	public void registerWithAUsedEmailShowsTheServerMessageOnTheEmailField() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_regis_name, "Asha Again");
		type(reg, R.id.et_regis_email, "asha@example.com");
		type(reg, R.id.et_regis_password, "x1");
		type(reg, R.id.et_regis_cpassword, "x1");
		type(reg, R.id.et_regis_phone, "9800000009");
		click(reg, R.id.button_register);
		waitUntil(() -> error(reg, R.id.et_regis_email) != null);
		assertTrue(error(reg, R.id.et_regis_email).toString().contains("already"));
		// The back-to-login link only finishes this screen, and nothing new is started.
		click(reg, R.id.tv_login_regis);
		assertTrue(reg.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
