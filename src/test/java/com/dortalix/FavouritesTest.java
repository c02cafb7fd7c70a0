/*
 * Exercises MediaDatabaseHelper directly. For each kind of favourite it saves, checks existence,
 * updates counters, reads back and deletes. It also saves and reloads the app info together with
 * the ad settings held in AppConfig's static fields. Each read is checked by joining its getters
 * with | and comparing them to one expected string, so one assertion covers every field.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortalix.items.AboutInfo;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** MediaDatabaseHelper: the favourites kept on the device, and the offline copy of the app info. */
public class FavouritesTest extends AppTest {
	private MediaDatabaseHelper db;

	@Before
	public void openDatabase() {
		db = new MediaDatabaseHelper(RuntimeEnvironment.getApplication());
	}

	private static String join(String... values) {
		return String.join("|", values);
	}

	@Test
	public void wallpaperFavourite() {
		Wallpaper w = new Wallpaper("11", "3", "Asha", "Garba", "http://h/b.jpg", "http://h/s.jpg", "dance", "4", "10", "2");
		// exists takes a short kind word (wall, ring, video), while deleteItem below takes
		// wallpaper, ringtone or video.
		assertFalse(db.exists("11", "wall"));
		db.saveWallpaper(w);
		// A second save of the same id still leaves one row, as the size check below shows.
		db.saveWallpaper(w);
		assertTrue(db.exists("11", "wall"));
		// Each update names its column by a word; afterwards the read gives views 12, downloads 5
		// and rate 3.5 in place of 10, 2 and 4.
		db.updateWallpaperStat("11", "12", "views");
		db.updateWallpaperStat("11", "5", "downloads");
		db.updateWallpaperStat("11", "3.5", "rate");
		List<Wallpaper> list = db.getWallpapers();
		assertEquals(1, list.size());
		Wallpaper r = list.get(0);
		// category name and uploader come back in their own fields
		assertEquals(join("11", "3", "Garba", "Asha", "http://h/b.jpg", "http://h/s.jpg", "dance", "3.5", "12", "5"),
				join(r.getId(), r.getCatId(), r.getCatName(), r.getUserName(), r.getImageBig(), r.getImageSmall(),
						r.getTags(), r.getRate(), r.getTotalViews(), r.getTotalDownloads()));
		db.deleteItem("11", "wallpaper");
		assertFalse(db.exists("11", "wall"));
		assertTrue(db.getWallpapers().isEmpty());
	}

	@Test
	public void ringtoneFavourite() {
		db.saveRingtone(new Ringtone("21", "5", "Folk", "Ravi", "local", "Dhol", "http://h/d.mp3", "0:30",
				"http://h/b.jpg", "http://h/s.jpg", "drum", "4", "7", "1"));
		assertTrue(db.exists("21", "ring"));
		db.updateRingtoneStat("21", "9", "downloads");
		List<Ringtone> list = db.getRingtones();
		assertEquals(1, list.size());
		Ringtone r = list.get(0);
		// The constructor's third and fourth arguments come back as category name and uploader,
		// the reverse of the wallpaper's order; downloads moves from 1 to 9.
		assertEquals(join("21", "5", "Folk", "Ravi", "Dhol", "http://h/d.mp3", "0:30", "http://h/b.jpg", "http://h/s.jpg", "drum", "4", "7", "9"),
				join(r.getId(), r.getCatId(), r.getCatName(), r.getUserName(), r.getTitle(), r.getUrl(), r.getDuration(),
						r.getImageBig(), r.getImageSmall(), r.getTags(), r.getRate(), r.getTotalViews(), r.getTotalDownloads()));
		db.deleteItem("21", "ringtone");
		assertFalse(db.exists("21", "ring"));
	}

	@Test
	public void videoFavourite() {
		db.saveVideo(new Video("31", "6", "Asha", "Dance", "youtube", "Raas", "https://y/v", "abc123", "3:10",
				"http://h/b.jpg", "http://h/s.jpg", "raas", "4", "20"));
		assertTrue(db.exists("31", "video"));
		db.updateVideoStat("31", "21", "views");
		// Rate goes from 4 to 5 and views from 20 to 21 in the read below.
		db.updateVideoStat("31", "5", "rate");
		db.updateVideoStat("31", "2", "downloads");
		List<Video> list = db.getVideos();
		assertEquals(1, list.size());
		Video v = list.get(0);
		assertEquals(join("31", "6", "Dance", "Asha", "youtube", "Raas", "https://y/v", "abc123", "3:10", "http://h/b.jpg", "http://h/s.jpg", "raas", "5", "21"),
				join(v.getId(), v.getCatId(), v.getCatName(), v.getUserName(), v.getType(), v.getTitle(), v.getUrl(), v.getVideoId(),
						v.getDuration(), v.getImageBig(), v.getImageSmall(), v.getTags(), v.getRate(), v.getTotalViews()));
		db.deleteItem("31", "video");
		assertTrue(db.getVideos().isEmpty());
	}

	@Test
	public void aboutRowSavedAndLoaded() {
		// With no about row saved yet, loadAbout returns false.
		assertFalse(db.loadAbout());
		AppConfig.aboutInfo = new AboutInfo("Media App", "logo.png", "About us", "1.2", "Dortalix", "98000", "a@b.in", "www.b.in", "Policy", "Dev");
		AppConfig.publisherId = "pub-1";
		AppConfig.bannerAdId = "banner-1";
		AppConfig.interstitialAdId = "inter-1";
		AppConfig.bannerAdEnabled = false;
		AppConfig.interstitialAdEnabled = true;
		AppConfig.interstitialAdClicks = 5;
		db.saveAbout();
		db.saveAbout();
		// Every field is set to other values, so the checks below pass only if loadAbout puts back
		// what was saved.
		AppConfig.aboutInfo = null;
		AppConfig.publisherId = AppConfig.bannerAdId = AppConfig.interstitialAdId = "";
		AppConfig.bannerAdEnabled = true;
		AppConfig.interstitialAdEnabled = false;
		AppConfig.interstitialAdClicks = 3;

		// A second helper reads what the first one wrote, and true means it filled AppConfig from
		// the saved row.
		assertTrue(new MediaDatabaseHelper(RuntimeEnvironment.getApplication()).loadAbout());
		AboutInfo a = AppConfig.aboutInfo;
		assertEquals(join("Media App", "logo.png", "About us", "1.2", "Dortalix", "98000", "a@b.in", "www.b.in", "Policy", "Dev"),
				join(a.getName(), a.getLogo(), a.getDescription(), a.getVersion(), a.getAuthor(), a.getContact(), a.getEmail(),
						a.getWebsite(), a.getPrivacy(), a.getDevelopedBy()));
		// The two booleans and the click count come back as saved: false, true and 5.
		assertEquals(join("pub-1", "banner-1", "inter-1", "false", "true", "5"), join(AppConfig.publisherId, AppConfig.bannerAdId,
				AppConfig.interstitialAdId, "" + AppConfig.bannerAdEnabled, "" + AppConfig.interstitialAdEnabled, "" + AppConfig.interstitialAdClicks));
	}
}
