/*
 * Sends each upload the way the upload screens do, with a logged-in user set in
 * AppConfig.userProfile before every test. It then reads the latest list and the target category
 * to find the new item. Files to upload are made by downloading seed media from the server into
 * the app cache. The byte comparisons afterwards therefore check that the server stores and serves
 * back exactly what was sent. Each test takes the first item of the latest list as its own upload.
 */
package com.dortalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortalix.interfaces.ListCallback;
import com.dortalix.interfaces.StatusListener;
import com.dortalix.interfaces.VideoCallback;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Ringtone;
import com.dortalix.items.UserProfile;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.task.RingtoneListTask;
import com.dortalix.task.StatusMessageTask;
import com.dortalix.task.RingtoneUploadTask;
import com.dortalix.task.VideoListTask;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import okhttp3.RequestBody;

/** The three upload jobs, as the upload fragments send them: the item then shows in its category and in latest. */
@SuppressWarnings("unchecked")
public class ServerUploadTest extends AppTest {
	private final AppHelper api = new AppHelper(RuntimeEnvironment.getApplication());

	@Before
	public void loggedIn() {
		// Runs before each test, so every upload carries user id "2" and this user's name through
		// getId and getName.
		AppConfig.userProfile = new UserProfile("2", "Ravi Shah", "ravi@example.com", "9800000002", "Surat", "");
	}

	private RequestBody list(String method, String categoryId) {
		// The category id goes in the third slot; the latest lists pass an empty string there.
		return api.buildApiRequest(method, 0, "", "", categoryId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body into memory; try-with-resources closes the stream even if the read
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A file picked on the device: here made of a seed item's media as the server serves it. */
	private static File picked(String name, String url) throws Exception {
		// The file goes in the app's cache directory under the given name; Files.write truncates
		// any file already there.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), fetch(url));
		return f;
	}

	private String seedWallpaperThumb() {
		// Takes the last wallpaper of category 1 and returns its small image URL, which becomes
		// the content of each picked image.
		List<Wallpaper> walls = (List<Wallpaper>) run(WallCallback.class, WallListTask::new, list("get_wall_by_cat_id", "1"))[3];
		return walls.get(walls.size() - 1).getImageSmall();
	}

	@Test
	public void wallpaperUploadShowsInCategoryAndLatestWithItsImage() throws Exception {
		File image = picked("garden.jpg", seedWallpaperThumb());
		// UploadWallFragment: category id, tags, user name and id, image
		Object[] r = run(StatusListener.class, StatusMessageTask::new, api.buildApiRequest("upload_wallpaper", 0, "", "", "3", "", "garden,flowers", "", "", "", AppConfig.userProfile.getName(), "", "", "",
				AppConfig.userProfile.getId(), "", "", "", "", null, image));
		// The image is the last file argument; category "3" is in slot three, tags in five, user
		// name in nine and user id in thirteen.
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);

		// get(0) assumes the new upload sorts first in latest; wallpaper category 3 is Artists, as
		// the category list test also expects.
		Wallpaper latest = ((List<Wallpaper>) run(WallCallback.class, WallListTask::new, list("get_wall_latest", ""))[3]).get(0);
		assertEquals("garden,flowers", latest.getTags());
		assertEquals("Ravi Shah", latest.getUserName());
		assertEquals("Artists", latest.getCatName());
		List<Wallpaper> cat = (List<Wallpaper>) run(WallCallback.class, WallListTask::new, list("get_wall_by_cat_id", "3"))[3];
		assertTrue(cat.stream().anyMatch(w -> w.getId().equals(latest.getId())));
		// The served image must match the uploaded bytes, which are themselves a seed thumbnail's
		// bytes.
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(latest.getImage()));
	}

	@Test
	public void ringtoneFileUploadShowsInCategoryAndLatestAndIsServedBack() throws Exception {
		File thumb = picked("flute.jpg", seedWallpaperThumb());
		List<Ringtone> folk = (List<Ringtone>) run(ListCallback.class, RingtoneListTask::new, list("get_ringtone_cat_id", "3"))[3];
		// The audio of the last Folk ringtone becomes the local file to upload.
		File tone = picked("evening_flute.wav", folk.get(folk.size() - 1).getUrl());
		// UploadRingtoneFragment with a local file: category, tags, user, type, title, duration, file, thumbnail
		Object[] r = run(StatusListener.class, RingtoneUploadTask::new, api.buildApiRequest("upload_ringtone", 0, "", "", "3",
				"", "flute,evening", "", "", "", AppConfig.userProfile.getName(), "", "", "",
				AppConfig.userProfile.getId(), "", "local", "Evening Flute", "0:25", tone, thumb));
		// Here the ringtone file is the first file argument and the thumbnail the second; slot
		// fifteen holds "local", sixteen the title and seventeen the duration.
		assertEquals("1", r[0]);
		assertEquals("1", r[1]);

		Ringtone latest = ((List<Ringtone>) run(ListCallback.class, RingtoneListTask::new, list("get_ringtone_latest", ""))[3]).get(0);
		assertEquals("Evening Flute", latest.getTitle());
		assertEquals("0:25", latest.getDuration());
		List<Ringtone> cat = (List<Ringtone>) run(ListCallback.class, RingtoneListTask::new, list("get_ringtone_cat_id", "3"))[3];
		assertTrue(cat.stream().anyMatch(t -> t.getId().equals(latest.getId())));
		assertArrayEquals(Files.readAllBytes(tone.toPath()), fetch(latest.getUrl()));
		// Both files must come back byte for byte from the URLs the new item carries.
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), fetch(latest.getImage()));
	}

	@Test
	public void videoLinkUploadShowsInCategoryAndLatestWithItsPlayerId() throws Exception {
		File thumb = picked("mela.jpg", seedWallpaperThumb());
		String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
		// UploadVideoFragment with a YouTube link: category, tags, user, url, type, title, duration, no file
		Object[] r = run(StatusListener.class, StatusMessageTask::new, api.buildApiRequest("upload_video", 0, "", "", "2", "", "mela,night", "", "", "", AppConfig.userProfile.getName(), "", "", link, AppConfig.userProfile.getId(),
				"", "youtube", "Mela Night", "4:12", null, thumb));
		// No video file is sent: the link goes in slot twelve with type "youtube" in slot fifteen,
		// and only the thumbnail is attached.
		assertEquals("1", r[1]);

		Video latest = ((List<Video>) run(VideoCallback.class, VideoListTask::new, list("get_video_latest", ""))[3]).get(0);
		assertEquals("Mela Night", latest.getTitle());
		assertEquals("youtube", latest.getType());
		assertEquals(link, latest.getUrl());
		// getVideoId must equal the value after v= in the link.
		assertEquals("dQw4w9WgXcQ", latest.getVideoId());
		List<Video> cat = (List<Video>) run(VideoCallback.class, VideoListTask::new, list("get_video_cat_id", "2"))[3];
		// Video category 2 is Dance; the id and the category name are checked together, so a match
		// in the wrong category fails.
		assertTrue(cat.stream().anyMatch(v -> v.getId().equals(latest.getId()) && v.getCatName().equals("Dance")));
	}
}
