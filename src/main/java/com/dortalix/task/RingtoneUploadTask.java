/*
 * Sends an upload request body to AppConfig.baseUrl on a background thread and passes the server's
 * success flag and message to a StatusListener. onStart fires before the request, and onResult
 * fires on the UI thread after fetchStatus has filled the fields.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtoneUploadTask extends AsyncTask<String, String, String> {

    /**
     * Starts empty rather than "0", so a response whose array is empty reports an empty status.
     */
    private String status = "";
    private String message = "";

    private StatusListener listener;
    private RequestBody request;

    public RingtoneUploadTask(StatusListener listener, RequestBody request) {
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
        return fetchStatus(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Every array entry must have "success" and "msg" and overwrites the previous values, so the
     * last entry decides. Returns "1" once the response parsed and "0" on any network or JSON
     * error, with status and message then left at the last values read.
     */
    protected String fetchStatus(String... params) {
        try {
            String response = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
            JSONObject objJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                objJson = jsonArray.getJSONObject(i);
                status = objJson.getString("success");
                message = objJson.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Called on the UI thread, so listener.onResult can update views directly.
     */
    protected void deliverResult(String result) {
        listener.onResult(result, status, message);
        super.onPostExecute(result);
    }
}
