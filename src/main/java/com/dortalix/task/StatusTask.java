/*
 * Sends a prepared request to AppConfig.baseUrl and reports the success code and message found in
 * the "FUNDRIVE_APP" array of the reply. The listener gets onStart first, then onResult on the UI
 * thread. The result is "1" when the request and parsing finished without an exception, and "0"
 * when one was thrown.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

public class StatusTask extends AsyncTask<String, String, String> {
    private StatusListener listener;
    private RequestBody request;
    private String statusCode = "0", message = "";

    public StatusTask(StatusListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject parentObject = new JSONObject(data);
            JSONArray actionArray = parentObject.getJSONArray("FUNDRIVE_APP");
            // Only the last entry's success and msg survive the loop. An empty array keeps the
            // defaults "0" and "".
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject object = actionArray.getJSONObject(i);
                statusCode = object.getString("success");
                message = object.getString("msg");
            }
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
        listener.onResult(result, statusCode, message);
        super.onPostExecute(result);
    }
}
