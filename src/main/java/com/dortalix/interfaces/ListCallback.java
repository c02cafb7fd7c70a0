/*
 * Start and result callbacks that deliver three status strings and a list of Ringtone items.
 */
package com.dortalix.interfaces;

import com.dortalix.items.Ringtone;

import java.util.ArrayList;

public interface ListCallback {
    void onPreExecute();
    void onPostExecute(String result, String status, String message, ArrayList<Ringtone> rings);
}
