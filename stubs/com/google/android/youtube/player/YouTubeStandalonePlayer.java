/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player
 * .YouTubeStandalonePlayer (not served by Maven): builds the intent that plays one video in the
 * YouTube app. Here it views the video's watch URL in the YouTube app (com.google.android.youtube).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeStandalonePlayer() {
    }

    /**
     * Returns an ACTION_VIEW intent for https://www.youtube.com/watch?v=videoId, bound to the
     * YouTube app. A positive timeMillis starts the video at that second. The developer key,
     * autoplay and lightbox flags have no counterpart in a plain view intent.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        String url = "https://www.youtube.com/watch?v=" + Uri.encode(videoId);
        if (timeMillis > 0) {
            url += "&t=" + (timeMillis / 1000) + "s";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(YOUTUBE_PACKAGE);
        return intent;
    }
}
