/*
 * Start and result callbacks that deliver three status strings and a list of Video items.
 */
package com.dortalix.interfaces;

import com.dortalix.items.Video;

import java.util.ArrayList;

public interface VideoCallback {
    void onStart();
    void onEnd(String result, String status, String message, ArrayList<Video> videos);
}
