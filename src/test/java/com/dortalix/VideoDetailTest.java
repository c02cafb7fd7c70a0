/*
 * Drives the video detail screen (DetailVideos) and the players it starts through Robolectric,
 * against the test server that AppTest provides. Each test that opens the detail screen first
 * refills the static AppConfig.videos with loadList, because that list is shared by every screen
 * and test in the process. It then opens the screen with open at an index found by of, taps a
 * control and checks the outcome: counted views, the returned rating, favourites in
 * MediaDatabaseHelper, queued downloads, share intents or the player activity started. Work the
 * screen does in the background is awaited with waitUntil. The push test also sets
 * AppConfig.videoId, and it restores that static at its end.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.PlayServerVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.interfaces.VideoCallback;
import com.dortalix.items.Video;
import com.dortalix.task.VideoListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.vimeo.Vimeo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class VideoDetailTest extends AppTest {
	/**
	 * Holds the application used to grant permissions, write the secure settings and read the
	 * queue of started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Fills AppConfig.videos (the video list the screen reads) from the server's latest list, as LatestVideosAdapter does. */
	@SuppressWarnings("unchecked")
	static void loadList() {
		// Clearing first means a repeated call never stacks a second copy onto the static list.
		AppConfig.videos.clear();
		// The request asks for page 0 and leaves every other parameter empty; the fourth element
		// of the array that run returns is taken as the video list.
		AppConfig.videos.addAll((ArrayList<Video>) run(VideoCallback.class, VideoListTask::new,
				new AppHelper(RuntimeEnvironment.getApplication()).buildApiRequest("get_video_latest", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null))[3]);
	}

	static DetailVideos open(int pos, boolean push) {
		// Only the list index and the push flag travel in the intent; setup() takes the activity
		// through create, start and resume before it is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailVideos.class).putExtra("pos", pos).putExtra("push", push);
		return Robolectric.buildActivity(DetailVideos.class, intent).setup().get();
	}

	/** The list index of the first video of that type. */
	static int of(String type) {
		// Scans in list order, so for types youtube, server_url, youtube the call of("youtube")
		// gives 0. A type that is absent fails the test with its name instead of with an index
		// error later.
		for (int i = 0; i < AppConfig.videos.size(); i++) {
			if (AppConfig.videos.get(i).getType().equals(type)) return i;
		}
		throw new AssertionError("no " + type + " video");
	}

	private static Video saved(MediaDatabaseHelper db, String id) {
		// Returns the stored copy of a video from the favourites database by id, or null when no
		// stored copy has that id.
		for (Video v : db.getVideos()) {
			if (v.getId().equals(id)) return v;
		}
		return null;
	}

	@Test
	public void openingCountsAViewKeptUnderViews() {
		loadList();
		Video video = AppConfig.videos.get(0);
		// The count arrives as a string. Opening the screen raises it on the same Video object the
		// list holds, so a count of "12" ends the wait below at "13".
		int views = Integer.parseInt(video.getTotalViews());
		DetailVideos first = open(0, false);
		waitUntil(() -> video.getTotalViews().equals("" + (views + 1)));
		// a favourite keeps its counts in the local database; the next view updates its views, not its rating
		first.findViewById(R.id.ll_fav_video).performClick();
		// A second screen on the same index counts another view, which must now also reach the
		// favourite's stored row.
		open(0, false);
		waitUntil(() -> video.getTotalViews().equals("" + (views + 2)));
		Video stored = saved(new MediaDatabaseHelper(first), video.getId());
		assertEquals("" + (views + 2), stored.getTotalViews());
		assertEquals(video.getAverageRating(), stored.getAverageRating());
	}

	@Test
	public void ratingShowsTheNewAverage() {
		// Gives this test a fixed device id of its own, separate from the one the wallpaper rating
		// test sets.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "jobs6-video");
		loadList();
		int pos = of("dailymotion");
		DetailVideos activity = open(pos, false);
		activity.findViewById(R.id.ll_rating_video).performClick();
		// The rating control opens a dialog, and the latest dialog is that rating form.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rating_wall)).setRating(5);
		dialog.findViewById(R.id.button_submit_rating_wall).performClick();
		// The checks wait for the dialog to close after submit, so the toast and the average they
		// read come from the server's answer.
		waitUntil(() -> !dialog.isShowing());
		assertEquals("Thank you for rating", ShadowToast.getTextOfLatestToast());
		// The answer updates both the list item's average and the screen's star bar; a delta of 0
		// makes the star check exact.
		assertEquals("5", AppConfig.videos.get(pos).getAverageRating());
		assertEquals(5f, ((RatingBar) activity.findViewById(R.id.rating_videos_details)).getRating(), 0);
	}

	@Test
	public void favouriteGoesOnAndOffInTheLocalDatabase() {
		loadList();
		DetailVideos activity = open(1, false);
		MediaDatabaseHelper db = new MediaDatabaseHelper(activity);
		String id = AppConfig.videos.get(1).getId();
		activity.findViewById(R.id.ll_fav_video).performClick();
		assertTrue(db.exists(id, "video"));
		activity.findViewById(R.id.ll_fav_video).performClick();
		assertFalse(db.exists(id, "video"));
		assertEquals(activity.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadQueuesServerVideosOnlyOnceStorageIsAllowed() {
		loadList();
		// A youtube video hides the download control entirely.
		assertEquals(View.GONE, open(of("youtube"), false).findViewById(R.id.ll_download_video).getVisibility());
		Video video = AppConfig.videos.get(of("server_url"));
		DetailVideos activity = open(of("server_url"), false);
		activity.findViewById(R.id.ll_download_video).performClick();
		// Without the storage grant the tap only asks for WRITE_EXTERNAL_STORAGE; a request count
		// of 0 shows that nothing was queued meanwhile.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(manager).getRequestCount());

		// Once storage is granted, the same tap queues a request that the shadow DownloadManager
		// lets the test read back through query.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.findViewById(R.id.ll_download_video).performClick();
		Cursor queued = manager.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals(video.getUrl(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		// The target is the title plus ".avi" under FunDrive/Videos in external storage, so a
		// title T lands at FunDrive/Videos/T.avi.
		File target = new File(Environment.getExternalStorageDirectory(), "FunDrive/Videos/" + video.getTitle() + ".avi");
		assertEquals(Uri.fromFile(target).toString(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
	}

	@Test
	public void shareSendsTheThumbnailWithText() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		DetailVideos activity = open(2, false);
		activity.findViewById(R.id.ll_share_video).performClick();
		// The share tap finishes asynchronously. peek waits without consuming the intent, then
		// getNext takes the chooser, whose EXTRA_INTENT is the send intent.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppConfig.videos.get(2).getTitle() + " - "));
		File image = new File(app.getExternalCacheDir(), "FunDrive/Videos/" + AppConfig.videos.get(2).getId() + "_b.jpg");
		// The stream is a content URI from the app's FileProvider authority, for the thumbnail
		// saved as <id>_b.jpg under FunDrive/Videos in the external cache dir.
		assertEquals(FileProvider.getUriForFile(app, PACKAGE + ".fileprovider", image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(image.length() > 0);
	}

	@Test
	public void shareWhoseThumbnailFailsShowsTheErrorAndSharesNothing() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		Video video = AppConfig.videos.get(2);
		int views = Integer.parseInt(video.getTotalViews());
		DetailVideos activity = open(2, false);
		// Waiting for the count lets the view request sent on opening finish before the server
		// stops, so only the thumbnail fetch fails.
		waitUntil(() -> video.getTotalViews().equals("" + (views + 1)));
		server.stop();
		activity.findViewById(R.id.ll_share_video).performClick();
		waitUntil(() -> activity.getString(R.string.error_downloading_file).equals(ShadowToast.getTextOfLatestToast()));
		// A thumbnail that cannot be fetched starts no chooser.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void playOpensTheInAppPlayerOfEachType() {
		loadList();
		// This local Video hides the inherited server field for the rest of the method.
		Video server = AppConfig.videos.get(of("server_url"));
		open(of("server_url"), false).findViewById(R.id.iv_play_video).performClick();
		PlayServerVideos player = started(PlayServerVideos.class);
		// For a server_url video the web player is hidden, and the VideoView, the first child of
		// the player container, gets the video's URL.
		assertEquals(View.GONE, player.findViewById(R.id.player_daily).getVisibility());
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
		assertEquals(server.getUrl(), shadowOf(video).getVideoURIString());

		// A dailymotion video uses the same activity the other way round: the video container
		// hides and the web view loads the embed page with autoplay.
		open(of("dailymotion"), false).findViewById(R.id.iv_play_video).performClick();
		player = started(PlayServerVideos.class);
		assertEquals(View.GONE, player.findViewById(R.id.player).getVisibility());
		assertEquals("https://www.dailymotion.com/embed/video/x7tgad0?autoplay=1", shadowOf((WebView) player.findViewById(R.id.player_daily)).getLastLoadedUrl());

		open(of("vimeo"), false).findViewById(R.id.iv_play_video).performClick();
		// Vimeo videos open their own activity, where the first child of the content root is a
		// WebView on the player page.
		Vimeo vimeo = started(Vimeo.class);
		WebView page = (WebView) ((ViewGroup) vimeo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://player.vimeo.com/video/76979871", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aCallEndingWhileThePlayerIsAwayLeavesTheVideoPausedUntilItIsBack() {
		// Opens the player directly, without the detail screen, as a server_url video that points
		// at the test server's base URL.
		Intent intent = new Intent(app, PlayServerVideos.class).putExtra("type", "server_url").putExtra("url", server.baseUrl());
		ActivityController<PlayServerVideos> player = Robolectric.buildActivity(PlayServerVideos.class, intent).setup();
		VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.player)).getChildAt(0);
		// Playback starts as soon as setup() has resumed the activity.
		assertTrue(video.isPlaying());
		player.pause();
		// While the activity is paused, an idle phone state marks the end of a call. The video
		// must stay stopped until the activity resumes, and then it plays again.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		settle();
		assertFalse(video.isPlaying());
		player.resume();
		assertTrue(video.isPlaying());
	}

	@Test
	public void youtubeNeedsTheYoutubeApp() {
		loadList();
		DetailVideos activity = open(of("youtube"), false);
		activity.findViewById(R.id.iv_play_video).performClick();
		// With no YouTube package installed the tap only shows a toast, and the null from getNext
		// shows that nothing was launched.
		assertEquals(activity.getString(R.string.no_yt_installed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		// Registering a package under that name is enough for the next tap to send the watch URL
		// to the YouTube app, targeted by package.
		shadowOf(app.getPackageManager()).installPackage(youtube);
		activity.findViewById(R.id.iv_play_video).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", intent.getDataString());
	}

	@Test
	public void pushOpensTheNamedVideoAfterTheListItHeld() {
		loadList();
		// held is the list size before the push. The pushed video is appended, so with 10 items it
		// sits at index 10 and the pager shows page 10.
		int held = AppConfig.videos.size();
		// The pushed video's id goes through this shared static; the intent carries only the push
		// flag and index 0.
		AppConfig.videoId = "3";
		DetailVideos activity = open(0, true);
		waitUntil(() -> AppConfig.videos.size() == held + 1);
		assertEquals("Garba Steps", ((TextView) activity.findViewById(R.id.tv_title_video)).getText().toString());
		assertEquals(held, ((ViewPager) activity.findViewById(R.id.viewPager_video_details)).getCurrentItem());
		// Puts the shared static back to "0" for later tests in the process.
		AppConfig.videoId = "0";
	}
}
