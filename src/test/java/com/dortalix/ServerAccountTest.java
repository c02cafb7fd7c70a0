/*
 * Runs the account requests end to end through the app's own tasks. Each request body is built
 * with AppHelper.buildApiRequest, using the positional slot layout the screens use. The body goes
 * to a task through the inherited run helper, and the values the task reports come back as an
 * array. The main test chains register, login, profile fetch, update, re-fetch and re-login, so
 * each step relies on the server state the step before it left. Profile results are read from the
 * static AppConfig.userProfile after each profile task finishes.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortalix.interfaces.LoginCallback;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.task.ActionStatusTask;
import com.dortalix.task.LoginTask;
import com.dortalix.task.SimpleStatusTask;
import com.dortalix.task.StatusMessageTask;
import com.dortalix.task.StatusTask;
import com.dortalix.task.UserProfileTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.RequestBody;

/** The account jobs (register, login, forgot password, profile, profile update) and feedback, through the app's tasks. */
public class ServerAccountTest extends AppTest {
	/**
	 * Built on the Robolectric application context, so requests are built without a device.
	 */
	private final AppHelper api = new AppHelper(RuntimeEnvironment.getApplication());

	// as LoginActivity.performLogin and SplashActivity build it
	private RequestBody login(String email, String password) {
		// Of the seventeen string slots after the zero, only the seventh (email) and eighth
		// (password) are filled, and both trailing file arguments are null.
		return api.buildApiRequest("user_login", 0, "", "", "", "", "", "", email, password, "", "", "", "", "", "", "", "", "", null, null);
	}

	// as ProfileFragment builds it
	private RequestBody profile(String id) {
		// The user id goes in the thirteenth string slot, the same slot the profile update uses
		// for it.
		return api.buildApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", id, "", "", "", "", null, null);
	}

	@Test
	public void registeredUserLogsInAndUpdatesProfile() {
		// System.nanoTime makes the address unique on each run, so registration is not refused by
		// users left from earlier runs, and resending this same body at the end triggers the
		// duplicate case on purpose.
		String email = "meera" + System.nanoTime() + "@example.com";
		// RegisterActivity: email, password, name, phone
		RequestBody register = api.buildApiRequest("user_register", 0, "", "", "", "", "", "", email,
				"meera789", "Meera Joshi", "9800000003", "", "", "", "", "", "", "", null, null);
		Object[] r = run(StatusListener.class, SimpleStatusTask::new, register);
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);

		// The id read from r[3] keys both profile fetches and the update, so a failed login makes
		// every later step fail too.
		r = run(LoginCallback.class, LoginTask::new, login(email, "meera789"));
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);
		assertEquals("Meera Joshi", r[4]);
		String id = (String) r[3];

		// The checks read AppConfig.userProfile after the task, so they see the profile this
		// request loaded.
		r = run(StatusListener.class, UserProfileTask::new, profile(id));
		assertEquals("1", r[1]);
		assertEquals(email, AppConfig.userProfile.getEmail());
		assertEquals("9800000003", AppConfig.userProfile.getMobile());

		// ProfileEditActivity: email, password, name, phone, city, address, user id
		RequestBody update = api.buildApiRequest("user_profile_update", 0, "", "", "", "", "", "", email,
				"meera000", "Meera J", "9800000004", "Vadodara", "5 Mandvi", id, "", "", "", "", null, null);
		// The password moves from the registered one to a new one along with name, phone, city and
		// address; the later login with the new password confirms that it changed.
		r = run(StatusListener.class, StatusMessageTask::new, update);
		assertEquals("1", r[1]);

		// The returned array is ignored here; only the refreshed AppConfig.userProfile is checked.
		run(StatusListener.class, UserProfileTask::new, profile(id));
		assertEquals(id, AppConfig.userProfile.getId());
		assertEquals("Meera J", AppConfig.userProfile.getName());
		assertEquals("Vadodara", AppConfig.userProfile.getCity());
		assertEquals("5 Mandvi", AppConfig.userProfile.getAddress());
		assertEquals("1", run(LoginCallback.class, LoginTask::new, login(email, "meera000"))[1]);

		// a second registration with the same email: RegisterActivity shows messages with "already" on the email field
		r = run(StatusListener.class, SimpleStatusTask::new, register);
		// The body is unchanged from the first call, so the only difference is that the email now
		// exists: r[1] becomes "0" and r[2] carries the message.
		assertEquals("0", r[1]);
		assertTrue((String) r[2], ((String) r[2]).contains("already"));
	}

	@Test
	public void wrongPasswordIsRefusedWithMessageAndNoUser() {
		// r[0] stays "1" while r[1] is "0", and the empty r[3] shows that no user id came back.
		Object[] r = run(LoginCallback.class, LoginTask::new, login("asha@example.com", "asha124"));
		assertEquals("1", r[0]);
		assertEquals("0", r[1]);
		assertTrue(((String) r[2]).length() > 0);
		assertEquals("", r[3]);
		// The correct password straight after shows that the refusal came from the password alone.
		assertEquals("1", run(LoginCallback.class, LoginTask::new, login("asha@example.com", "asha123"))[1]);
	}

	@Test
	public void forgotPasswordIsSent() {
		// LoginActivity's forgot-password dialog
		Object[] r = run(StatusListener.class, ActionStatusTask::new, api.buildApiRequest("user_forgot_pass", 0, "", "", "", "", "", "",
				"ravi@example.com", "", "", "", "", "", "", "", "", "", "", null, null));
		// Only the email slot is filled for this request.
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);
		assertTrue(((String) r[2]).length() > 0);
	}

	@Test
	public void feedbackIsTaken() {
		// FeedBackActivity: email, name, message
		Object[] r = run(StatusListener.class, StatusTask::new, api.buildApiRequest("get_feedback", 0, "", "", "", "", "", "",
				"ravi@example.com", "", "Ravi Shah", "", "", "", "", "More garba tones please", "", "", "", null, null));
		// The email is in slot seven, the name in slot nine and the message in slot fourteen.
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);
		assertTrue(((String) r[2]).length() > 0);
	}
}
