/*
 * Start and result callbacks that deliver three status strings and a list of Wallpaper items.
 */
package com.dortalix.interfaces;

import com.dortalix.items.Wallpaper;

import java.util.ArrayList;

public interface WallCallback {
    void onPreExecute();
    void onPostExecute(String result, String status, String message, ArrayList<Wallpaper> items);
}
