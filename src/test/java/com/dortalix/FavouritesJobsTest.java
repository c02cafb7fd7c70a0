/*
 * Seeds the device's favourites database with two wallpapers, two videos and two ringtones whose
 * media point at the test server, then opens the favourites screen, where each of three tabs lists
 * one kind. The helpers find a tab's list by fragment type, lay it out to reach a row's view, type
 * into the toolbar search on a page, and take the detail activity a tap asked for.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.fragment.FavouriteRingtoneFragment;
import com.dortalix.fragment.FavouriteVideoFragment;
import com.dortalix.fragment.FavouriteWallpaperFragment;
import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.FavouriteActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites: the three tabs read the local database; search, open and remove from there. */
public class FavouritesJobsTest extends AppTest {
	private MediaDatabaseHelper db;
	private FavouriteActivity activity;

	private static String media(String path) {
		// Swaps api.php in the server URL for media/<path>, so .../api.php becomes
		// .../media/wallpaper/1_b.jpg; a base URL without api.php comes back unchanged.
		return server.baseUrl().replace("api.php", "media/" + path);
	}

	@Before
	public void saveFavourites() {
		// The base class's @Before runs first, so the server is up and media() has its URL.
		db = new MediaDatabaseHelper(RuntimeEnvironment.getApplication());
		db.saveWallpaper(new Wallpaper("1", "1", "Asha Patel", "Nature", media("wallpaper/1_b.jpg"), media("wallpaper/1_s.jpg"), "green,forest", "4.5", "40", "12"));
		db.saveWallpaper(new Wallpaper("3", "2", "Admin", "Festivals", media("wallpaper/3_b.jpg"), media("wallpaper/3_s.jpg"), "navratri,garba", "3", "90", "30"));
		db.saveVideo(new Video("1", "1", "Admin", "Songs", "server_url", "Folk Song Live", media("video/1.avi"), "", "0:02",
				media("video/1_b.jpg"), media("video/1_s.jpg"), "folk,live", "4", "60"));
		db.saveVideo(new Video("3", "2", "Asha Patel", "Dance", "vimeo", "Garba Steps", "https://vimeo.com/76979871", "76979871", "1:02",
				media("video/3_b.jpg"), media("video/3_s.jpg"), "garba,dance", "0", "45"));
		db.saveRingtone(new Ringtone("2", "2", "Garba", "Asha Patel", "server_url", "Garba Beat", media("ringtone/2.wav"), "0:15",
				media("ringtone/2_b.jpg"), media("ringtone/2_s.jpg"), "garba,dhol", "0", "80", "33"));
		db.saveRingtone(new Ringtone("4", "3", "Folk", "Ravi Shah", "server_url", "Village Flute", media("ringtone/4.wav"), "0:25",
				media("ringtone/4_b.jpg"), media("ringtone/4_s.jpg"), "flute,village", "3.5", "30", "9"));
		// Built after the saves, so its tabs read the rows just saved.
		activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
	}

	private RecyclerView list(Class<? extends Fragment> tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Every tab's list has the same id, so the fragment type is what picks the tab.
			if (tab.isInstance(f)) return f.requireView().findViewById(R.id.rv_latest_wall);
		}
		throw new AssertionError("no tab " + tab);
	}

	private View row(Class<? extends Fragment> tab, int position, int id) {
		RecyclerView rv = list(tab);
		// A fixed 480 by 1600 measure and layout makes the list bind its rows, so a view holder
		// exists for the position; without a layout the lookup finds none.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 1600);
		return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	/** Goes to a tab and types into the toolbar's search box there. */
	private void search(int page, Class<? extends Fragment> tab, String query) {
		// As the tests pair them, page 0 is wallpapers, 1 is videos and 2 is ringtones; idling
		// lets the page change and its menu settle before the search view is read.
		FavouriteActivity.viewPager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = activity.findViewById(R.id.toolbar_fav);
		((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
		RecyclerView rv = list(tab);
		waitUntil(() -> rv.getAdapter().getItemCount() == 1);
	}

	/**
	 * Takes the next started intent off the queue and checks which activity it names; with none
	 * queued, getComponent is called on null and throws.
	 */
	private static Intent opened(Class<?> detail) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachTabListsItsFavouritesAndSearchesWithinIt() {
		assertEquals(2, list(FavouriteWallpaperFragment.class).getAdapter().getItemCount());
		assertEquals(2, list(FavouriteVideoFragment.class).getAdapter().getItemCount());
		assertEquals(2, list(FavouriteRingtoneFragment.class).getAdapter().getItemCount());
		// Each query leaves one of the two rows in its tab, such as festiv for the Festivals
		// wallpaper, whose views are 90.
		search(2, FavouriteRingtoneFragment.class, "flute");
		assertEquals("Village Flute", ((TextView) row(FavouriteRingtoneFragment.class, 0, R.id.tv_latest_ring_title)).getText().toString());
		search(1, FavouriteVideoFragment.class, "dance");
		assertEquals("Garba Steps", ((TextView) row(FavouriteVideoFragment.class, 0, R.id.tv_title_latest_video)).getText().toString());
		search(0, FavouriteWallpaperFragment.class, "festiv");
		assertEquals("90", ((TextView) row(FavouriteWallpaperFragment.class, 0, R.id.tv_views_latest_wall)).getText().toString());
	}

	@Test
	public void tappingAFavouriteOpensItsDetail() {
		row(FavouriteWallpaperFragment.class, 1, R.id.iv_latest_wall).performClick();
		// The tap sends the row's index as pos into AppConfig.wallpapers, so that entry must be
		// the second saved favourite; without the extra, -1 makes get throw.
		assertEquals(db.getWallpapers().get(1).getId(), AppConfig.wallpapers.get(opened(DetailWallpaper.class).getIntExtra("pos", -1)).getId());
		row(FavouriteRingtoneFragment.class, 1, R.id.ll_latest_ring).performClick();
		assertEquals(db.getRingtones().get(1).getId(), AppConfig.ringtones.get(opened(DetailRingtone.class).getIntExtra("pos", -1)).getId());
		row(FavouriteVideoFragment.class, 1, R.id.iv_latest_video).performClick();
		// The video detail screen is started to check that the title it shows is the tapped
		// favourite's.
		DetailVideos detail = Robolectric.buildActivity(DetailVideos.class, opened(DetailVideos.class)).setup().get();
		assertEquals(db.getVideos().get(1).getTitle(), ((TextView) detail.findViewById(R.id.tv_title_video)).getText().toString());
	}

	@Test
	public void heartOnAFavouriteRemovesIt() {
		String id = db.getVideos().get(1).getId();
		row(FavouriteVideoFragment.class, 1, R.id.iv_fav_latest_videos).performClick();
		// The heart deletes from the database straight away, as exists shows, and confirms with a
		// toast.
		assertEquals(activity.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
		assertFalse(db.exists(id, "video"));
		// A new screen reads the database again: one video is left and the wallpapers are
		// untouched.
		activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		assertEquals(1, list(FavouriteVideoFragment.class).getAdapter().getItemCount());
		assertEquals(2, list(FavouriteWallpaperFragment.class).getAdapter().getItemCount());
	}
}
