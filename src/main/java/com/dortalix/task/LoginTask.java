/*
 * Sends a login request and reads the "FUNDRIVE_APP" array. A success code of "1" yields the user
 * id and name, and any other code yields the server's message instead. The listener gets onStart
 * before the request, then on the UI thread the result flag with the code, message, id and name.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortalix.interfaces.LoginCallback;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

public class LoginTask extends AsyncTask<String, String, String> {
    private LoginCallback listener;
    private RequestBody request;
    private String successCode = "0", userId = "", userName = "", message = "";

    public LoginTask(LoginCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject parentObject = new JSONObject(data);
            JSONArray loginArray = parentObject.getJSONArray("FUNDRIVE_APP");
            for (int i = 0; i < loginArray.length(); i++) {
                JSONObject object = loginArray.getJSONObject(i);
                successCode = object.getString("success");
                // The code is compared as a string, so only exactly "1" counts as success. With a
                // single entry, a success leaves message as "", and a failure leaves id and name
                // as "".
                if (successCode.equals("1")) {
                    userId = object.getString("user_id");
                    userName = object.getString("name");
                } else {
                    message = object.getString("msg");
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
        listener.onResult(result, successCode, message, userId, userName);
        super.onPostExecute(result);
    }
}
