/*
 * Exercises the upload screen's three tabs end to end: each test finds a tab fragment, answers its
 * picker intents with files, sets spinners and text fields, submits, and reads the toast the tab
 * shows. Uploaded items are then fetched back with the app's own request builder, so the checks
 * see what the server stored. Setup logs in a fixed user through the static AppConfig before the
 * activity is built, and one test logs out to show that submit goes through login first. Other
 * tests cover forms refusing missing or unreadable files, and a picked media URI with no matching
 * row resolving to a path.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortalix.fragment.UploadRingtoneFragment;
import com.dortalix.fragment.UploadVideoFragment;
import com.dortalix.fragment.UploadWallFragment;
import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.UploadActivity;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.HttpFetcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;


/** Upload tabs: wallpaper, ringtone and video forms sent to the server as a logged-in user. */
public class UploadJobsTest extends AppTest {
	private UploadActivity activity;

	@Before
	public void openUpload() throws Exception {
		// Login state is set on the static AppConfig before the activity is built, so the forms
		// see a logged-in user.
		AppConfig.loggedIn = true;
		AppConfig.userProfile = new UserProfile("2", "Ravi Shah", "ravi@example.com", "", "", "");
		activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
	}

	private <T extends Fragment> T tab(Class<T> type, int spinner) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				// Each tab loads its categories asynchronously; the tab is returned only once its
				// category spinner holds three entries, so a selection by position refers to a
				// loaded category.
				waitUntil(() -> ((Spinner) f.requireView().findViewById(spinner)).getCount() == 3);
				return type.cast(f);
			}
		}
		// Reached only when no fragment of the type is attached to the activity.
		throw new AssertionError("no tab " + type);
	}

	private static File file(String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Files go into app storage: a name ending in .png gets a real 8 by 8 PNG, any other name
		// gets a short ten-byte body, whose length can't be read unless a test registers a
		// duration for its path.
		if (name.endsWith(".png")) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		else Files.write(f.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		return f;
	}

	/** Clicks a browse button and answers the picker it opens with the file. */
	private void pick(Fragment tab, int button, File f) {
		tab.requireView().findViewById(button).performClick();
		// The click must start an activity for result; its intent is answered with RESULT_OK and
		// the file's URI, as a picker would answer.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Chooses an entry of a spinner and returns its label. */
	private static String select(Fragment tab, int spinner, int position) {
		Spinner s = tab.requireView().findViewById(spinner);
		s.setSelection(position);
		// The helper waits for the new position to take before reading the label.
		waitUntil(() -> s.getSelectedItemPosition() == position);
		return s.getSelectedItem().toString();
	}

	private static void type(Fragment tab, int id, String text) {
		((EditText) tab.requireView().findViewById(id)).setText(text);
	}

	private void submit(Fragment tab, int button, String answer) {
		// The toast record is cleared first so that a toast left from an earlier step can't end
		// the wait.
		ShadowToast.reset();
		tab.requireView().findViewById(button).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(answer, ShadowToast.getTextOfLatestToast());
	}

	/** What the server now lists under a method (category or latest), as the app would ask for it. */
	private String list(String method, String catId) {
		// Builds the request with the app's own AppHelper, passing only the method and category id
		// and blanks or nulls for the rest, and returns the raw JSON body.
		return HttpFetcher.fetchBody(AppConfig.baseUrl, new AppHelper(activity).buildApiRequest(method, 0, "", "", catId, "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", null, null));
	}

	@Test
	public void imagePickedFromAMediaEntryWithNoRowKeepsItsUriPath() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		RoboCursor none = new RoboCursor();
		none.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		// A cursor with the DATA column but no rows finds nothing, so getRealPathFromUri must fall
		// back to the URI's own path, here /external/images/media/7.
		shadowOf(activity.getContentResolver()).setCursor(uri, none);
		assertEquals(uri.getPath(), new AppHelper(activity).getRealPathFromUri(uri));
	}

	@Test
	public void wallpaperPickedWithTagsLandsInItsCategory() throws Exception {
		UploadWallFragment wall = tab(UploadWallFragment.class, R.id.spinner_upload_wallcat);
		// Submitting before any image is picked must give the select_wallpaper message.
		submit(wall, R.id.button_upload_wall_submit, activity.getString(R.string.select_wallpaper));
		pick(wall, R.id.button_upload_wall_browse, file("sunrise.png"));
		// Position 2 among the loaded wallpaper categories is Artists, which the server lists
		// under category id 3.
		assertEquals("Artists", select(wall, R.id.spinner_upload_wallcat, 2));
		type(wall, R.id.et_upload_wall, "sunrise,hills");
		submit(wall, R.id.button_upload_wall_submit, "Wallpaper uploaded successfully");
		assertTrue(list("get_wall_by_cat_id", "3").contains("sunrise,hills"));
		// The new upload must head the latest list, with category 3.
		assertTrue(list("get_wall_latest", "").startsWith("{\"FUNDRIVE_APP\":[{\"id\":\"6\",\"cid\":\"3\""));
	}

	@Test
	public void ringtoneFromLocalFileOrServerUrlLandsInARingtoneCategory() throws Exception {
		UploadRingtoneFragment ring = tab(UploadRingtoneFragment.class, R.id.spinner_upload_ringcat);
		File mp3 = file("Temple Bells.mp3");
		// A duration of 65000 ms is registered for the file's path; the server must then show it
		// as 1:05, since 65 s is 1 min 5 s, with the title taken from the file name without its
		// extension.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp3.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		pick(ring, R.id.button_upload_ringtone_browse, mp3);
		// With audio picked but no thumbnail, submit asks for a thumbnail first.
		submit(ring, R.id.button_upload_ring_submit, activity.getString(R.string.select_thumb));
		pick(ring, R.id.button_upload_ring_browse, file("bells.png"));
		// Position 1 is Garba, listed on the server under category id 2.
		assertEquals("Garba", select(ring, R.id.spinner_upload_ringcat, 1));
		type(ring, R.id.et_upload_wall, "bells,temple");
		submit(ring, R.id.button_upload_ring_submit, "Ringtone uploaded successfully");
		String garba = list("get_ringtone_cat_id", "2");
		assertTrue(garba, garba.contains("\"ringtone_title\":\"Temple Bells\"") && garba.contains("\"ringtone_duration\":\"1:05\""));

		// Type position 1 switches to the URL form, which needs a URL, title and duration typed
		// in; a thumbnail alone gets fill_details.
		select(ring, R.id.spinner_upload_ring_type, 1);
		pick(ring, R.id.button_upload_ring_browse, file("flute.png"));
		submit(ring, R.id.button_upload_ring_submit, activity.getString(R.string.fill_details));
		type(ring, R.id.et_upload_ring_url, "https://cdn.example.org/flute.mp3");
		type(ring, R.id.et_upload_ring_title, "Evening Flute");
		type(ring, R.id.et_upload_ring_duration, "0:30");
		submit(ring, R.id.button_upload_ring_submit, "Ringtone uploaded successfully");
		assertTrue(list("get_ringtone_latest", "").contains("\"ringtone_url\":\"https://cdn.example.org/flute.mp3\""));
	}

	@Test
	public void videoFromLocalFileOrYoutubeUrlLandsInAVideoCategory() throws Exception {
		UploadVideoFragment video = tab(UploadVideoFragment.class, R.id.spinner_upload_videocat);
		File mp4 = file("Harvest Dance.mp4");
		// 125000 ms must appear on the server as 2:05.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp4.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
		pick(video, R.id.button_upload_video_browse, mp4);
		pick(video, R.id.button_upload_videoimg_browse, file("harvest.png"));
		assertEquals("Dance", select(video, R.id.spinner_upload_videocat, 1));
		type(video, R.id.et_upload_video_tags, "harvest,dance");
		submit(video, R.id.button_upload_video_submit, "Video uploaded successfully");
		String dance = list("get_video_cat_id", "2");
		assertTrue(dance, dance.contains("\"video_title\":\"Harvest Dance\"") && dance.contains("\"video_duration\":\"2:05\"") && dance.contains("harvest,dance"));

		// Type position 2 is the YouTube URL form, whose upload the server stores with video_type
		// youtube.
		select(video, R.id.spinner_upload_video_type, 2);
		pick(video, R.id.button_upload_videoimg_browse, file("studio.png"));
		submit(video, R.id.button_upload_video_submit, activity.getString(R.string.fill_details));
		type(video, R.id.et_upload_video_url, "https://www.youtube.com/watch?v=aqz-KE-bpKQ");
		type(video, R.id.et_upload_video_title, "Studio Two");
		type(video, R.id.et_upload_video_duration, "3:00");
		submit(video, R.id.button_upload_video_submit, "Video uploaded successfully");
		String latest = list("get_video_latest", "");
		// The URL upload is the newest, so it must head the latest list.
		assertTrue(latest, latest.startsWith("{\"FUNDRIVE_APP\":[{\"id\":\"7\"") && latest.contains("\"video_type\":\"youtube\""));
	}

	@Test
	public void videoFormSendsOnlyAPickedVideoItCanReadAndOnlyOnce() throws Exception {
		UploadVideoFragment video = tab(UploadVideoFragment.class, R.id.spinner_upload_videocat);
		pick(video, R.id.button_upload_videoimg_browse, file("stage.png"));
		// A thumbnail alone is refused.
		submit(video, R.id.button_upload_video_submit, activity.getString(R.string.fill_details));
		// a video whose length can't be read is refused as it is picked
		ShadowToast.reset();
		// No duration is registered for this file, so it can't be read and the tab rejects it as
		// soon as it is picked, leaving no video to send.
		pick(video, R.id.button_upload_video_browse, file("broken.mp4"));
		assertEquals(activity.getString(R.string.fill_details), ShadowToast.getTextOfLatestToast());
		submit(video, R.id.button_upload_video_submit, activity.getString(R.string.fill_details));
		// a file name without an extension is the title whole
		File clip = file("Stage Show");
		// 90000 ms is registered for a file named with no dot, so its whole name becomes the
		// title.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
		pick(video, R.id.button_upload_video_browse, clip);
		submit(video, R.id.button_upload_video_submit, "Video uploaded successfully");
		assertTrue(list("get_video_latest", "").contains("\"video_title\":\"Stage Show\""));
		// after the upload the form holds no video: a new thumbnail alone sends nothing
		pick(video, R.id.button_upload_videoimg_browse, file("stage2.png"));
		submit(video, R.id.button_upload_video_submit, activity.getString(R.string.fill_details));
	}

	@Test
	public void ringtoneFormRefusesAnAudioFileItCannotRead() throws Exception {
		UploadRingtoneFragment ring = tab(UploadRingtoneFragment.class, R.id.spinner_upload_ringcat);
		ShadowToast.reset();
		// An audio file with no registered duration is refused when picked, and its name label
		// stays empty.
		pick(ring, R.id.button_upload_ringtone_browse, file("voice note.amr"));
		assertEquals(activity.getString(R.string.fill_details), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) ring.requireView().findViewById(R.id.button_upload_ringtone_name)).getText().toString());
	}

	@Test
	public void submitWhenLoggedOutOpensLoginThenUploads() throws Exception {
		// Logging out after setup makes submit open login instead of uploading.
		AppConfig.loggedIn = false;
		UploadWallFragment wall = tab(UploadWallFragment.class, R.id.spinner_upload_wallcat);
		pick(wall, R.id.button_upload_wall_browse, file("river.png"));
		wall.requireView().findViewById(R.id.button_upload_wall_submit).performClick();
		LoginActivity login = started(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_email)).setText("asha@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("asha123");
		login.findViewById(R.id.button_login).performClick();
		// Login finishes itself once the server accepts the credentials; the tab then uploads
		// under that user, whose name the server records.
		waitUntil(login::isFinishing);
		assertTrue(AppConfig.loggedIn);
		submit(wall, R.id.button_upload_wall_submit, "Wallpaper uploaded successfully");
		assertTrue(list("get_wall_latest", "").contains("\"user_name\":\"Asha Patel\""));
	}
}
