/*
 * Fetches the app details with the "get_app_details" action and writes them into static fields of
 * AppConfig: the ad unit ids, the ad on/off flags, the interstitial click count, and an AboutInfo
 * built from the descriptive fields. Entries that contain a "success" key count as status entries
 * and only set the code and message given to the listener. The listener gets onStart first and
 * onResult last, on the UI thread. The result is "1" unless fetching or parsing threw.
 */
package com.dortalix.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dortalix.interfaces.AppDetailsListener;
import com.dortalix.items.AboutInfo;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.HttpFetcher;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends AsyncTask<String, String, String> {
    private AppDetailsListener listener;
    private AppHelper appUtils;
    private String statusMessage = "", successCode = "0";

    public AppDetailsTask(Context context, AppDetailsListener listener) {
        this.listener = listener;
        appUtils = new AppHelper(context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Apart from the action name and the 0, every argument is empty or null.
            RequestBody request = appUtils.buildApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject appData = new JSONObject(data);
            // A reply without "FUNDRIVE_APP" is not treated as an error. Nothing is stored, and
            // the task still returns "1" with the default code "0".
            if (appData.has("FUNDRIVE_APP")) {
                JSONArray appDetailsArray = appData.getJSONArray("FUNDRIVE_APP");
                for (int i = 0; i < appDetailsArray.length(); i++) {
                    JSONObject appDetail = appDetailsArray.getJSONObject(i);
                    if (!appDetail.has("success")) {
                        String appName = appDetail.getString("app_name");
                        String appLogo = appDetail.getString("app_logo");
                        String appDescription = appDetail.getString("app_description");
                        String appVersion = appDetail.getString("app_version");
                        String appAuthor = appDetail.getString("app_author");
                        String appContact = appDetail.getString("app_contact");
                        String appEmail = appDetail.getString("app_email");
                        String appWebsite = appDetail.getString("app_website");
                        String appPrivacyPolicy = appDetail.getString("app_privacy_policy");
                        String appDevelopedBy = appDetail.getString("app_developed_by");
                        // These static writes happen on the background thread as the entry is
                        // parsed. If a later field throws, the ad fields already written keep
                        // their new values, but aboutInfo is not replaced.
                        AppConfig.bannerAdId = appDetail.getString("banner_ad_id");
                        AppConfig.interstitialAdId = appDetail.getString("interstital_ad_id");
                        // Boolean.parseBoolean gives true only for "true" (in any letter case).
                        // Any other text, including "1", gives false.
                        AppConfig.bannerAdEnabled = Boolean.parseBoolean(appDetail.getString("banner_ad"));
                        AppConfig.interstitialAdEnabled = Boolean.parseBoolean(appDetail.getString("interstital_ad"));
                        AppConfig.publisherId = appDetail.getString("publisher_id");
                        // A value that is not a number throws NumberFormatException. That ends the
                        // parse and makes the result "0".
                        AppConfig.interstitialAdClicks = Integer.parseInt(appDetail.getString("interstital_ad_click"));
                        AppConfig.aboutInfo = new AboutInfo(appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacyPolicy, appDevelopedBy);
                    } else {
                        successCode = appDetail.getString("success");
                        statusMessage = appDetail.getString("msg");
                    }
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
        listener.onResult(result, successCode, statusMessage);
        super.onPostExecute(result);
    }
}
