/*
 * Feeds push payloads to NotificationExtenderExample as a started service, captures the one
 * notification it posts, and fires that notification's content intent to see which screen opens.
 * push builds the payload with a fresh id each call, waits for exactly one notification and then
 * cancels all, so every call starts from zero. The ringtone and video tests also compare the
 * server's view count before and after opening the detail screen.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.NotificationExtenderExample;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A OneSignal push as OneSignal hands it to the app's extender service, then the tap on the notification. */
public class PushJobsTest extends AppTest {
	/**
	 * Counter that gives each payload a distinct "i" id; it is static, so it keeps rising across
	 * tests in this class.
	 */
	private static int sent;

	/** Starts the extender service with the payload OneSignal would pass and returns the notification it posts. */
	private Notification push(String title, String body, String bigPicture, String data) throws Exception {
		// The ids and link sit under "a" in the custom object, and the custom object is carried as
		// a JSON string, not a nested object.
		JSONObject custom = new JSONObject().put("i", "push-" + (++sent)).put("a", new JSONObject(data));
		JSONObject payload = new JSONObject().put("title", title).put("alert", body).put("custom", custom.toString());
		// The picture key is added only when a picture URL is given.
		if (bigPicture != null) payload.put("bicon", bigPicture);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationExtenderExample.class).putExtra("json_payload", payload.toString());
		Robolectric.buildService(NotificationExtenderExample.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Cancelling all keeps the count at zero for the next call, whose wait is for exactly one
		// notification.
		nm.cancelAll();
		return n;
	}

	/** Taps the notification: the activity its content intent starts, as the device starts it. */
	private static Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** The server's view count of ringtone id, from its latest list, which the screen's list then holds as after browsing. */
	private static int ringtoneViews(String id) {
		RingtoneDetailTest.loadList();
		// Views are kept as text, so they are parsed to compare counts.
		return Integer.parseInt(AppConfig.ringtones.stream().filter(r -> r.getId().equals(id)).findFirst().get().getViews());
	}

	private static int videoViews(String id) {
		VideoDetailTest.loadList();
		return Integer.parseInt(AppConfig.videos.stream().filter(v -> v.getId().equals(id)).findFirst().get().getTotalViews());
	}

	@Test
	public void ringtonePushShowsPictureAndOpensThatRingtoneCountingOneView() throws Exception {
		int views = ringtoneViews("4");
		String picture = server.baseUrl().replace("api.php", "media/ringtone/4_b.jpg");
		Notification n = push("New ringtone", "Listen to the flute", picture,
				"{\"video_id\":\"0\",\"ringtone_id\":\"4\",\"external_link\":\"false\"}");
		assertEquals("New ringtone", n.extras.getString(NotificationCompat.EXTRA_TITLE));
		assertEquals("Listen to the flute", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon_noti, n.getSmallIcon().getResId());
		// Only the low 24 bits are compared, so the colour's alpha is ignored.
		assertEquals(0x3F51B5, n.color & 0xFFFFFF);
		assertNotNull(n.extras.getParcelable(NotificationCompat.EXTRA_PICTURE));
		Intent open = tap(n);
		assertEquals(DetailRingtone.class.getName(), open.getComponent().getClassName());
		DetailRingtone detail = Robolectric.buildActivity(DetailRingtone.class, open).setup().get();
		waitUntil(() -> "Village Flute".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
		// Opening the detail from the push adds exactly one view, seen in a freshly fetched list.
		assertEquals(views + 1, ringtoneViews("4"));
	}

	@Test
	public void videoPushOpensThatVideoCountingOneView() throws Exception {
		int views = videoViews("3");
		Notification n = push("New video", "Watch the dance", null, "{\"video_id\":\"3\",\"ringtone_id\":\"0\",\"external_link\":\"false\"}");
		// Without a picture URL the notification has no big picture.
		assertNull(n.extras.getParcelable(NotificationCompat.EXTRA_PICTURE));
		Intent open = tap(n);
		assertEquals(DetailVideos.class.getName(), open.getComponent().getClassName());
		DetailVideos detail = Robolectric.buildActivity(DetailVideos.class, open).setup().get();
		waitUntil(() -> "Garba Steps".equals(((TextView) detail.findViewById(R.id.tv_title_video)).getText().toString()));
		assertEquals(views + 1, videoViews("3"));
	}

	@Test
	public void linkPushOpensTheLinkAndPlainPushOpensTheApp() throws Exception {
		Intent link = tap(push("Visit", "Our site", null, "{\"video_id\":\"0\",\"ringtone_id\":\"0\",\"external_link\":\"https://www.example.com/news\"}"));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.example.com/news", link.getDataString());
		// This push names ringtone 4 and is never tapped, so the next check sees whether its
		// target carries over to a later push.
		push("New ringtone", "Listen", null, "{\"video_id\":\"0\",\"ringtone_id\":\"4\",\"external_link\":\"false\"}");
		// a push without the ids and link opens the app, not the ringtone of the push before
		assertEquals(SplashActivity.class.getName(), tap(push("Hi", "News", null, "{}")).getComponent().getClassName());
		// Ids of "0" and external_link "false" name no target, so this push also opens
		// SplashActivity.
		Intent app = tap(push("Hello", "Thanks for using the app", null, "{\"video_id\":\"0\",\"ringtone_id\":\"0\",\"external_link\":\"false\"}"));
		assertEquals(SplashActivity.class.getName(), app.getComponent().getClassName());
	}
}
