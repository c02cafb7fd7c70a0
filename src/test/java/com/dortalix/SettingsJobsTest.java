/*
 * Drives the settings screen under Robolectric and checks what each control stores or opens: the
 * notification switch saved in SettingsStore and queued on OneSignal, the consent switch shown
 * only for an EEA geography, and the rows that open a store link, the About screen, a
 * privacy-policy dialog and the feedback form. Two static helpers read a TextView's text and
 * recover the page a WebView was given, whichever load call filled it. The last two tests drive
 * the About and feedback screens directly, including the About row read back from local storage
 * once the network is off.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dortalix.gujaratikalakarapp.AboutActivity;
import com.dortalix.gujaratikalakarapp.FeedBackActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SettingActivity;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.SettingsStore;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings with the About and Feedback screens it opens. */
public class SettingsJobsTest extends AppTest {

	/**
	 * Casts the view found by id to TextView, so the id must name a TextView in the activity's
	 * current layout or the cast fails.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page as the WebView reads it: loadData's data goes in a data: URL, which ends at its first '#'. */
	private static String page(WebView webView) {
		ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
		// After loadData the text is rebuilt as a data: URL and parsed, so a body such as "a#b"
		// yields only "a", as the WebView would show it; otherwise the body passed to
		// loadDataWithBaseURL is returned as given.
		return data != null ? Uri.parse("data:" + data.mimeType + "," + data.data).getSchemeSpecificPart() : shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void notificationSwitchIsStoredAndSetsOneSignalSubscription() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SwitchCompat noti = settings.findViewById(R.id.switch_noti);
		// The switch starts on, so the first click turns notifications off.
		assertTrue(noti.isChecked());
		// The OneSignal queue is static and may already hold entries, so only its growth from this
		// count is asserted.
		int queued = OneSignal.taskQueueWaitingForInit.size();
		noti.performClick();
		assertFalse(new SettingsStore(settings).getNotificationEnabled());
		// OneSignal keeps setSubscription for when its init completes (it can't here: no app id)
		assertEquals(queued + 1, OneSignal.taskQueueWaitingForInit.size());
		// A fresh activity checks that the stored off state, not the old switch instance, sets the
		// initial checked state.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		noti = settings.findViewById(R.id.switch_noti);
		assertFalse(noti.isChecked());
		noti.performClick();
		assertTrue(new SettingsStore(settings).getNotificationEnabled());
		// Each toggle adds one queued call, so two clicks leave the queue two entries larger than
		// at the start.
		assertEquals(queued + 2, OneSignal.taskQueueWaitingForInit.size());
	}

	@Test
	public void consentRowShowsInTheEeaAndItsSwitchStoresTheStatus() throws Exception {
		ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
		// The debug geography is set by reflection so that the consent SDK reports the device as
		// in the EEA, which is what makes the settings screen show the consent row.
		java.lang.reflect.Field geography = ConsentInformation.class.getDeclaredField("debugGeography");
		geography.setAccessible(true);
		geography.set(consent, DebugGeography.DEBUG_GEOGRAPHY_EEA);
		try {
			// A non-personalised status leaves the switch unchecked, so one click must turn it
			// into a personalised status.
			consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_consent).getVisibility());
			SwitchCompat consentSwitch = settings.findViewById(R.id.switch_consent);
			assertFalse(consentSwitch.isChecked());
			consentSwitch.performClick();
			assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
		} finally {
			// The finally block puts the shared ConsentInformation instance back to a disabled
			// geography and an unknown status, even when an assertion fails, so later tests start
			// from the default consent state.
			geography.set(consent, DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
			consent.setConsentStatus(ConsentStatus.UNKNOWN);
		}
	}

	@Test
	public void rowsOpenMoreAppsAboutPrivacyPolicyAndFeedback() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Without the EEA override the consent row stays hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.ll_consent).getVisibility());
		settings.findViewById(R.id.textView_moreapp).performClick();
		// The more-apps row fires a VIEW intent whose data is the store-link string resource.
		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(settings.getString(R.string.play_more_apps), more.getDataString());

		settings.findViewById(R.id.textView_about).performClick();
		AboutActivity about = started(AboutActivity.class);
		// The About screen fills its email after an asynchronous fetch, so the test polls until
		// the expected text appears.
		waitUntil(() -> text(about, R.id.textView_about_email).equals("support@example.com"));
		settings.findViewById(R.id.textView_privacy).performClick();
		// The privacy policy opens in a dialog rather than an activity, so its WebView is taken
		// from the latest dialog and read through page().
		WebView policy = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertTrue(page(policy).contains("keeps everything in memory"));

		settings.findViewById(R.id.textView_feedback).performClick();
		started(FeedBackActivity.class);
	}

	@Test
	public void aboutShowsServerDetailsThenTheSavedRowOffline() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitUntil(() -> text(about, R.id.textView_about_email).equals("support@example.com"));
		assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());
		// Reading through page() lets the check pass whichever load call the activity used.
		assertTrue(page(about.findViewById(R.id.webView)).contains("served by the local stand-in server"));
		waitUntil(() -> {
			SystemClock.sleep(50); // Picasso hands its results over on a delay of the device clock
			return ((ImageView) about.findViewById(R.id.imageView_about_logo)).getDrawable() != null;
		});

		// Clearing the cached about info and going offline forces the new activity to use the row
		// saved locally by the first load, so the same email, contact and version appear without
		// the server.
		AppConfig.aboutInfo = null;
		offline();
		AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("support@example.com", text(offline, R.id.textView_about_email));
		assertEquals("+91 90000 00000", text(offline, R.id.textView_about_contact));
		assertEquals("1.0", text(offline, R.id.textView_about_appversion));
	}

	@Test
	public void feedbackChecksEachFieldThenShowsTheServersAnswer() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View submit = feedback.findViewById(R.id.button_fb_submit);
		// Fields are filled one per round: each submit must flag the first field that is still
		// empty, in the order name, email, address, with the cannot_empty error, and that field is
		// filled before the next click.
		int[] fields = {R.id.et_fb_name, R.id.et_fb_email, R.id.et_fb_address};
		String[] values = {"Meera Joshi", "meera@example.com", "Please add more garba ringtones"};
		for (int i = 0; i < fields.length; i++) {
			submit.performClick();
			assertEquals(feedback.getString(R.string.cannot_empty), ((EditText) feedback.findViewById(fields[i])).getError().toString());
			((EditText) feedback.findViewById(fields[i])).setText(values[i]);
		}
		submit.performClick();
		// The server's reply comes back asynchronously as a toast, so the test polls for it before
		// checking its text.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		// A successful send clears the message field.
		assertEquals("", text(feedback, R.id.et_fb_address));
	}
}
