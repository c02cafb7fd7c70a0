/*
 * Fetches a list of videos from AppConfig.baseUrl on a background thread and passes them, with the
 * server's status and message, to a VideoCallback. onStart runs before the request, fetchVideos
 * parses entries into the fields, and deliverResult calls onEnd on the UI thread.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import com.dortalix.interfaces.VideoCallback;
import com.dortalix.items.Video;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListTask extends AsyncTask<String, String, String> {

    private String status = "0";
    private String message = "";

    /**
     * Appended on the worker thread and delivered as is, including any entries parsed before a
     * failure.
     */
    private ArrayList<Video> videos = new ArrayList<>();

    private VideoCallback listener;
    private RequestBody request;

    public VideoListTask(VideoCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchVideos(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String fetchVideos(String... params) {
        try {
            String response = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // Entries without "success" are videos and entries with it carry the status, so
                // the last status entry wins and video entries may come before or after it.
                if (!objJson.has("success")) {
                    String id = objJson.getString("id");
                    String catId = objJson.getString("cid");
                    String userName = objJson.getString("user_name");
                    String catName = objJson.getString("category_name");
                    String videoType = objJson.getString("video_type");
                    String videoTitle = objJson.getString("video_title");
                    String videoUrl = objJson.getString("video_url");
                    // The server's "video_id" key is kept separately from video_url and passed on
                    // as its own argument.
                    String youtubeVideoId = objJson.getString("video_id");
                    String videoDuration = objJson.getString("video_duration");
                    // Spaces in thumbnail URLs are replaced with %20; nothing else is escaped.
                    String thumbBig = objJson.getString("video_thumbnail_b").replace(" ", "%20");
                    String thumbSmall = objJson.getString("video_thumbnail_s").replace(" ", "%20");
                    String tags = objJson.getString("tags");
                    String rateAvg = objJson.getString("rate_avg");
                    // A missing rating arrives as empty text and becomes "0".
                    if (rateAvg.equals("")) rateAvg = "0";
                    String totalViews = objJson.getString("total_views");
                    Video video = new Video(id, catId, userName, catName, videoType, videoTitle, videoUrl, youtubeVideoId, videoDuration, thumbBig, thumbSmall, tags, rateAvg, totalViews);
                    videos.add(video);
                } else {
                    status = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            // "1" means the response parsed; for example, three video entries and a status entry
            // with success "1" deliver ("1","1",msg,[3 videos]).
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // A network error or any missing key gives "0", and status keeps its "0" default
            // unless a status entry was read first.
            return "0";
        }
    }

    protected void deliverResult(String result) {
        listener.onEnd(result, status, message, videos);
        super.onPostExecute(result);
    }
}
