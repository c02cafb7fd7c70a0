/*
 * Fetches ringtones from AppConfig.baseUrl on a background thread and delivers them to a
 * ListCallback along with the server's status and message. onPreExecute notifies the listener,
 * doInBackground runs fetchRingtones to fill the fields, and onPostExecute hands them over through
 * deliverResult.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import com.dortalix.interfaces.ListCallback;
import com.dortalix.items.Ringtone;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtoneListTask extends AsyncTask<String, String, String> {

    /**
     * Stays "0" unless the response holds an entry with a "success" key.
     */
    private String status = "0";
    private String message = "";
    /**
     * Filled on the worker thread and handed to the listener as is; on a parse failure it keeps
     * whatever entries were added before the error.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();

    private ListCallback listener;
    private RequestBody request;

    public RingtoneListTask(ListCallback listener, RequestBody requestHandler) {
        this.listener = listener;
        this.request = requestHandler;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchRingtones(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String fetchRingtones(String... params) {
        try {
            String response = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                // An entry with "success" carries the status; every other entry is read as a
                // ringtone. So a response can hold both records and a status, and the last status
                // entry wins.
                if (!objJson.has("success")) {
                    String id = objJson.getString("id");
                    String catId = objJson.getString("cid");
                    String userName = objJson.getString("user_name");
                    String catName = objJson.getString("category_name");
                    String ringtoneType = objJson.getString("ringtone_type");
                    String ringTitle = objJson.getString("ringtone_title");
                    String ringtone = objJson.getString("ringtone_url");
                    String ringDuration = objJson.getString("ringtone_duration");
                    // Spaces in thumbnail paths become %20 so they work as URLs; other characters
                    // are left unchanged.
                    String thumbBig = objJson.getString("ringtone_thumbnail_b").replace(" ", "%20");
                    String thumbSmall = objJson.getString("ringtone_thumbnail_s").replace(" ", "%20");
                    String tags = objJson.getString("tags");
                    String rateAvg = objJson.getString("rate_avg");
                    // An empty rate_avg becomes "0" so the rating is always numeric text when
                    // present.
                    if (rateAvg.equals(""))
                        rateAvg = "0";
                    String totalViews = objJson.getString("total_views");
                    String totalDownload = objJson.getString("total_download");
                    // The constructor takes catName before userName, the reverse of the order in
                    // which they are read above.
                    Ringtone ring = new Ringtone(id, catId, catName, userName, ringtoneType, ringTitle, ringtone, ringDuration, thumbBig, thumbSmall, tags, rateAvg, totalViews, totalDownload);
                    ringtones.add(ring);
                } else {
                    status = objJson.getString("success");
                    message = objJson.getString("msg");
                }
            }
            // "1" means only that parsing finished; whether the server accepted the request is in
            // status. Example: two ringtone entries and no status entry deliver ("1","0","",[2
            // items]).
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a single missing key, gives "0"; ringtones parsed before
            // that entry are still delivered.
            return "0";
        }
    }

    protected void deliverResult(String result) {
        listener.onPostExecute(result, status, message, ringtones);
        super.onPostExecute(result);
    }
}
