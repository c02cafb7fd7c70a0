/*
 * Checks how the splash screen routes on first and later launches: the intro shown once and then
 * login, the three dialogs it raises for an unregistered package, an unreachable server and no
 * network, and later opens that reach the main screen with or without a saved auto-login. Before
 * each test a hook resets the static AppConfig login state to an empty guest. Helpers build a
 * splash activity and wait for its dialog, read a dialog's title, and tell whether any activity
 * has started yet. savedLogin stores a user with auto-login on and waits for the main screen,
 * leaving each caller to inspect the profile that results.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.IntroActivity;
import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

import apiserver.ApiServer;

/** Jobs 1 and 2: the first open (intro once, the three refusals of the splash) and the later opens. */
public class StartJobsTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void guest() {
		// AppConfig is static and outlives a single test, so the login flag and profile go back to
		// an empty guest before each test.
		AppConfig.loggedIn = false;
		AppConfig.userProfile = new UserProfile("", "", "", "", "", "");
	}

	private static boolean nothingStarted() {
		// Peeking leaves the started intent queued for a later check.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
	}

	private static AlertDialog splashDialog() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The dialog appears only after the splash's background check ends, so the helper polls
		// instead of reading it at once.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String title(Dialog dialog) {
		// Reads the AlertDialog's built-in title view, which the cast assumes is a TextView.
		return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
	}

	@Test
	public void introIsShownOnceThenLoginWithTheAboutRowSaved() {
		// A fresh store has first-open set, so the first splash launch routes to the intro.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> !nothingStarted());
		started(IntroActivity.class);
		// The second launch, on the same store, must skip the intro and go to login, which shows
		// the intro is shown only once.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> !nothingStarted());
		started(LoginActivity.class);
		assertFalse(new SettingsStore(app).isFirstOpen());
		// The about row fetched during the splash is cached in AppConfig; clearing it and
		// reloading from the database shows it was also saved locally under the same name.
		String name = AppConfig.aboutInfo.getName();
		AppConfig.aboutInfo = null;
		assertTrue(new MediaDatabaseHelper(app).loadAbout());
		assertEquals(name, AppConfig.aboutInfo.getName());
	}

	@Test
	public void introHasThreeSlidesAndSkipOrDoneOpenLogin() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// the middle slide shows the shared layout's own image and texts
		View middle = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		assertEquals(intro.getString(R.string.amazing_ringtones), ((TextView) middle.findViewById(R.id.tv_intro_title)).getText().toString());
		assertNotNull(((ImageView) middle.findViewById(R.id.iv_intro)).getDrawable());
		// Skip must open login, finish the intro and clear the first-open flag.
		intro.findViewById(R.id.skip).performClick();
		started(LoginActivity.class);
		assertTrue(intro.isFinishing());
		assertFalse(new SettingsStore(app).isFirstOpen());

		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		pager = intro.findViewById(R.id.view_pager);
		// The done button is checked only after the pager has moved to the third slide, index 2,
		// where it becomes visible.
		pager.setCurrentItem(2);
		settle();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.done).getVisibility());
		intro.findViewById(R.id.done).performClick();
		started(LoginActivity.class);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void anotherPackageGetsTheUnauthorisedDialogWithExitOnly() throws Exception {
		// Serving under another package name makes the splash show the unauthorised dialog, which
		// offers only an exit button and starts nothing.
		serveAs(ApiServer.DEFAULT_SIGN_KEY, "com.example.other");
		AlertDialog dialog = splashDialog();
		assertEquals(app.getString(R.string.error_unauth_access), title(dialog));
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(nothingStarted());
	}

	@Test
	public void noAnswerGetsTheServerErrorDialogAndTryAgainGoesOn() throws Exception {
		int closed;
		// Binding to port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so the splash's request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		AppConfig.baseUrl = "http://127.0.0.1:" + closed + "/app/api.php";
		AlertDialog dialog = splashDialog();
		assertEquals(app.getString(R.string.server_error), title(dialog));
		// The base URL points back at the working server before try-again is pressed, so the retry
		// succeeds and the splash goes on to the intro.
		AppConfig.baseUrl = server.baseUrl();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !nothingStarted());
		started(IntroActivity.class);
	}

	@Test
	public void noNetworkGetsTheNoConnectionDialog() {
		offline();
		AlertDialog dialog = splashDialog();
		assertEquals(app.getString(R.string.error_net_not_conn), title(dialog));
		assertEquals(app.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// the buttons' words show on the dialog's white background
		assertNotEquals(Color.WHITE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
		assertTrue(nothingStarted());
	}

	@Test
	public void laterOpenWithoutAutoLoginOpensMainAfterTheDelay() {
		new SettingsStore(app).setFirstOpen(false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// With first-open cleared and no auto-login, nothing starts at once; the main screen comes
		// only after a delay.
		assertTrue(nothingStarted());
		// Advancing the paused main looper by two seconds runs the delayed launch.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		started(MainActivity.class);
	}

	private void savedLogin(String password) {
		SettingsStore store = new SettingsStore(app);
		// The user is saved with the given password, with auto-login on and first-open off, so the
		// splash logs in before opening main; whether login succeeds depends on whether the server
		// accepts that password.
		store.saveUser(new UserProfile("1", "Asha Patel", "asha@example.com", "9800000001", "Ahmedabad", "12 Relief Road"), true, password);
		store.setAutoLogin(true);
		store.setFirstOpen(false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> !nothingStarted());
		started(MainActivity.class);
	}

	@Test
	public void laterOpenWithAutoLoginLogsInAndFillsTheProfile() {
		savedLogin("asha123");
		// A correct password fills the static profile from the server's answer.
		assertTrue(AppConfig.loggedIn);
		assertEquals("1", AppConfig.userProfile.getId());
		assertEquals("Asha Patel", AppConfig.userProfile.getName());
		assertEquals("asha@example.com", AppConfig.userProfile.getEmail());
		assertEquals("Ahmedabad", AppConfig.userProfile.getCity());
	}

	@Test
	public void failedAutoLoginStillOpensMainAsGuest() {
		savedLogin("wrong");
		// A rejected password still reaches the main screen but leaves the guest state set by
		// guest() in place.
		assertFalse(AppConfig.loggedIn);
		assertEquals("", AppConfig.userProfile.getId());
	}
}
