/*
 * Posts a request and turns each plain entry of the "FUNDRIVE_APP" array into a Category, adding
 * it to a list. The list goes to the listener on the UI thread together with the result flag, code
 * and message. Entries with a "success" key are status entries, not categories.
 */
package com.dortalix.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortalix.interfaces.CategoryListListener;
import com.dortalix.items.Category;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.HttpFetcher;

public class CategoryListTask extends AsyncTask<String, String, String> {
    private CategoryListListener listener;
    private String successCode = "0", message = "";
    private RequestBody request;
    /**
     * Filled in doInBackground and passed on as it is to onResult. If parsing fails partway, the
     * listener still receives the categories read before the exception.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryListTask(CategoryListListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = HttpFetcher.fetchBody(AppConfig.baseUrl, request);
            JSONObject parentObject = new JSONObject(data);
            JSONArray categoryArray = parentObject.getJSONArray("FUNDRIVE_APP");
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject object = categoryArray.getJSONObject(i);
                // A reply may mix category entries with a status entry. For example, a reply
                // holding only {success, msg} yields an empty list with that code and message.
                if (!object.has("success")) {
                    String cId = object.getString("cid");
                    String categoryName = object.getString("category_name");
                    String categoryImage = object.getString("category_image");
                    String categoryImageThumb = object.getString("category_image_thumb");
                    Category category = new Category(cId, categoryName, categoryImage, categoryImageThumb);
                    categories.add(category);
                } else {
                    successCode = object.getString("success");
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
        listener.onResult(result, successCode, message, categories);
        super.onPostExecute(result);
    }
}
