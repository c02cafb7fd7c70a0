/*
 * Exercises the wallpaper browsing screens: the three tabs of WallpaperActivity (latest at 0,
 * categories at 1, popular at 2), the screen for one category, the search results screen, and the
 * ad-gated taps in the latest grid. Helpers find views inside the tab fragments that a
 * FragmentPagerAdapter creates and drive the toolbar search boxes. They also tap grid rows, then
 * check through HomeJobsTest.openedAt which position the detail screen opened at and whether the
 * list handed to it matches what the grid shows. The remaining tests let server answers arrive
 * after the screen is destroyed, and check the offline message together with its retry button.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.ByCatWallActivity;
import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SearchWallActivity;
import com.dortalix.gujaratikalakarapp.WallpaperActivity;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class WallpaperBrowseTest extends AppTest {
	/** The view id inside the fragment that the screen's tab pager shows at tab. */
	static <T extends View> T inTab(AppCompatActivity screen, int pager, int tab, int id) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager view id + ":" + item
		// id. A tab the pager has not created yet yields a null fragment, and this call then
		// throws.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab).getView().findViewById(id);
	}

	/** The screen's search box, as the toolbar shows it now; typed text goes to its listener. */
	static SearchView searchBox(AppCompatActivity screen, int toolbar) {
		// Settling first lets pending main-thread work finish before the toolbar's menu is read.
		settle();
		MenuItem item = ((Toolbar) screen.findViewById(toolbar)).getMenu().findItem(R.id.menu_search);
		// Expanding the item brings its SearchView into use. setQuery(text, false) then only
		// reaches the text-change listener, while setQuery(text, true) also submits.
		item.expandActionView();
		return (SearchView) item.getActionView();
	}

	/** Taps view clickId of the row at pos; the detail screen must open at that row, handed the list as shown. */
	static <T> List<T> openAt(RecyclerView list, int pos, int clickId, Class<?> detail, List<T> handed) {
		settle();
		// The row at pos must be laid out, since findViewByPosition gives null for a row that is
		// not.
		list.getLayoutManager().findViewByPosition(pos).findViewById(clickId).performClick();
		assertEquals(pos, HomeJobsTest.openedAt(detail));
		// A filtered grid must hand on only the rows it shows, so a filter that leaves 2 of 5 rows
		// hands on a list of 2.
		assertEquals(list.getAdapter().getItemCount(), handed.size());
		return handed;
	}

	/** Newest first (ids grow with each upload) or most viewed first. */
	static <T> void descending(List<T> items, Function<T, String> number) {
		// Compares adjacent pairs as integers, so ids "12","9","9" pass while "9","12" fails; a
		// list of zero or one item passes.
		for (int i = 1; i < items.size(); i++) {
			assertTrue(Integer.parseInt(number.apply(items.get(i - 1))) >= Integer.parseInt(number.apply(items.get(i))));
		}
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass is not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The screen is opened and closed (left or turned) while its tabs' requests wait; their answers then arrive. */
	static void closedBeforeTheAnswers(Class<? extends Activity> type) {
		List<Runnable> requests = new ArrayList<>();
		// From here on each AsyncTask's work is collected instead of run, which holds the tabs'
		// requests back while the screen goes through its whole life.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Robolectric.buildActivity(type).setup().pause().stop().destroy();
		// One request per tab: latest, categories and popular.
		assertEquals(3, requests.size());
		// The held requests run only after destroy(). The test passes as long as neither their
		// answers nor settle() throws.
		requests.forEach(Runnable::run);
		settle();
	}

	static List<Wallpaper> open(RecyclerView grid, int pos) {
		// Grid rows open from their image view and must hand on AppConfig.wallpapers.
		return openAt(grid, pos, R.id.iv_latest_wall, DetailWallpaper.class, AppConfig.wallpapers);
	}

	@Test
	public void tabsListLatestAndPopularCategoryOpensItsWallpapersAndSearchOpensResults() {
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		// Latest and popular share a layout, so both grids have the id rv_latest_wall inside
		// different tab fragments.
		RecyclerView latest = inTab(screen, R.id.vp_wall, 0, R.id.rv_latest_wall);
		RecyclerView popular = inTab(screen, R.id.vp_wall, 2, R.id.rv_latest_wall);
		RecyclerView cats = inTab(screen, R.id.vp_wall, 1, R.id.rv_cat);
		// Each adapter is set only once that tab's list has loaded, so all three tabs are ready
		// after this wait.
		waitUntil(() -> latest.getAdapter() != null && popular.getAdapter() != null && cats.getAdapter() != null);

		// Latest must be ordered by id and popular by views, both descending.
		descending(open(latest, 1), Wallpaper::getId);
		descending(open(popular, 0), Wallpaper::getViews);

		((ViewPager) screen.findViewById(R.id.vp_wall)).setCurrentItem(1);
		assertEquals(3, cats.getAdapter().getItemCount());
		// Unsubmitted text on the categories tab filters the category list. "FEST" leaves only
		// Festivals, so the match ignores case.
		searchBox(screen, R.id.toolbar_wallpaper).setQuery("FEST", false);
		waitUntil(() -> cats.getAdapter().getItemCount() == 1);
		tapRow(cats, 0);
		ByCatWallActivity byCat = started(ByCatWallActivity.class);
		assertEquals("Festivals", byCat.getSupportActionBar().getTitle());
		RecyclerView grid = byCat.findViewById(R.id.rv_cat_wall);
		waitUntil(() -> grid.getAdapter() != null);
		int count = grid.getAdapter().getItemCount();
		assertTrue(count >= 2);
		// Every wallpaper handed on from the category screen belongs to that category.
		for (Wallpaper w : open(grid, 0)) assertEquals("Festivals", w.getCatName());
		// its own filter keeps the wallpapers whose category name holds the text
		searchBox(byCat, R.id.toolbar_wall_bycat).setQuery("art", false);
		waitUntil(() -> grid.getAdapter().getItemCount() == 0);
		searchBox(byCat, R.id.toolbar_wall_bycat).setQuery("tiv", false);
		waitUntil(() -> grid.getAdapter().getItemCount() == count);

		((ViewPager) screen.findViewById(R.id.vp_wall)).setCurrentItem(0);
		// Back on the latest tab, a submitted query opens the search screen titled with the query.
		searchBox(screen, R.id.toolbar_wallpaper).setQuery("diwali", true);
		SearchWallActivity search = started(SearchWallActivity.class);
		assertEquals("diwali", search.getSupportActionBar().getTitle());
		// The search screen reuses the ids of the category screen, rv_cat_wall and
		// toolbar_wall_bycat.
		RecyclerView results = search.findViewById(R.id.rv_cat_wall);
		waitUntil(() -> results.getAdapter() != null);
		List<Wallpaper> walls = open(results, 0);
		assertEquals(1, walls.size());
		assertTrue(walls.get(0).getTags().contains("diwali"));

		// a search that matches nothing says so
		searchBox(search, R.id.toolbar_wall_bycat).setQuery("no such thing", true);
		waitUntil(() -> search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(search.getString(R.string.error_no_wall_found), ((TextView) search.findViewById(R.id.tv_empty)).getText().toString());
		// An empty result hides the grid and shows the empty panel in its place.
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void rowHeartTogglesFavouriteAndEveryGatedTapOpensTheWallpaper() throws Exception {
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		RecyclerView latest = inTab(screen, R.id.vp_wall, 0, R.id.rv_latest_wall);
		waitUntil(() -> latest.getAdapter() != null);
		// With the threshold at 3 and the counter reset to 0, three taps bring the count exactly
		// to 3.
		AppConfig.interstitialAdClicks = 3;
		AppConfig.adClickCount = 0;
		// The ad is reached by reflection through the adapter's helper, so the test can fire its
		// listener by hand.
		InterstitialAd ad = (InterstitialAd) field(field(latest.getAdapter(), "helper"), "interstitialAd");
		// Each of the three taps still opens the detail screen at row 1, as openAt checks.
		for (int tap = 1; tap <= 3; tap++) open(latest, 1);
		assertEquals(3, AppConfig.adClickCount);
		// the ad the third tap stood for closes: the tapped wallpaper opens
		ad.getAdListener().onAdClosed();
		assertEquals(1, HomeJobsTest.openedAt(DetailWallpaper.class));

		String id = AppConfig.wallpapers.get(1).getId();
		MediaDatabaseHelper favourites = new MediaDatabaseHelper(screen);
		// The heart sits on the row itself and switches to the red heart icon while the wallpaper
		// is saved.
		View heart = latest.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_fav_latest_wall);
		heart.performClick();
		assertTrue(favourites.exists(id, "wall"));
		assertEquals(screen.getString(R.string.added_fav), ShadowToast.getTextOfLatestToast());
		assertTrue(HomeJobsTest.shows((ImageView) heart, R.mipmap.heart_red_round_hover));
		heart.performClick();
		assertEquals(false, favourites.exists(id, "wall"));
		assertEquals(screen.getString(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsClosedBeforeTheServerAnswersLeaveQuietly() {
		closedBeforeTheAnswers(WallpaperActivity.class);
	}

	@Test
	public void tabsWithoutNetworkSaySoAndRetryLoads() {
		// offline() cuts the network before the tabs load, so each of the three tabs shows the
		// not-connected panel.
		offline();
		WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		settle();
		for (int tab = 0; tab < 3; tab++) {
			assertEquals(screen.getString(R.string.error_net_not_conn), ((TextView) inTab(screen, R.id.vp_wall, tab, R.id.tv_empty)).getText().toString());
			assertEquals(View.VISIBLE, inTab(screen, R.id.vp_wall, tab, R.id.ll_empty).getVisibility());
		}
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Only the retry button of tab 1 is tapped once the network is connected again; its
		// categories then load and its empty panel hides.
		inTab(screen, R.id.vp_wall, 1, R.id.btn_empty_try).performClick();
		RecyclerView cats = inTab(screen, R.id.vp_wall, 1, R.id.rv_cat);
		waitUntil(() -> cats.getAdapter() != null);
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertEquals(View.GONE, inTab(screen, R.id.vp_wall, 1, R.id.ll_empty).getVisibility());
	}
}
