package com.dortalix.utils;

import com.dortalix.items.AboutInfo;
import com.dortalix.items.Ringtone;
import com.dortalix.items.UserProfile;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Store all the global variables
 *
 */
public class AppConfig implements Serializable {
	// Base url
	public static String baseUrl = "http://api-host.example/app/api.php";

	// Wallpaper tag
	public static String wallpaperTag = "wallpaper_latest";

	// Video tag
	public static String videoTag = "video_latest";

	// Ringtone tag
	public static String ringtoneTag = "latest_ringtone";

	// Store the reference of wallpaper list
	public static ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();

	public static ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();

	public static ArrayList<Video> videos = new ArrayList<Video>();

	public static AboutInfo aboutInfo;

	public static UserProfile userProfile = new UserProfile("", "", "", "", "", "");

	// Video id for push notification
	public static String videoId = "0";

	// Ringtone id for push notification
	public static String ringtoneId = "0";

	public static String searchQuery = "";

	public static Boolean profileUpdated = false;

	public static Boolean loggedIn = false;

	public static Boolean bannerAdEnabled = true;

	public static Boolean interstitialAdEnabled = true;

	// Google AdMob publisher id
	public static String publisherId = "";

	public static String bannerAdId = "";
	public static String interstitialAdId = "";

	public static Boolean ringtoneDownloadEnabled = true;
	public static Boolean wallpaperDownloadEnabled = true;
	public static Boolean videoDownloadEnabled = true;

	public static int adClickCount = 0;

	public static int interstitialAdClicks = 3;
}
