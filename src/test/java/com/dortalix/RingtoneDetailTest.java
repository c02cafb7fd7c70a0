/*
 * Tests DetailRingtone against the test server. Opening and swiping count views, the preview
 * player keeps one progress loop, and rating and favourites update the screen. Download uses
 * DownloadManager, share fetches the picture, and set-as writes the ringtone, notification or
 * alarm default. A download cut off midway is fetched whole next time, and a push opens the
 * ringtone it names. Most tests first call loadList to fill the static AppConfig.ringtones, which
 * the screen reads by its "pos" extra, then open the screen with open. DeviceMedia is a
 * ContentProvider created under the media store authority; it records the entries set-as makes and
 * deletes.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.interfaces.DownloadCallback;
import com.dortalix.interfaces.ListCallback;
import com.dortalix.items.Ringtone;
import com.dortalix.task.RingtoneDownloadTask;
import com.dortalix.task.RingtoneListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RingtoneDetailTest extends AppTest {
	/**
	 * The Robolectric application, used for system services, permissions and file paths.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Fills AppConfig.ringtones (the ringtone list the screen reads) from the server's latest list, as RingtoneAdapter does. */
	@SuppressWarnings("unchecked")
	static void loadList() {
		// Clearing first keeps ringtones from an earlier test out of the list. Element 3 of what
		// run returns is cast to the fetched list.
		AppConfig.ringtones.clear();
		AppConfig.ringtones.addAll((ArrayList<Ringtone>) run(ListCallback.class, RingtoneListTask::new,
				new AppHelper(RuntimeEnvironment.getApplication()).buildApiRequest("get_ringtone_latest", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null))[3]);
	}

	static DetailRingtone open(int pos, boolean push) {
		// "push" set to true makes the screen fetch the ringtone named by AppConfig.ringtoneId
		// instead of only showing the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailRingtone.class).putExtra("pos", pos).putExtra("push", push);
		return Robolectric.buildActivity(DetailRingtone.class, intent).setup().get();
	}

	private static String text(DetailRingtone activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void swipeCountsEachViewAndShowsTheNextRingtone() {
		loadList();
		int views0 = Integer.parseInt(AppConfig.ringtones.get(0).getViews()), views1 = Integer.parseInt(AppConfig.ringtones.get(1).getViews());
		DetailRingtone activity = open(0, false);
		// Opening at position 0 adds one view to that ringtone. The count is compared as a string
		// because views are kept as text.
		waitUntil(() -> AppConfig.ringtones.get(0).getViews().equals("" + (views0 + 1)));
		assertEquals(AppConfig.ringtones.get(0).getTitle(), text(activity, R.id.tv_title));
		ViewPager pager = activity.findViewById(R.id.viewPager_ring_details);
		// Dragging from 80% to 20% of the width turns to page 1, which must update the title and
		// count that ringtone's view too.
		WallpaperDetailTest.drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f, pager.getHeight() / 2f);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(AppConfig.ringtones.get(1).getTitle(), text(activity, R.id.tv_title));
		waitUntil(() -> AppConfig.ringtones.get(1).getViews().equals("" + (views1 + 1)));
	}

	@Test
	public void previewPlaysWithProgressAndPauses() {
		loadList();
		// A 15-second media entry lets the shadow player prepare this URL. The create listener
		// captures the shadow of whichever player the screen makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.ringtones.get(0).getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(15000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> player[0] = s);
		DetailRingtone activity = open(0, false);
		activity.findViewById(R.id.iv_play_ring).performClick();
		waitUntil(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
		// 2.6 seconds of main-looper time advances playback. The label shows whole seconds, so
		// 2600 ms reads "0:02".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals("0:02", text(activity, R.id.tv_duration_ring));
		activity.findViewById(R.id.iv_play_ring).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
		// While paused, two more seconds pass and the label must stay at "0:02".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0:02", text(activity, R.id.tv_duration_ring));
		activity.findViewById(R.id.iv_play_ring).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	/** The preview's progress loops waiting on the main looper. */
	private static int progressLoops() {
		int n = 0;
		// Walks the main looper's queue through its private mMessages and next fields, and counts
		// messages whose callback class is nested in DetailRingtone.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == DetailRingtone.class) n++;
		}
		return n;
	}

	@Test
	public void previewPreparedTwiceRunsOneProgressLoopAndLeavingReleasesThePlayer() {
		loadList();
		for (int i = 0; i < 2; i++) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.ringtones.get(i).getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(15000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> player[0] = s);
		// The intent has no "pos" extra, so the screen starts at its default page.
		ActivityController<DetailRingtone> screen = Robolectric.buildActivity(DetailRingtone.class, new Intent(app, DetailRingtone.class)).setup();
		ViewPager pager = screen.get().findViewById(R.id.viewPager_ring_details);
		// Playing on two pages prepares a player twice, yet only one progress loop may remain
		// queued.
		for (int page = 0; page < 2; page++) {
			pager.setCurrentItem(page, false);
			screen.get().findViewById(R.id.iv_play_ring).performClick();
			waitUntil(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
		}
		assertEquals(1, progressLoops());
		// Destroying the screen leaves the player in END and removes its queued progress loop.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		assertEquals(0, progressLoops());
	}

	@Test
	public void pagesLeaveThePagerWhole() {
		loadList();
		WallpaperDetailTest.pageThrough(open(0, false).findViewById(R.id.viewPager_ring_details));
	}

	@Test
	public void ratingShowsTheNewAverage() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "jobs6-ringtone");
		loadList();
		DetailRingtone activity = open(1, false);
		activity.findViewById(R.id.ll_rating).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rating_wall)).setRating(2);
		dialog.findViewById(R.id.button_submit_rating_wall).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals("Thank you for rating", ShadowToast.getTextOfLatestToast());
		// With this one rating of 2, the stored rating and the screen's bar both show 2.
		assertEquals("2", AppConfig.ringtones.get(1).getRating());
		assertEquals(2f, ((RatingBar) activity.findViewById(R.id.rating_ring_details)).getRating(), 0);
	}

	@Test
	public void favouriteGoesOnAndOffInTheLocalDatabase() {
		loadList();
		DetailRingtone activity = open(2, false);
		MediaDatabaseHelper db = new MediaDatabaseHelper(activity);
		String id = AppConfig.ringtones.get(2).getId();
		// The first tap adds the ringtone under type "ring"; the second removes it and shows the
		// removed toast.
		activity.findViewById(R.id.ll_fav).performClick();
		assertTrue(db.exists(id, "ring"));
		activity.findViewById(R.id.ll_fav).performClick();
		assertFalse(db.exists(id, "ring"));
		assertEquals(activity.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadAsksForStorageThenQueuesTheFileAndCountsIt() throws Exception {
		loadList();
		DetailRingtone activity = open(0, false);
		activity.findViewById(R.id.ll_download).performClick();
		// Without storage permission the tap only asks for it, and nothing is queued.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(manager).getRequestCount());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Ringtone ringtone = AppConfig.ringtones.get(0);
		int downloads = Integer.parseInt(ringtone.getDownloads());
		activity.findViewById(R.id.ll_download).performClick();
		assertEquals(1, shadowOf(manager).getRequestCount());
		Cursor queued = manager.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals(ringtone.getDownloadUrl(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		// The file is queued under FunDrive/Ringtone on external storage, named by title with
		// .mp3.
		File target = new File(Environment.getExternalStorageDirectory(), "FunDrive/Ringtone/" + ringtone.getTitle() + ".mp3");
		assertEquals(Uri.fromFile(target).toString(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
		// The screen's download count rises by one after queuing.
		waitUntil(() -> text(activity, R.id.tv_ring_details_downloads).equals("" + (downloads + 1)));

		// once the file is there, the next tap queues nothing
		assertTrue(target.createNewFile());
		activity.findViewById(R.id.ll_download).performClick();
		assertEquals(activity.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(manager).getRequestCount());
	}

	@Test
	public void shareSendsTheImageWithText() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		DetailRingtone activity = open(3, false);
		activity.findViewById(R.id.ll_share).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The started activity is a chooser, so the share intent is read from its EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppConfig.ringtones.get(3).getTitle() + " - "));
		// The picture is fetched into the external cache as the ringtone id plus "_b.jpg" and
		// shared through the app's FileProvider URI.
		File image = new File(app.getExternalCacheDir(), "FunDrive/Ringtone/" + AppConfig.ringtones.get(3).getId() + "_b.jpg");
		assertEquals(FileProvider.getUriForFile(app, PACKAGE + ".fileprovider", image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(image.length() > 0);
	}

	@Test
	public void shareReportsAFailedFetch() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		DetailRingtone activity = open(3, false);
		// With the server stopped the fetch fails. The error toast shows, the progress dialog is
		// dismissed and no share is started.
		server.stop();
		activity.findViewById(R.id.ll_share).performClick();
		waitUntil(() -> activity.getString(R.string.error_downloading_file).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void setAsNeedsWriteSettingsThenSavesTheFileAndMakesItTheDefault() {
		loadList();
		DetailRingtone activity = open(0, false);
		AppOpsManager ops = app.getSystemService(AppOpsManager.class);
		// MODE_ERRORED denies write-settings, so choosing a row sends the user to the
		// manage-write-settings screen instead.
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(activity).clickMenuItem(R.id.menu_setringtone);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		String url = AppConfig.ringtones.get(0).getDownloadUrl();
		// The set-as file is named after the URL's last path segment, unlike the title-based name
		// used by download.
		File file = new File(Environment.getExternalStorageDirectory(), "FunDrive/Ringtone/" + url.substring(url.lastIndexOf('/') + 1));
		// A 25-second duration is registered for the file's path so metadata reads on it succeed.
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "25000");
		// Creating DeviceMedia under MediaStore.AUTHORITY routes the screen's media inserts and
		// deletes to it.
		DeviceMedia media = Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY).get();
		int[] rows = {R.id.ll_set_ring, R.id.ll_set_noti, R.id.ll_set_alarm};
		int[] toasts = {R.string.ringtone_set, R.string.noti_set, R.string.alarm_set};
		String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
		// Each pass sets one of ringtone, notification and alarm, waits for its toast and checks
		// the matching system setting.
		for (int i = 0; i < 3; i++) {
			shadowOf(activity).clickMenuItem(R.id.menu_setringtone);
			ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick();
			String toast = activity.getString(toasts[i]);
			waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(file.length() > 0);
			// the entry made for the file replaces the one made before, and is the new default of its type
			assertEquals(1, media.rows.size());
			assertEquals(file.getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
			assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
			// media.last is the URI returned by the latest insert, so the system setting must
			// point at that entry.
			assertEquals(media.last.toString(), Settings.System.getString(app.getContentResolver(), settings[i]));
		}
	}

	/** Runs the set-as download of url and returns the result it ends with. */
	private static String download(String url) {
		// A one-element array lets the anonymous callback hand its result back to this method.
		String[] result = new String[1];
		new RingtoneDownloadTask(new DownloadCallback() {
			@Override public void onResult(String message) { result[0] = message; }
			@Override public void onStart() { }
			@Override public void onProgress(int percent) { }
		}).execute(url);
		waitUntil(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void downloadCutOffMidwayIsFetchedWholeTheNextTime() throws Exception {
		byte[] tone = new byte[4096];
		boolean[] cut = {true};
		ServerSocket media = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		Thread serving = new Thread(() -> {
			// Each connection reads the request and then claims the full 4096-byte length. It
			// sends only 1024 bytes while cut is set, or the whole tone once it is cleared.
			while (true) try (Socket s = media.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + tone.length + "\r\nConnection: close\r\n\r\n").getBytes());
				s.getOutputStream().write(tone, 0, cut[0] ? 1024 : tone.length);
				if (cut[0]) {
					// the connection breaks off after a quarter of the file
					Thread.sleep(300);
					// SO_LINGER with 0 makes the close reset the connection, so the client sees a
					// broken read instead of a clean short end.
					s.setSoLinger(true, 0);
				}
			} catch (Exception e) {
				// Once the server socket is closed, accept throws and the thread ends here.
				return;
			}
		});
		serving.setDaemon(true);
		serving.start();
		String url = "http://127.0.0.1:" + media.getLocalPort() + "/cut.wav";
		// The cut download ends with "0" and the full one with "1". The file must then hold all
		// 4096 bytes, so the partial file was not kept as finished.
		assertEquals("0", download(url));
		cut[0] = false;
		assertEquals("1", download(url));
		media.close();
		assertEquals(tone.length, new File(Environment.getExternalStorageDirectory(), "FunDrive/Ringtone/cut.wav").length());
	}

	/** The device's media store, as far as these jobs use it: entries made, and deleted by their file path. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Every inserted ContentValues, in insert order; delete removes entries by file path.
		 */
		final List<ContentValues> rows = new ArrayList<>();
		/**
		 * URI returned by the most recent insert.
		 */
		Uri last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// nanoTime gives each inserted entry a distinct last path segment.
			return last = Uri.withAppendedPath(uri, "" + System.nanoTime());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			// Only the DATA column is matched against the first selection argument; the selection
			// text itself is ignored.
			rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
			return before - rows.size();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pushOpensTheNamedRingtoneAfterTheListItHeld() {
		loadList();
		int held = AppConfig.ringtones.size();
		// The static id "2" is the ringtone the push names; with push true, the screen appends it
		// after the held list.
		AppConfig.ringtoneId = "2";
		DetailRingtone activity = open(0, true);
		waitUntil(() -> AppConfig.ringtones.size() == held + 1);
		assertEquals("Garba Beat", text(activity, R.id.tv_title));
		// The appended ringtone sits at index "held", and the pager shows it.
		assertEquals(held, ((ViewPager) activity.findViewById(R.id.viewPager_ring_details)).getCurrentItem());
		// Resetting the static id keeps this push target out of later tests.
		AppConfig.ringtoneId = "0";
	}
}
