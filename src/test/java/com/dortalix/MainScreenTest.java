/*
 * Runs MainActivity's startup, drawer and profile flows against the test server. Startup covers
 * refreshing or reading the cached about row, the permission request with code 101, and the banner
 * ad that depends on the server flag and the package check. The drawer part covers each of its 11
 * rows, the rate row's fallback to a web page, profile editing and logout. The @Before method
 * resets the static AppConfig user to a guest, so no test sees a user left by another. next()
 * consumes started-activity intents, so checks must follow the taps in the order they happened.
 */
package com.dortalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.fragment.HomeFragment;
import com.dortalix.fragment.ProfileFragment;
import com.dortalix.gujaratikalakarapp.FavouriteActivity;
import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.ProfileEditActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.RingtoneActivity;
import com.dortalix.gujaratikalakarapp.SettingActivity;
import com.dortalix.gujaratikalakarapp.UploadActivity;
import com.dortalix.gujaratikalakarapp.VideosActivity;
import com.dortalix.gujaratikalakarapp.WallpaperActivity;
import com.dortalix.items.AboutInfo;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.SettingsStore;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs 5, 6 and 7: the main screen, its drawer, the profile and logout. */
public class MainScreenTest extends AppTest {
	/**
	 * The Robolectric application, used for strings, the package manager and the local databases.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void guest() {
		AppConfig.loggedIn = false;
		AppConfig.userProfile = new UserProfile("", "", "", "", "", "");
	}

	private static RecyclerView drawer(Activity main) {
		return main.findViewById(R.id.rv_nav);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static LinearLayout bannerArea(Activity main) {
		return main.findViewById(R.id.ll_adView);
	}

	@Test
	public void mainRefreshesTheAboutRowAndAsksForStorageAndPhoneState() {
		MediaDatabaseHelper db = new MediaDatabaseHelper(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// db::loadAbout serves as the wait condition; it becomes true once the main screen's
		// refresh has stored the about row locally.
		waitUntil(db::loadAbout);
		assertEquals(app.getString(R.string.app_name), main.getSupportActionBar().getTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_nav) instanceof HomeFragment);
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// The request uses code 101 and asks for storage write and phone state together, in that
		// order.
		assertEquals(101, asked.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
		// Answering -1, the platform's denied value, for both permissions must produce the toast
		// saying files can't be saved.
		main.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{-1, -1});
		assertEquals(app.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineMainUsesTheCachedAboutRow() {
		// The about row is saved to the database, the static copy is cleared and the network is
		// turned off. The name read after setup can then only come from the cached row.
		AppConfig.aboutInfo = new AboutInfo("Cached name", "logo.png", "", "1.0", "", "", "", "", "", "");
		new MediaDatabaseHelper(app).saveAbout();
		AppConfig.aboutInfo = null;
		offline();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Cached name", AppConfig.aboutInfo.getName());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.error_net_not_conn)));
	}

	@Test
	public void bannerIsShownAfterTheConsentCheckWhenTheServerTurnsItOn() throws Exception {
		// The server turns on its "banner_ad" detail; the AdView is added only after the consent
		// check, hence the wait for a child.
		server.setAppDetail("banner_ad", "true");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> bannerArea(main).getChildCount() > 0);
		assertTrue(bannerArea(main).getChildAt(0) instanceof AdView);
	}

	@Test
	public void anotherPackageIsRefusedWithoutConsentOrBanner() throws Exception {
		// serveAs makes the server answer for another package. Even with bannerAdEnabled forced
		// on, the unauthorised-access alert appears and no banner is added.
		serveAs(ApiServer.DEFAULT_SIGN_KEY, "com.example.other");
		AppConfig.bannerAdEnabled = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof androidx.appcompat.app.AlertDialog));
		settle();
		// Only AppCompat AlertDialogs are kept, and the title is read through AppCompat's
		// alertTitle view.
		View title = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).findFirst().get().findViewById(R.id.alertTitle);
		assertEquals(app.getString(R.string.error_unauth_access), ((TextView) title).getText().toString());
		assertEquals(0, bannerArea(main).getChildCount());
	}

	@Test
	public void drawerListsItsEntriesAndOpensEachScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView nav = drawer(main);
		settle();
		// 11 rows in this order: 0 home, 1 to 5 the list, favourite and upload screens, 6 profile,
		// 7 rate, 8 share, 9 settings, 10 log in or log out.
		assertEquals(11, nav.getAdapter().getItemCount());
		assertEquals(app.getString(R.string.rateapp), ((TextView) nav.getLayoutManager().findViewByPosition(7).findViewById(R.id.tv_nav_title)).getText());
		assertEquals(app.getString(R.string.log_in), ((TextView) nav.getLayoutManager().findViewByPosition(10).findViewById(R.id.tv_nav_title)).getText());
		// screens[0] is null because row 0 swaps in the home fragment instead of starting an
		// activity, so the loop starts at 1.
		Class<?>[] screens = {null, WallpaperActivity.class, RingtoneActivity.class, VideosActivity.class, FavouriteActivity.class, UploadActivity.class};
		for (int i = 1; i < screens.length; i++) {
			tapRow(nav, i);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		tapRow(nav, 9);
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

		// As a guest, the profile row shows the profile fragment with its not-signed-in text
		// visible.
		tapRow(nav, 6);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_nav) instanceof ProfileFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_notlog).getVisibility());
		tapRow(nav, 0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_nav) instanceof HomeFragment);

		tapRow(nav, 7);
		// The rate row first tries the market URI for this package.
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), next().getData());
		tapRow(nav, 8);
		Intent share = next();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));

		// As a guest, the last row reads "log in" and starts LoginActivity with from=app without
		// finishing the main screen. In the logout test the same row finishes it.
		tapRow(nav, 10);
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("app", login.getStringExtra("from"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void rateAppFallsBackToTheWebPageWithoutAMarket() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The browser is registered only for the web URL, and checkActivities(true) makes
		// unresolved starts fail. The market intent therefore fails, and the tap must fall back to
		// this web intent.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(drawer(main), 7);
		assertEquals(web.getData(), next().getData());
	}

	@Test
	public void profileLoadsTheUserAndShowsTheEditedValuesOnReturn() {
		// signed in as LoginActivity leaves it: id, name and email
		AppConfig.userProfile = new UserProfile("2", "Ravi Shah", "ravi@example.com", "", "", "");
		AppConfig.loggedIn = true;
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		tapRow(drawer(main), 6);
		// The mobile number is not in the signed-in profile, so seeing it proves the fragment
		// fetched the user from the server.
		waitUntil(() -> text(main, R.id.textView_prof_mobile).equals("9800000002"));
		assertEquals("Ravi Shah", text(main, R.id.textView_prof_fname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prof_phone).getVisibility());

		shadowOf(main).clickMenuItem(R.id.item_profile_edit);
		// The main screen is paused and stopped as if the edit screen covered it, so
		// restart().resume() later replays the return to it.
		screen.pause().stop();
		ProfileEditActivity edit = started(ProfileEditActivity.class);
		assertEquals("ravi@example.com", text(edit, R.id.editText_profedit_email));
		((TextView) edit.findViewById(R.id.editText_profedit_email)).setText("asha@example.com");
		edit.findViewById(R.id.button_prof_update).performClick();
		// An email that belongs to another account is rejected with an error on the field, and the
		// edit screen stays open.
		waitUntil(() -> ((TextView) edit.findViewById(R.id.editText_profedit_email)).getError() != null);
		assertFalse(edit.isFinishing());

		((TextView) edit.findViewById(R.id.editText_profedit_email)).setText("ravi@example.com");
		((TextView) edit.findViewById(R.id.editText_profedit_city)).setText("Vadodara");
		((TextView) edit.findViewById(R.id.editText_profedit_address)).setText("5 Lake View");
		edit.findViewById(R.id.button_prof_update).performClick();
		waitUntil(edit::isFinishing);
		// On return the profile shows the new city and address, and the address row becomes
		// visible.
		screen.restart().resume();
		assertEquals("Vadodara", text(main, R.id.textView_prof_city));
		assertEquals("5 Lake View", text(main, R.id.textView_prof_address));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prof_address).getVisibility());
	}

	@Test
	public void logoutFromTheDrawerClearsTheLoginAndOpensLogin() {
		// Signs in through the login screen with remember on, which then starts MainActivity.
		AccountJobsTest.logIn(AccountJobsTest.login(), "asha@example.com", "asha123", true);
		MainActivity main = started(MainActivity.class);
		RecyclerView nav = drawer(main);
		settle();
		assertEquals(app.getString(R.string.log_out), ((TextView) nav.getLayoutManager().findViewByPosition(10).findViewById(R.id.tv_nav_title)).getText());
		tapRow(nav, 10);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// When signed in, the same last row logs out and also finishes the main screen. The static
		// user id is emptied and the remembered login is dropped.
		assertTrue(main.isFinishing());
		assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.loggedIn);
		assertEquals("", AppConfig.userProfile.getId());
		assertFalse(new SettingsStore(app).isRemembered());
	}
}
