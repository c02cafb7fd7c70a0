/*
 * Each entry of the "FUNDRIVE_APP" array must contain success, user_id, name, email, phone, city
 * and address. A missing key throws, which leaves AppConfig.userProfile as it was and gives the
 * listener result "0". The listener gets onStart before the request and onResult on the UI thread
 * afterwards. message is never assigned in this class, so it always reaches the listener as "".
 */
package com.dortalix.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortalix.interfaces.StatusListener;
import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

/**
 * Loads the user profile into AppConfig.userProfile and reports the server's success code.
 */
public class UserProfileTask extends AsyncTask<String, String, String> {
    private StatusListener listener;
    private RequestBody request;
    private String statusCode = "0", message = "";

    public UserProfileTask(StatusListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject parentObject = new JSONObject(data);
            JSONArray userArray = parentObject.getJSONArray("FUNDRIVE_APP");
            // With several entries, each one replaces AppConfig.userProfile, so the last entry
            // wins. An empty array leaves the profile untouched and the code at "0".
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject object = userArray.getJSONObject(i);
                statusCode = object.getString("success");
                String userId = object.getString("user_id");
                if (userId != null) {
                    String name = object.getString("name");
                    String email = object.getString("email");
                    String phone = object.getString("phone");
                    String city = object.getString("city");
                    String address = object.getString("address");
                    // This static is written on the background thread before onPostExecute runs,
                    // so code in the listener's onResult sees the new profile.
                    AppConfig.userProfile = new UserProfile(userId, name, email, phone, city, address);
                } else {
                    statusCode = "0";
                }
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
