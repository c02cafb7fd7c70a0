/*
 * Loads wallpapers from AppConfig.baseUrl on a background thread and delivers them to a
 * WallCallback with the server's status and message. onPreExecute notifies the listener first,
 * fetchWallpapers fills the fields off the UI thread, and deliverResult reports them on the UI
 * thread.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Wallpaper;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallListTask extends AsyncTask<String, String, String> {

    /**
     * Remains "0" when the response has no entry with a "success" key.
     */
    private String status = "0";
    private String message = "";
    /**
     * Built up during parsing and delivered even when parsing stops partway, holding the entries
     * read before the error.
     */
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();

    private WallCallback listener;
    private RequestBody request;

    public WallListTask(WallCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchWallpapers(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String fetchWallpapers(String... params) {
        try {
            String response = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // Entries carrying "success" are status records; all others must have every
                // wallpaper key, or the whole task reports "0".
                if (!objJson.has("success")) {
                    String id = objJson.getString("id");
                    String catId = objJson.getString("cid");
                    String userName = objJson.getString("user_name");
                    String catName = objJson.getString("category_name");
                    // Both thumbnail URLs have their spaces turned into %20 and are otherwise left
                    // unchanged.
                    String thumbBig = objJson.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    String thumbSmall = objJson.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    String tags = objJson.getString("tags");
                    String rateAvg = objJson.getString("rate_avg");
                    // Empty ratings become "0", so a wallpaper nobody has rated still shows a
                    // number.
                    if (rateAvg.equals("")) rateAvg = "0";
                    String totalViews = objJson.getString("total_views");
                    String totalDownload = objJson.getString("total_download");
                    Wallpaper wallpaper = new Wallpaper(id, catId, userName, catName, thumbBig, thumbSmall, tags, rateAvg, totalViews, totalDownload);
                    wallpapers.add(wallpaper);
                } else {
                    status = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }

            // Reached only if every entry parsed; for example, two wallpapers and no status entry
            // deliver ("1","0","",[2 wallpapers]).
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the UI thread, passing the result flag together with the fields filled in the
     * background.
     */
    protected void deliverResult(String result) {
        listener.onPostExecute(result, status, message, wallpapers);
        super.onPostExecute(result);
    }
}
