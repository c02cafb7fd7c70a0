/*
 * Loads the home screen data in one request. The "FUNDRIVE_APP" object holds three arrays, keyed
 * by AppConfig.wallpaperTag, videoTag and ringtoneTag, and these are parsed in that order into
 * Wallpaper, Video and Ringtone lists. onStart runs before the request, and afterwards the lists
 * go to the listener on the UI thread with the result flag. A missing key anywhere throws and
 * stops the parse, but the lists filled before the failure are still passed on, with result "0".
 */
package com.dortalix.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortalix.interfaces.HomeLoadListener;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

public class HomeLoadTask extends AsyncTask<String, String, String> {
    private HomeLoadListener listener;
    /**
     * These lists are filled in doInBackground and read in onPostExecute, which AsyncTask runs
     * only after the background work has returned.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private ArrayList<Video> videos = new ArrayList<>();
    private RequestBody request;

    public HomeLoadTask(HomeLoadListener listener, RequestBody request) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject parentObject = new JSONObject(data);
            // FUNDRIVE_APP must be an object here. If the reply has an array under that key, this
            // throws and the result is "0".
            JSONObject jsonObject = parentObject.getJSONObject("FUNDRIVE_APP");

            //WALLPAPER ARRAY
            JSONArray wallpaperArray = jsonObject.getJSONArray(AppConfig.wallpaperTag);
            // Each wallpaper needs id, cid, user_name, category_name, both thumbnails, tags,
            // rate_avg, total_views and total_download. Missing any one of them ends the whole
            // load.
            for (int i = 0; i < wallpaperArray.length(); i++) {
                JSONObject object = wallpaperArray.getJSONObject(i);
                String id = object.getString("id");
                String cid = object.getString("cid");
                String userName = object.getString("user_name");
                String categoryName = object.getString("category_name");
                // Only spaces are encoded; for example "a b.jpg" becomes "a%20b.jpg". All other
                // characters are left as they are.
                String thumbnailB = object.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                String thumbnailS = object.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                String tags = object.getString("tags");
                String rateAvg = object.getString("rate_avg");
                // An empty rating becomes "0". Any other value, including text that is not a
                // number, passes through unchanged.
                if (rateAvg.equals("")) {
                    rateAvg = "0";
                }
                String totalViews = object.getString("total_views");
                String totalDownload = object.getString("total_download");
                Wallpaper wallpaper = new Wallpaper(id, cid, userName, categoryName, thumbnailB, thumbnailS, tags, rateAvg, totalViews, totalDownload);
                wallpapers.add(wallpaper);
            }

            //VIDEO ARRAY
            JSONArray videoArray = jsonObject.getJSONArray(AppConfig.videoTag);
            // Videos have no download count. Besides the common fields, they read type, title,
            // URL, video id and duration.
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject object = videoArray.getJSONObject(i);
                String id = object.getString("id");
                String cid = object.getString("cid");
                String userName = object.getString("user_name");
                String categoryName = object.getString("category_name");
                String videoType = object.getString("video_type");
                String videoTitle = object.getString("video_title");
                String videoUrl = object.getString("video_url");
                String videoId = object.getString("video_id");
                String videoDuration = object.getString("video_duration");
                String thumbnailB = object.getString("video_thumbnail_b").replace(" ", "%20");
                String thumbnailS = object.getString("video_thumbnail_s").replace(" ", "%20");
                String tags = object.getString("tags");
                String rateAvg = object.getString("rate_avg");
                if (rateAvg.equals("")) {
                    rateAvg = "0";
                }
                String totalViews = object.getString("total_views");
                Video video = new Video(id, cid, userName, categoryName, videoType, videoTitle, videoUrl, videoId, videoDuration, thumbnailB, thumbnailS, tags, rateAvg, totalViews);
                videos.add(video);
            }

            //RINGTONE ARRAY
            JSONArray ringtoneArray = jsonObject.getJSONArray(AppConfig.ringtoneTag);
            // Ringtones carry both views and downloads, plus type, title, URL and duration.
            for (int i = 0; i < ringtoneArray.length(); i++) {
                JSONObject object = ringtoneArray.getJSONObject(i);
                String id = object.getString("id");
                String cid = object.getString("cid");
                String userName = object.getString("user_name");
                String categoryName = object.getString("category_name");
                String ringtoneType = object.getString("ringtone_type");
                String ringtoneTitle = object.getString("ringtone_title");
                String ringtoneUrl = object.getString("ringtone_url");
                String ringtoneDuration = object.getString("ringtone_duration");
                String thumbnailB = object.getString("ringtone_thumbnail_b").replace(" ", "%20");
                String thumbnailS = object.getString("ringtone_thumbnail_s").replace(" ", "%20");
                String tags = object.getString("tags");
                String rateAvg = object.getString("rate_avg");
                if (rateAvg.equals("")) {
                    rateAvg = "0";
                }
                String totalViews = object.getString("total_views");
                String totalDownload = object.getString("total_download");
                Ringtone ringtone = new Ringtone(id, cid, categoryName, userName, ringtoneType, ringtoneTitle, ringtoneUrl, ringtoneDuration, thumbnailB, thumbnailS, tags, rateAvg, totalViews, totalDownload);
                ringtones.add(ringtone);
            }
            // Reached only if all three arrays parsed. An error in the video array, for example,
            // leaves wallpapers complete, videos partly filled and ringtones empty.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, wallpapers, videos, ringtones);
        super.onPostExecute(result);
    }
}
