/*
 * Checks the catalog requests against server seed data the assertions know. The requests cover app
 * details, home, category lists, latest and popular ordering, category filtering, search, view and
 * download counters, rating, and the media files that item URLs point to. Small builders each fill
 * at most one string slot of buildApiRequest, and the body then goes through the app's list tasks
 * via the inherited run helper. The counter and rating tests depend on the order of their own
 * calls, because each of those requests changes server state.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortalix.interfaces.AppDetailsListener;
import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.interfaces.HomeLoadListener;
import com.dortalix.interfaces.ListCallback;
import com.dortalix.interfaces.RatingCallback;
import com.dortalix.interfaces.VideoCallback;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Category;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.task.AppDetailsTask;
import com.dortalix.task.CategoryListTask;
import com.dortalix.task.RatingFetchTask;
import com.dortalix.task.RingtoneListTask;
import com.dortalix.task.VideoListTask;
import com.dortalix.task.HomeLoadTask;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import okhttp3.RequestBody;

/** App details, home, category lists, lists, search, counts, rating and served media, through the app's tasks. */
@SuppressWarnings("unchecked")
public class ServerCatalogTest extends AppTest {
	private final AppHelper api = new AppHelper(RuntimeEnvironment.getApplication());

	// the list requests as the fragments and activities build them: one argument at most besides the method
	private RequestBody list(String method) {
		// No slot is filled; the method name alone selects what the server returns.
		return api.buildApiRequest(method, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
	}

	private RequestBody byCat(String method, String categoryId) {
		// The category id goes in the third string slot.
		return api.buildApiRequest(method, 0, "", "", categoryId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
	}

	private RequestBody search(String method, String term) {
		// Spaces become %20 before the term goes into the fourth slot, so "studio session" is sent
		// as "studio%20session".
		return api.buildApiRequest(method, 0, "", "", "", term.replace(" ", "%20"), "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
	}

	private RequestBody byId(String method, String id) {
		// The item id goes in the second slot, as the count requests below use it.
		return api.buildApiRequest(method, 0, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
	}

	/**
	 * AppDetailsTask takes no request body, so run does not fit it; the one-element array is
	 * handed to callback, and the method returns only once waitUntil sees out[0] set.
	 */
	private static Object[] details() {
		Object[][] out = new Object[1][];
		new AppDetailsTask(RuntimeEnvironment.getApplication(), callback(AppDetailsListener.class, out)).execute();
		waitUntil(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void appDetailsOnlyForOwnPackageAndSign() throws Exception {
		// Cleared first, so the checks that follow show that this call filled aboutInfo rather
		// than an earlier test.
		AppConfig.aboutInfo = null;
		Object[] r = details();
		assertEquals("1", r[0]);
		// For the accepted case r[1] is "0"; the refused cases below give "-1" with a non-empty
		// message.
		assertEquals("0", r[1]);
		assertEquals("Media Stand-in", AppConfig.aboutInfo.getAppName());
		assertEquals("support@example.com", AppConfig.aboutInfo.getEmail());
		assertEquals(5, AppConfig.interstitialAdClicks);

		// After serveAs with a different package, and then with a different sign key, details()
		// reports "-1" each time.
		serveAs("YOUR_API_SIGN_KEY", "com.example.otherapp");
		r = details();
		assertEquals("1", r[0]);
		assertEquals("-1", r[1]);
		assertFalse(((String) r[2]).isEmpty());
		serveAs("ANOTHER_SIGN_KEY", PACKAGE);
		assertEquals("-1", details()[1]);
	}

	@Test
	public void homeHoldsLatestOfEachKind() {
		// The home wallpapers must equal the first ten of the latest list in the same order; if
		// latest held fewer than ten, limit(10) would keep all of them and the whole lists would
		// be compared.
		Object[] r = run(HomeLoadListener.class, HomeLoadTask::new, list("get_home"));
		assertEquals("1", r[0]);
		List<Wallpaper> walls = (List<Wallpaper>) r[1];
		List<Wallpaper> latest = (List<Wallpaper>) run(WallCallback.class, WallListTask::new, list("get_wall_latest"))[3];
		assertEquals(latest.stream().limit(10).map(Wallpaper::getId).collect(Collectors.toList()),
				walls.stream().map(Wallpaper::getId).collect(Collectors.toList()));
		// get() throws if seed video 2 is absent, which fails the test before any field check.
		Video studio = ((List<Video>) r[2]).stream().filter(v -> v.getId().equals("2")).findFirst().get();
		assertEquals("youtube", studio.getType());
		assertEquals("aqz-KE-bpKQ", studio.getVideoId());
		assertEquals("Songs", studio.getCatName());
		Ringtone flute = ((List<Ringtone>) r[3]).stream().filter(t -> t.getId().equals("4")).findFirst().get();
		assertEquals("Village Flute", flute.getTitle());
		assertEquals("Folk", flute.getCatName());
		assertEquals("Ravi Shah", flute.getUserName());
	}

	@Test
	public void categoryListsOfEachKind() {
		// Each row is a method followed by the three category names expected in order; cats.get(1)
		// having id "2" ties the second name to id 2 for every kind.
		String[][] expected = {{"wall_cat_list", "Nature", "Festivals", "Artists"},
				{"ringtone_cat_list", "Devotional", "Garba", "Folk"}, {"video_cat_list", "Songs", "Dance", "Comedy"}};
		for (String[] e : expected) {
			Object[] r = run(CategoryListListener.class, CategoryListTask::new, list(e[0]));
			assertEquals("1", r[0]);
			List<Category> cats = (List<Category>) r[3];
			assertEquals(Arrays.asList(e[1], e[2], e[3]), cats.stream().map(Category::getName).collect(Collectors.toList()));
			assertEquals("2", cats.get(1).getId());
		}
	}

	@Test
	public void latestByUploadTimeAndPopularByViews() {
		// Only the last five ids are compared, so items uploaded by other tests, which come first,
		// do not affect the check.
		List<Wallpaper> walls = (List<Wallpaper>) run(WallCallback.class, WallListTask::new, list("get_wall_latest"))[3];
		// seed wallpapers 1-5 were uploaded in that order; anything uploaded since comes first
		List<String> ids = walls.stream().map(Wallpaper::getId).collect(Collectors.toList());
		assertEquals(Arrays.asList("5", "4", "3", "2", "1"), ids.subList(ids.size() - 5, ids.size()));

		Object[] r = run(VideoCallback.class, VideoListTask::new, list("get_video_popular"));
		assertEquals("1", r[0]);
		List<Video> videos = (List<Video>) r[3];
		assertTrue(videos.size() >= 5);
		// Each adjacent pair must be non-increasing in total views, which are parsed as ints
		// because the getters return strings.
		for (int i = 1; i < videos.size(); i++) {
			assertTrue(Integer.parseInt(videos.get(i - 1).getTotalViews()) >= Integer.parseInt(videos.get(i).getTotalViews()));
		}
	}

	@Test
	public void byCategoryGivesThatCategoryOnly() {
		// Ringtone category 2 is Garba; containsAll tolerates extra uploads in it, while the loop
		// rejects any item from another category.
		Object[] r = run(ListCallback.class, RingtoneListTask::new, byCat("get_ringtone_cat_id", "2"));
		assertEquals("1", r[0]);
		List<Ringtone> tones = (List<Ringtone>) r[3];
		List<String> titles = tones.stream().map(Ringtone::getTitle).collect(Collectors.toList());
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Garba Beat", "Dandiya Night")));
		for (Ringtone t : tones) {
			assertEquals("2", t.getCatId());
			assertEquals("Garba", t.getCatName());
		}
	}

	@Test
	public void searchMatchesTitleOrTags() {
		// "session" is only in a title, "dance" only in tags
		for (String[] e : new String[][]{{"studio session", "2"}, {"dance", "3", "4"}}) {
			List<Video> found = (List<Video>) run(VideoCallback.class, VideoListTask::new, search("get_search_video", e[0]))[3];
			List<String> ids = found.stream().map(Video::getId).collect(Collectors.toList());
			assertTrue(ids.toString(), ids.containsAll(Arrays.asList(e).subList(1, e.length)));
			for (Video v : found) {
				assertTrue((v.getTitle() + " " + v.getTags()).toLowerCase().contains(e[0].split(" ")[0]));
			}
		}
		// a search that matches nothing: the search screens show their empty view
		Object[] r = run(WallCallback.class, WallListTask::new, search("get_Search_wall", "zebra crossing"));
		// r[0] is still "1" when nothing matches, so an empty list counts as a successful answer.
		assertEquals("1", r[0]);
		assertTrue(((List<Wallpaper>) r[3]).isEmpty());
	}

	@Test
	public void singleItemCountsAViewAndDownloadCountsADownload() {
		// DetailWallpaper.updateCount: "views" sends get_single_wall, "downloads" get_download_wall
		Wallpaper before = ((List<Wallpaper>) run(WallCallback.class, WallListTask::new, byId("get_single_wall", "4"))[3]).get(0);
		// The first read already counted a view, so this identical second read must show exactly
		// one more.
		Wallpaper viewed = ((List<Wallpaper>) run(WallCallback.class, WallListTask::new, byId("get_single_wall", "4"))[3]).get(0);
		assertEquals(Integer.parseInt(before.getTotalViews()) + 1, Integer.parseInt(viewed.getTotalViews()));
		Wallpaper downloaded = ((List<Wallpaper>) run(WallCallback.class, WallListTask::new, byId("get_download_wall", "4"))[3]).get(0);
		assertEquals(Integer.parseInt(viewed.getTotalDownloads()) + 1, Integer.parseInt(downloaded.getTotalDownloads()));
		// get_download_wall adds a download without adding a view, so views stay as the second
		// read left them.
		assertEquals(viewed.getTotalViews(), downloaded.getTotalViews());
	}

	// DetailWallpaper.fetchRating: device id, wallpaper id, "wallpaper", rating
	private Object[] rate(String device, String rating) {
		// The device id goes in slot one, wallpaper id "1" in slot two, the type in slot five and
		// the rating in slot six.
		return run(RatingCallback.class, RatingFetchTask::new, api.buildApiRequest("get_rating", 0, device, "1", "",
				"", "wallpaper", rating, "", "", "", "", "", "", "", "", "", "", "", null, null));
	}

	@Test
	public void ratingOncePerDeviceGivesNewAverage() throws Exception {
		// the test's server is fresh, so the seed's ratings of wallpaper 1 (4 and 5) are all it holds
		Object[] r = rate("device-a", "3");
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);
		// The seed ratings 4 and 5 plus this 3 give 12 / 3 = 4, reported as "4".
		assertEquals("4", r[3]);
		r = rate("device-a", "5");
		// A second rating from the same device is refused with a message and leaves the stored
		// ratings unchanged.
		assertEquals("0", r[1]);
		assertFalse(((String) r[2]).isEmpty());
		// With device-a's refused vote left out, 4 + 5 + 3 + 2 = 14 over four ratings gives 3.5.
		assertEquals("3.5", rate("device-b", "2")[3]);
	}

	@Test
	public void servedMediaAreWhatItemsPointAt() throws Exception {
		Object[] r = run(HomeLoadListener.class, HomeLoadTask::new, list("get_home"));
		Wallpaper wall = ((List<Wallpaper>) r[1]).stream().filter(w -> w.getId().equals("1")).findFirst().get();
		// The image is decoded from the same URL the item carries, not from a separate path.
		try (InputStream in = new URL(wall.getImage()).openStream()) {
			Bitmap image = BitmapFactory.decodeStream(in);
			assertEquals(720, image.getWidth());
			assertEquals(1280, image.getHeight());
		}
		Ringtone tone = ((List<Ringtone>) r[3]).stream().filter(t -> t.getId().equals("1")).findFirst().get();
		HttpURLConnection c = (HttpURLConnection) new URL(tone.getUrl()).openConnection();
		assertEquals("audio/wav", c.getContentType());
		// 20 s of 8 kHz 16-bit mono after the 44-byte header
		assertEquals(44 + 20 * 8000 * 2, c.getContentLength());
		// Only the headers were read from this connection, so it is closed before the next one
		// opens.
		c.disconnect();
		Video clip = ((List<Video>) r[2]).stream().filter(v -> v.getId().equals("1")).findFirst().get();
		assertEquals("server_url", clip.getType());
		c = (HttpURLConnection) new URL(clip.getUrl()).openConnection();
		assertEquals("video/x-msvideo", c.getContentType());
		byte[] head = new byte[12];
		try (InputStream in = c.getInputStream()) {
			// readNBytes keeps reading until it has 12 bytes or reaches the end of the stream, so
			// a shorter count means the file is smaller than a RIFF header; bytes 0-3 and 8-11
			// hold the RIFF and form-type tags.
			assertEquals(12, in.readNBytes(head, 0, 12));
		}
		assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
		assertEquals("AVI ", new String(head, 8, 4, "US-ASCII"));
	}
}
