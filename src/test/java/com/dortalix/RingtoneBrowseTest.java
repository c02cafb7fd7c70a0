/*
 * Checks RingtoneActivity's three tabs, the category and search screens they lead to, and how the
 * tabs behave when the server answers late or not at all. The shared list and search helpers come
 * from WallpaperBrowseTest. Tab 0 is latest, 1 is categories and 2 is popular. open hands openAt
 * the row view R.id.ll_latest_ring, the expected DetailRingtone screen and AppConfig.ringtones,
 * and returns the list it yields.
 */
package com.dortalix;

import static com.dortalix.WallpaperBrowseTest.closedBeforeTheAnswers;
import static com.dortalix.WallpaperBrowseTest.descending;
import static com.dortalix.WallpaperBrowseTest.inTab;
import static com.dortalix.WallpaperBrowseTest.openAt;
import static com.dortalix.WallpaperBrowseTest.searchBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.adapters.RingtoneAdapter;
import com.dortalix.gujaratikalakarapp.ByCatRingActivity;
import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.RingtoneActivity;
import com.dortalix.gujaratikalakarapp.SearchRingtoneActivity;
import com.dortalix.items.Ringtone;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.List;

public class RingtoneBrowseTest extends AppTest {
	static List<Ringtone> open(RecyclerView list, int pos) {
		return openAt(list, pos, R.id.ll_latest_ring, DetailRingtone.class, AppConfig.ringtones);
	}

	@Test
	public void tabsListRingtonesCategoryOpensItsRingtonesAndSearchOpensResults() {
		RingtoneActivity screen = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
		RecyclerView latest = inTab(screen, R.id.vp_ringtone, 0, R.id.rv_latest_wall);
		RecyclerView popular = inTab(screen, R.id.vp_ringtone, 2, R.id.rv_latest_wall);
		RecyclerView cats = inTab(screen, R.id.vp_ringtone, 1, R.id.rv_cat);
		waitUntil(() -> latest.getAdapter() != null && popular.getAdapter() != null && cats.getAdapter() != null);
		// The latest list is checked to be descending by id, and popular descending by views.
		descending(open(latest, 1), Ringtone::getId);
		descending(open(popular, 0), Ringtone::getViews);

		// the row's heart keeps the ringtone in the favourites, and a second tap takes it out
		String id = open(latest, 0).get(0).getId();
		ImageView heart = latest.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_fav_latest_ring);
		MediaDatabaseHelper favourites = new MediaDatabaseHelper(screen);
		heart.performClick();
		// One tap stores the ringtone under type "ring" and shows the hover icon; the second
		// removes it and restores the plain icon.
		assertTrue(favourites.exists(id, "ring"));
		assertTrue(HomeJobsTest.shows(heart, R.drawable.fav_rect_hover));
		heart.performClick();
		assertFalse(favourites.exists(id, "ring"));
		assertTrue(HomeJobsTest.shows(heart, R.drawable.fav_rect));

		((ViewPager) screen.findViewById(R.id.vp_ringtone)).setCurrentItem(1);
		searchBox(screen, R.id.toolbar_ringtone).setQuery("gar", false);
		waitUntil(() -> cats.getAdapter().getItemCount() == 1);
		tapRow(cats, 0);
		ByCatRingActivity byCat = started(ByCatRingActivity.class);
		assertEquals("Garba", byCat.getSupportActionBar().getTitle());
		RecyclerView list = byCat.findViewById(R.id.rv_cat_ring);
		waitUntil(() -> list.getAdapter() != null);
		int count = list.getAdapter().getItemCount();
		// Every ringtone on the category screen belongs to Garba.
		for (Ringtone r : open(list, 0)) assertEquals("Garba", r.getCategory());
		// its own filter keeps the ringtones whose title or tags hold the text
		searchBox(byCat, R.id.toolbar_ring_bycat).setQuery("RAAS", false);
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("Dandiya Night", open(list, 0).get(0).getTitle());
		// Clearing the query must bring back the full count saved before filtering.
		searchBox(byCat, R.id.toolbar_ring_bycat).setQuery("", false);
		waitUntil(() -> list.getAdapter().getItemCount() == count);

		((ViewPager) screen.findViewById(R.id.vp_ringtone)).setCurrentItem(0);
		// Submitting with true on the latest tab opens SearchRingtoneActivity rather than
		// filtering in place.
		searchBox(screen, R.id.toolbar_ringtone).setQuery("aarti", true);
		SearchRingtoneActivity search = started(SearchRingtoneActivity.class);
		RecyclerView results = search.findViewById(R.id.rv_cat_ring);
		waitUntil(() -> results.getAdapter() != null);
		List<Ringtone> found = open(results, 0);
		assertEquals(1, found.size());
		assertEquals("Morning Aarti", found.get(0).getTitle());
	}

	@Test
	public void tabsClosedBeforeTheServerAnswersLeaveQuietly() {
		closedBeforeTheAnswers(RingtoneActivity.class);
	}

	@Test
	public void aWordSubmittedWhileTheLastStillLoadsListsOnlyItsOwnRingtones() {
		// The search screen takes its starting word from the static AppConfig.searchQuery.
		AppConfig.searchQuery = "flute";
		SearchRingtoneActivity search = Robolectric.buildActivity(SearchRingtoneActivity.class).setup().get();
		RecyclerView results = search.findViewById(R.id.rv_cat_ring);
		waitUntil(() -> results.getAdapter() != null);
		SearchView box = searchBox(search, R.id.toolbar_ring_bycat);
		// Two words are submitted back to back. The wait ends once the last row is ringtone 1, and
		// exactly one row must then remain, so no "garba" results are mixed in.
		box.setQuery("garba", true);
		box.setQuery("aarti", true);
		RingtoneAdapter shown = (RingtoneAdapter) results.getAdapter();
		waitUntil(() -> shown.getItemCount() > 0 && shown.getRingtoneId(shown.getItemCount() - 1).equals("1"));
		assertEquals(1, shown.getItemCount());
	}

	@Test
	public void tabsWhenTheServerDoesNotAnswerSaySo() throws Exception {
		// Binding and then closing a ServerSocket yields a local port with nothing listening, so
		// every request to this base URL is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/app/api.php";
		}
		RingtoneActivity screen = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
		// Each of the three tabs must show the server error text with its empty view visible.
		for (int tab = 0; tab < 3; tab++) {
			TextView says = inTab(screen, R.id.vp_ringtone, tab, R.id.tv_empty);
			waitUntil(() -> says.getText().toString().equals(screen.getString(R.string.err_server)));
			assertEquals(View.VISIBLE, inTab(screen, R.id.vp_ringtone, tab, R.id.ll_empty).getVisibility());
		}
	}
}
