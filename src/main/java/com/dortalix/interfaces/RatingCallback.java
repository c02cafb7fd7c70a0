/*
 * Start and result callbacks for a rating request, returning status strings and a rate.
 */
package com.dortalix.interfaces;

public interface RatingCallback {
    void onPreExecute();
    void onPostExecute(String result, String status, String msg, String rate);
}
