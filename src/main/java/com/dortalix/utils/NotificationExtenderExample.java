/*
 * Takes over the display of OneSignal push notifications. onNotificationProcessing copies the
 * payload's title, body, picture URL and extra fields into instance fields and AppConfig, then
 * showNotification builds and posts the notification. The tap target is a ringtone detail screen
 * first, then a video detail screen, then an external link, and the splash screen otherwise. When
 * a picture URL is present, the image is downloaded synchronously on the calling thread.
 */
package com.dortalix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Display custom notification and filter the clicks
 */
public class NotificationExtenderExample extends NotificationExtenderService {
	/**
	 * Filled by onNotificationProcessing just before it calls showNotification, which reads them.
	 */
	String title, message, bigPictureUrl, externalLink;

	/**
	 * Returns the small icon resource; on Lollipop and later it also sets the accent color on the
	 * builder as a side effect.
	 */
	private int setNotificationIcon(NotificationCompat.Builder notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notification.setColor(getAccentColor());
			return R.drawable.icon_noti;
		} else {
			return R.mipmap.app_icon;
		}
	}

	/**
	 * Downloads the bitmap
	 */
	public static Bitmap downloadBitmap(String myUrl) {

		URL url = null;
		Bitmap myBitmap = null;

		try {
			url = new URL(myUrl);

			InputStream is = null;

			if ("http://api-host.example/app/".contains("https://")) {
				HttpsURLConnection myHttps = (HttpsURLConnection) url.openConnection();
				myHttps.setDoInput(true);
				myHttps.connect();
				is = myHttps.getInputStream();

			} else {
				HttpURLConnection myHttp = (HttpURLConnection) url.openConnection();
				myHttp.setDoInput(true);
				myHttp.connect();
				is = myHttp.getInputStream();
			}

			myBitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {

		}

		// Null when the URL is malformed, the connection or read fails, or the stream cannot be
		// decoded, because each IOException is swallowed.
		return myBitmap;

	}

	private void showNotification() {
		// Get notification manager reference
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent;

		// A ringtone id takes precedence over a video id, and "0" means absent: ringtoneId "12"
		// with videoId "5" opens DetailRingtone.
		if (!AppConfig.ringtoneId.equals("0")) {
			intent = new Intent(getApplicationContext(), DetailRingtone.class);
			intent.putExtra("pos", 0);
			intent.putExtra("push", true);
		} else if (!AppConfig.videoId.equals("0")) {
			intent = new Intent(getApplicationContext(), DetailVideos.class);
			intent.putExtra("pos", 0);
			intent.putExtra("push", true);
		} else {
			// The literal text "false" counts as no link, just like null or a blank value.
			if (externalLink == null || externalLink.equals("false") || externalLink.trim().isEmpty()) {
				intent = new Intent(getApplicationContext(), SplashActivity.class);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(externalLink));
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "notipush";// The id of the channel.
			CharSequence name = "Push Notification";// The user-visible name of the channel.
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			// Creating a channel whose id already exists does not add a second one, so repeating
			// this on every push keeps a single channel.
			notificationManager.createNotificationChannel(mChannel);
		}

		// A fixed id means each new push replaces the previous notification instead of stacking
		// beside it.
		int notificationId = 128;

		// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for the same
		// target is reused with its extras replaced by this push's.
		PendingIntent pndIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri notiTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true).setSound(notiTone).setAutoCancel(true).setChannelId("notipush")
				.setLights(Color.RED, 800, 800).setContentText(message);

		int icon = setNotificationIcon(notificationBuilder);
		notificationBuilder.setSmallIcon(icon);
		notificationBuilder.setContentTitle(title);

		notificationBuilder.setTicker(message);

		if (bigPictureUrl != null) {
			NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
			notiStyle.bigPicture(downloadBitmap(bigPictureUrl));
			notiStyle.setSummaryText(message);
			notificationBuilder.setStyle(notiStyle);
		} else {
			notificationBuilder.setContentText(message);
		}

		notificationBuilder.setContentIntent(pndIntent);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	private int getAccentColor() {
		return 0x3F51B5;
	}

	@Override
	protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
		title = receivedResult.payload.title;
		message = receivedResult.payload.body;
		bigPictureUrl = receivedResult.payload.bigPicture;
		// a field this push lacks takes its default, not the value of an earlier push
		AppConfig.videoId = "0";
		AppConfig.ringtoneId = "0";
		externalLink = null;
		try {
			// A missing key makes getString throw, which skips the reads after it, so those fields
			// keep the defaults set above.
			AppConfig.videoId = receivedResult.payload.additionalData.getString("video_id");
			AppConfig.ringtoneId = receivedResult.payload.additionalData.getString("ringtone_id");
			externalLink = receivedResult.payload.additionalData.getString("external_link");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showNotification();
		// Returning true tells OneSignal not to display its own notification, since one has just
		// been posted.
		return true;
	}
}
