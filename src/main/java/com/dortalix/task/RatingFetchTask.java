/*
 * Sends a rating request to AppConfig.baseUrl on a background thread and reports the server's
 * status, message and average rating to a RatingCallback. onPreExecute notifies the listener on
 * the UI thread, doInBackground runs fetchRating, and onPostExecute passes the fields that
 * fetchRating filled to deliverResult.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import com.dortalix.interfaces.RatingCallback;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingFetchTask extends AsyncTask<String, String, String> {

    private String status = "0";
    private String message = "";

    private String rateAvg = "";

    private RatingCallback listener;
    private RequestBody request;

    public RatingFetchTask(RatingCallback listener, RequestBody request) {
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
        return fetchRating(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Returns "1" when the response parsed and "0" on any failure, whether network or JSON. Each
     * array entry overwrites status and message, so the last one wins, and rateAvg is read only
     * when that entry's success is "1". Example: [{"success":"1","msg":"ok","rate_avg":"4"}]
     * delivers ("1","1","ok","4"); an empty array delivers ("1","0","","").
     */
    protected String fetchRating(String... params) {
        try {
            String response = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                status = objJson.getString("success");
                message = objJson.getString("msg");
                if(status.equals("1")) {
                    rateAvg = objJson.getString("rate_avg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the UI thread after fetchRating, so the listener sees the fields exactly as the
     * background work left them.
     */
    protected void deliverResult(String result) {
        listener.onPostExecute(result, status, message, rateAvg);
        super.onPostExecute(result);
    }
}
