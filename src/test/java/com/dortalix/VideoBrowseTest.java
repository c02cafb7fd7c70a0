/*
 * Browses the videos screen with helpers shared from WallpaperBrowseTest: its three tabs for
 * latest, categories and popular, the favourite heart on a popular row, the category and global
 * searches, and the screens they open. open() hands each list to the shared openAt helper with the
 * video thumbnail id, the DetailVideos class and the static AppConfig.videos list, and returns the
 * videos it yields. Further tests cover tabs closed before the server answers, a search word
 * replaced while the last one still loads, and a server that refuses the app.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.adapters.LatestVideosAdapter;
import com.dortalix.gujaratikalakarapp.ByCatVideoActivity;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SearchVideoActivity;
import com.dortalix.gujaratikalakarapp.VideosActivity;
import com.dortalix.items.Video;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apiserver.ApiServer;

public class VideoBrowseTest extends AppTest {
	/**
	 * Every list in this class goes through here, so each opened row must carry the
	 * iv_latest_video thumbnail and lead to DetailVideos.
	 */
	static List<Video> open(RecyclerView list, int pos) {
		return openAt(list, pos, R.id.iv_latest_video, DetailVideos.class, AppConfig.videos);
	}

	@Test
	public void tabsListVideosCategoryOpensItsVideosAndSearchOpensResults() {
		VideosActivity screen = Robolectric.buildActivity(VideosActivity.class).setup().get();
		// Tabs 0 and 2 use the same list id in their own pages, so inTab picks the list by tab
		// index.
		RecyclerView latest = inTab(screen, R.id.vp_videos, 0, R.id.rv_latest_wall);
		RecyclerView popular = inTab(screen, R.id.vp_videos, 2, R.id.rv_latest_wall);
		RecyclerView cats = inTab(screen, R.id.vp_videos, 1, R.id.rv_cat);
		waitUntil(() -> latest.getAdapter() != null && popular.getAdapter() != null && cats.getAdapter() != null);
		// Latest must be in descending id order and popular in descending view count.
		descending(open(latest, 1), Video::getId);
		descending(open(popular, 0), Video::getViews);

		// The first popular video's id is kept to check the favourites table: one tap of its heart
		// adds it under type video, the next removes it.
		String id = open(popular, 0).get(0).getId();
		View heart = popular.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_fav_latest_videos);
		MediaDatabaseHelper favourites = new MediaDatabaseHelper(screen);
		heart.performClick();
		assertTrue(favourites.exists(id, "video"));
		heart.performClick();
		assertFalse(favourites.exists(id, "video"));

		((ViewPager) screen.findViewById(R.id.vp_videos)).setCurrentItem(1);
		// On the categories tab the toolbar search filters categories as typed, without
		// submitting; "dan" must leave one category.
		searchBox(screen, R.id.toolbar_videos).setQuery("dan", false);
		waitUntil(() -> cats.getAdapter().getItemCount() == 1);
		tapRow(cats, 0);
		ByCatVideoActivity byCat = started(ByCatVideoActivity.class);
		assertEquals("Dance", byCat.getSupportActionBar().getTitle());
		RecyclerView list = byCat.findViewById(R.id.rv_cat_videos);
		waitUntil(() -> list.getAdapter() != null);
		int count = list.getAdapter().getItemCount();
		// Every video on the category screen must belong to Dance.
		for (Video v : open(list, 0)) assertEquals("Dance", v.getCategoryName());
		// its own filter keeps the videos whose category name or title holds the text
		searchBox(byCat, R.id.toolbar_videos_bycat).setQuery("raas", false);
		waitUntil(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("Raas Performance", open(list, 0).get(0).getTitle());
		// Matching ignores case: "DANCE" brings back all of the category's videos, as counted
		// before filtering.
		searchBox(byCat, R.id.toolbar_videos_bycat).setQuery("DANCE", false);
		waitUntil(() -> list.getAdapter().getItemCount() == count);

		((ViewPager) screen.findViewById(R.id.vp_videos)).setCurrentItem(2);
		// On the popular tab a submitted query opens the search screen instead of filtering.
		searchBox(screen, R.id.toolbar_videos).setQuery("funny", true);
		SearchVideoActivity search = started(SearchVideoActivity.class);
		RecyclerView results = search.findViewById(R.id.rv_cat_videos);
		waitUntil(() -> results.getAdapter() != null);
		List<Video> found = open(results, 0);
		assertEquals(1, found.size());
		assertEquals("Comedy Clip", found.get(0).getTitle());
	}

	@Test
	public void tabsClosedBeforeTheServerAnswersLeaveQuietly() {
		closedBeforeTheAnswers(VideosActivity.class);
	}

	@Test
	public void aWordSubmittedWhileTheLastStillLoadsListsOnlyItsOwnVideos() {
		// The search screen takes its first word from AppConfig.searchQuery when it is built.
		AppConfig.searchQuery = "studio";
		SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		RecyclerView results = search.findViewById(R.id.rv_cat_videos);
		waitUntil(() -> results.getAdapter() != null);
		SearchView box = searchBox(search, R.id.toolbar_videos_bycat);
		box.setQuery("garba", true);
		// Two words are submitted back to back, so the first may still be loading when the second
		// starts; the wait ends only when the last row is the video with id 5, and the list must
		// then hold just that one.
		box.setQuery("funny", true);
		LatestVideosAdapter shown = (LatestVideosAdapter) results.getAdapter();
		waitUntil(() -> shown.getItemCount() > 0 && shown.getVideoId(shown.getItemCount() - 1).equals("5"));
		assertEquals(1, shown.getItemCount());
	}

	@Test
	public void tabsRefusedByTheServerShowItsMessage() throws Exception {
		// Serving under another package name makes each tab show the server's refusal text in its
		// empty view, with a dialog left showing.
		serveAs(ApiServer.DEFAULT_SIGN_KEY, "com.example.other");
		VideosActivity screen = Robolectric.buildActivity(VideosActivity.class).setup().get();
		for (int tab = 0; tab < 3; tab++) {
			TextView says = inTab(screen, R.id.vp_videos, tab, R.id.tv_empty);
			waitUntil(() -> says.getText().toString().equals("This app is not registered with the server"));
			assertEquals(View.VISIBLE, inTab(screen, R.id.vp_videos, tab, R.id.ll_empty).getVisibility());
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
