/*
 * Start and result callbacks for a load that returns one status string with separate wallpaper,
 * video and ringtone lists.
 */
package com.dortalix.interfaces;

import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;

import java.util.ArrayList;

public interface HomeLoadListener {
    void onStart();
    void onResult(String status, ArrayList<Wallpaper> walls, ArrayList<Video> videos, ArrayList<Ringtone> rings);
}
