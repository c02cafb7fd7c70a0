/*
 * Drives the wallpaper detail screen (DetailWallpaper) and the set-as-wallpaper screen through
 * Robolectric. loadList fills the static AppConfig.wallpapers from the server, and open starts the
 * detail screen at an index. page, drag and pinch wait for Picasso's image and feed synthetic
 * touch streams to the ViewPager, so a test can tell paging apart from panning a zoomed
 * TouchImageView. Other tests cover counted views, rating and a refused repeat, favourites,
 * download behind the storage permission, sharing, and failed fetches once the server stops. The
 * last two apply a wallpaper, one through the DeviceWallpaper shadow that records the bitmap
 * handed to WallpaperManager.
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
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SetAsWallpaperActivity;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Wallpaper;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class WallpaperDetailTest extends AppTest {

	/** Fills AppConfig.wallpapers from the server's latest list, as WallpaperAdapter does before it opens the detail screen. */
	@SuppressWarnings("unchecked")
	static void loadList() {
		// Cleared first because the list is a static shared by every screen and test, so reloading
		// never stacks a second copy.
		AppConfig.wallpapers.clear();
		// The fourth element of the array that run returns is taken as the wallpaper list.
		AppConfig.wallpapers.addAll((ArrayList<Wallpaper>) run(WallCallback.class, WallListTask::new,
				new AppHelper(RuntimeEnvironment.getApplication()).buildApiRequest("get_wall_latest", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null))[3]);
	}

	static DetailWallpaper open(int pos) {
		// Only the list index travels in the intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailWallpaper.class).putExtra("pos", pos);
		return Robolectric.buildActivity(DetailWallpaper.class, intent).setup().get();
	}

	/** The image of page pos once Picasso has put the wallpaper in it. */
	static TouchImageView page(ViewPager pager, int pos) {
		// Pages are tagged with their boxed Integer position, so this finds the image of that
		// page. A page the pager has not created gives null.
		View v = pager.findViewWithTag(pos);
		// Picasso's dispatcher batches its results on a delay of the device clock, which runs here only as the test moves it on
		waitUntil(() -> {
			SystemClock.sleep(50);
			return v.getWidth() > 0 && ((TouchImageView) v).getDrawable().getIntrinsicWidth() > 96;
		});
		return (TouchImageView) v;
	}

	/** One finger dragged horizontally across v. */
	static void drag(View v, float x0, float x1, float y) {
		// Event times are synthetic, counted from the current uptime: down at t, ten moves 20 ms
		// apart, and up at t+220.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves step evenly from x0 to x1; from 800 to 200 they fall at 740, 680 and so on
			// down to 200.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** Two fingers moving apart vertically about (x, y), from a gap of 2*from to 2*to. */
	static void pinch(View v, float x, float y, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The multi-pointer form of obtain needs properties for both fingers, with ids 0 and 1.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		// The first finger lands alone at the upper end of the starting gap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - from, 0));
		for (int i = 0; i <= 10; i++) {
			// The gap grows linearly. For from 40 and to 200 it steps 40, 56, 72 up to 200, so the
			// fingers spread from 80 to 400 apart, fivefold.
			float gap = from + (to - from) * i / 10;
			MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			c[0].x = c[1].x = x;
			c[0].y = y - gap;
			c[1].y = y + gap;
			c[0].pressure = c[1].pressure = c[0].size = c[1].size = 1;
			// Step 0 puts the second finger down, with its pointer index 1 shifted into the
			// action; later steps move both fingers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
			// After the last move the second finger lifts first, then the first finger ends the
			// gesture at its final position.
			if (i == 10) {
				action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - to, 0));
			}
		}
	}

	@Test
	public void swipeCountsEachViewAndPinchedImagePansInsteadOfPaging() {
		loadList();
		// Both counts are read before the screen opens: opening counts a view for page 0, and
		// paging counts one for page 1.
		int views = Integer.parseInt(AppConfig.wallpapers.get(0).getTotalViews()), views1 = Integer.parseInt(AppConfig.wallpapers.get(1).getTotalViews());
		DetailWallpaper activity = open(0);
		waitUntil(() -> AppConfig.wallpapers.get(0).getTotalViews().equals("" + (views + 1)));
		ViewPager pager = activity.findViewById(R.id.viewPager_wall_details);
		// Waits until page 0 holds its loaded image before the swipe.
		page(pager, 0);
		float y = pager.getHeight() / 2f;

		// A right-to-left drag across 60% of the width turns to page 1.
		drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f, y);
		assertEquals(1, pager.getCurrentItem());
		// A second of main-looper time lets the page change finish, so the details panel shows the
		// tags of page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AppConfig.wallpapers.get(1).getTags(), ((TextView) activity.findViewById(R.id.tv_wall_details_tags)).getText().toString());
		waitUntil(() -> AppConfig.wallpapers.get(1).getTotalViews().equals("" + (views1 + 1)));

		TouchImageView image = page(pager, 1);
		// The image cannot pan while unzoomed, so a drag pages instead.
		assertFalse(image.canPanHorizontally(1));
		// Spreading the fingers from 80 to 400 pixels apart zooms in far enough that the image can
		// pan right.
		pinch(pager, pager.getWidth() / 2f, y, 40, 200);
		assertTrue(image.canPanHorizontally(1));
		// Index 2 of the matrix values is the x translation (MTRANS_X). The drag must shift the
		// image left by more than 50 pixels while the pager stays on page 1.
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.2f, y);
		image.getImageMatrix().getValues(after);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(after[2] < before[2] - 50);
	}

	/** Moves the pager to each page in turn: the pages it drops take their content view with their image. */
	static void pageThrough(ViewPager pager) {
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Passing false jumps straight to the page without a smooth scroll.
			pager.setCurrentItem(i, false);
			settle();
			int images = 0;
			// Images carry Integer tags, and each page adds one other child, its content view, so
			// the pager holds exactly twice as many children as images. A dropped page that left
			// its content view behind would break that count.
			for (int c = 0; c < pager.getChildCount(); c++) if (pager.getChildAt(c).getTag() instanceof Integer) images++;
			assertEquals(2 * images, pager.getChildCount());
		}
	}

	@Test
	public void pagesLeaveThePagerWhole() {
		loadList();
		pageThrough(open(0).findViewById(R.id.viewPager_wall_details));
	}

	@Test
	public void ratingShowsTheNewAverageAndARepeatIsRefused() {
		// A fixed device id of its own, separate from the one the video rating test sets.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "jobs6-wallpaper");
		loadList();
		DetailWallpaper activity = open(3);
		RatingBar bar = activity.findViewById(R.id.rating_wall_details);
		// Rates 4 and then 1. The average becomes 4 after the first and must still read 4 after
		// the refused second.
		for (int stars : new int[]{4, 1}) {
			activity.findViewById(R.id.ll_rating).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((RatingBar) dialog.findViewById(R.id.rating_wall)).setRating(stars);
			dialog.findViewById(R.id.button_submit_rating_wall).performClick();
			waitUntil(() -> !dialog.isShowing());
			// the first rating comes back as the new average; the server refuses the second, its message shown
			assertEquals(stars == 4 ? "Thank you for rating" : "You have already rated this wallpaper", ShadowToast.getTextOfLatestToast());
			assertEquals(4f, bar.getRating(), 0);
			assertEquals("4", AppConfig.wallpapers.get(3).getAverageRate());
		}
	}

	@Test
	public void offlineNothingIsCountedAndRatingSaysSo() {
		loadList();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and the mobile network info leaves the device with no
		// connection.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Views are read before the screen opens, because opening offline must not raise them.
		String views = AppConfig.wallpapers.get(4).getTotalViews();
		DetailWallpaper activity = open(4);
		activity.findViewById(R.id.ll_rating).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting offline only shows the not-connected toast and leaves the dialog open.
		dialog.findViewById(R.id.button_submit_rating_wall).performClick();
		assertEquals(activity.getString(R.string.error_net_not_conn), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// One second of looper time gives any pending count a chance to land before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(views, AppConfig.wallpapers.get(4).getTotalViews());
	}

	@Test
	public void favouriteGoesOnAndOffInTheLocalDatabase() {
		loadList();
		DetailWallpaper activity = open(1);
		MediaDatabaseHelper db = new MediaDatabaseHelper(activity);
		String id = AppConfig.wallpapers.get(1).getId();
		activity.findViewById(R.id.ll_fav).performClick();
		assertTrue(db.exists(id, "wall"));
		assertEquals(activity.getString(R.string.added_fav), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.ll_fav).performClick();
		assertFalse(db.exists(id, "wall"));
		assertEquals(activity.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadAsksForStorageThenSavesOnceAndCountsIt() {
		Application app = RuntimeEnvironment.getApplication();
		loadList();
		DetailWallpaper activity = open(2);
		activity.findViewById(R.id.ll_download).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Plays the user's answer for the storage permission, using request code 101 and result -1
		// (PackageManager.PERMISSION_DENIED).
		activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
		assertEquals(activity.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());

		// With the grant in place, the tap saves the image as <id>_b.jpg under FunDrive/Wallpaper
		// in external storage, and the shown download count rises by one.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int downloads = Integer.parseInt(AppConfig.wallpapers.get(2).getTotalDownloads());
		activity.findViewById(R.id.ll_download).performClick();
		waitUntil(() -> activity.getString(R.string.image_save_success).equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(Environment.getExternalStorageDirectory(), "FunDrive/Wallpaper/" + AppConfig.wallpapers.get(2).getId() + "_b.jpg");
		assertTrue(file.length() > 0);
		TextView shown = activity.findViewById(R.id.tv_wall_details_downloads);
		waitUntil(() -> shown.getText().toString().equals("" + (downloads + 1)));

		// A third tap finds the file already saved and only says so.
		activity.findViewById(R.id.ll_download).performClick();
		waitUntil(() -> activity.getString(R.string.already_downloaded).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareSendsTheSavedImage() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		DetailWallpaper activity = open(0);
		activity.findViewById(R.id.ll_share).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The started activity is a chooser that wraps the send intent. The image goes as a
		// FileProvider content URI for the copy saved in the external cache dir.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File image = new File(app.getExternalCacheDir(), "FunDrive/Wallpaper/" + AppConfig.wallpapers.get(0).getId() + "_b.jpg");
		assertEquals(FileProvider.getUriForFile(app, PACKAGE + ".fileprovider", image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(image.length() > 0);
	}

	@Test
	public void downloadAndShareReportAFailedFetch() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadList();
		DetailWallpaper activity = open(2);
		// Stopping the server after the screen is up makes every later fetch fail.
		server.stop();
		String error = activity.getString(R.string.error_downloading_file);
		activity.findViewById(R.id.ll_download).performClick();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "FunDrive/Wallpaper/" + AppConfig.wallpapers.get(2).getId() + "_b.jpg").exists());
		// Clearing the toasts keeps the share check from passing on the download's earlier
		// message.
		ShadowToast.reset();
		activity.findViewById(R.id.ll_share).performClick();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// The most recent dialog must not be left showing, and no activity may start.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/**
	 * The device's wallpaper service. Robolectric 4.18's own ShadowWallpaperManager names android.app.wallpaper
	 * .WallpaperDescription, which SDK 35 lacks, so it can't load; this one keeps the bitmap it is given.
	 */
	@Implements(WallpaperManager.class)
	public static class DeviceWallpaper {
		/**
		 * Holds the last bitmap given to setBitmap. It is static, so it outlives each test and is
		 * replaced only by the next call.
		 */
		static Bitmap home;

		/**
		 * Records the bitmap and returns 1, a nonzero id, as WallpaperManager gives on success.
		 */
		@Implementation
		protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
			home = bitmap;
			return 1;
		}
	}

	@Test
	@Config(shadows = DeviceWallpaper.class)
	public void setAsWallpaperHandsTheCroppedImageToWallpaperManager() {
		Application app = RuntimeEnvironment.getApplication();
		loadList();
		DetailWallpaper activity = open(0);
		// The menu item starts SetAsWallpaperActivity; the test waits for its progress bar to hide
		// before tapping apply.
		shadowOf(activity).clickMenuItem(R.id.menu_setwallpaper);
		SetAsWallpaperActivity setAs = started(SetAsWallpaperActivity.class);
		View progress = setAs.findViewById(R.id.pb_setaswall);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		setAs.findViewById(R.id.button_upload_ring_browse).performClick();
		// Applying finishes the screen, and the shadow must hold a bitmap of non-zero width and
		// height.
		waitUntil(setAs::isFinishing);
		assertEquals(setAs.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
		assertTrue(DeviceWallpaper.home.getWidth() > 0 && DeviceWallpaper.home.getHeight() > 0);
	}

	@Test
	public void setAsWallpaperOfAnImageThatFailedToLoadAppliesNothing() {
		// Opens the screen directly, without the detail screen, on a URL beside the API endpoint
		// that names a missing image.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetAsWallpaperActivity.class).putExtra("url", AppConfig.baseUrl.replace("api.php", "images/missing.jpg"));
		SetAsWallpaperActivity setAs = Robolectric.buildActivity(SetAsWallpaperActivity.class, intent).setup().get();
		View progress = setAs.findViewById(R.id.pb_setaswall);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		setAs.findViewById(R.id.button_upload_ring_browse).performClick();
		// With no image loaded, the apply tap neither finishes the screen nor shows a toast.
		settle();
		assertFalse(setAs.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
