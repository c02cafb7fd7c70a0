/*
 * Plays one video full-screen, choosing a player from the launching intent's "type" extra.
 * "dailymotion" loads the "vid" extra into the PlayerWebView, while "server_url" and "local" give
 * the "url" extra to the EasyVideoPlayer and hide the other view. updatePlayback is the single
 * start/stop switch. The lifecycle hooks and a phone-state receiver share it, so playback stops on
 * pause or during a call and restarts on resume or when the call goes idle while the screen is in
 * front. The receiver is registered in onCreate and unregistered in onDestroy, so those two calls
 * must stay paired.
 */
package com.dortalix.gujaratikalakarapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.dailymotion.android.player.sdk.PlayerWebView;
import com.dortalix.utils.AppHelper;

public class PlayServerVideos extends AppCompatActivity {

    PlayerWebView dailymotionPlayer;
    EasyVideoPlayer videoPlayer;
    String serverUrl = "", videoType = "", videoId;
    AppHelper activityHelper;

    /**
     * Sends start or stop to whichever player videoType selected: isStart true calls play() or
     * start(), false calls pause(). Any other type value matches neither branch and does nothing.
     */
    private void updatePlayback(Boolean isStart) {
        if (videoType.equals("dailymotion")) {
            if (isStart) {
                dailymotionPlayer.play();
            } else {
                dailymotionPlayer.pause();
            }
        } else if (videoType.equals("server_url") || videoType.equals("local")) {
            if (isStart) {
                videoPlayer.start();
            } else {
                videoPlayer.pause();
            }
        }
    }

    /**
     * Handed to the EasyVideoPlayer in onCreate. Only three overrides act: onPaused calls pause()
     * on the player, onPrepared calls start(), and onError shows the server_no_conn toast.
     * All the others are empty.
     */
    EasyVideoCallback playerCallback = new EasyVideoCallback() {
        @Override
        public void onStarted(EasyVideoPlayer player) {
        }

        @Override
        public void onPaused(EasyVideoPlayer player) {
            player.pause();
        }

        @Override
        public void onPreparing(EasyVideoPlayer player) {
        }

        @Override
        public void onPrepared(EasyVideoPlayer player) {
            player.start();
        }

        @Override
        public void onCompletion(EasyVideoPlayer player) {
        }

        @Override
        public void onRetry(EasyVideoPlayer player, Uri source) {
        }

        @Override
        public void onSubmit(EasyVideoPlayer player, Uri source) {
        }

        @Override
        public void onBuffering(int milliseconds) {
        }

        @Override
        public void onError(EasyVideoPlayer player, Exception e) {
            Toast.makeText(PlayServerVideos.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
        }
    };

    // Pauses playback during a phone call and resumes it once the call ends
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RINGING and OFFHOOK both mean a call is in progress, so either one stops playback.
            // IDLE restarts it while the screen is resumed (a paused one restarts in onResume),
            // and any other value leaves playback as it is.
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) || phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) updatePlayback(false);
            else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) updatePlayback(true);
        }
    };

    /**
     * Reapplied from every onResume, so the status bar is hidden again whenever the activity
     * returns to the foreground.
     */
    void hideSystemUi() {
        // Below API 16 the window-level FLAG_FULLSCREEN is used; from 16 on, the decor view's
        // SYSTEM_UI_FLAG_FULLSCREEN does the same job.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_server_videos);

        activityHelper = new AppHelper(this);
        activityHelper.setStatusBarStyle(getWindow(), null);
        activityHelper.setRtlLayout(getWindow());

        // Registered here and removed in onDestroy, so the receiver lives exactly as long as this
        // activity instance.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        videoType = getIntent().getStringExtra("type");
        // Only one of "vid" or "url" is read, depending on the type. serverUrl keeps its ""
        // default for Dailymotion videos.
        if (videoType.equals("dailymotion")) {
            videoId = getIntent().getStringExtra("vid");
        } else {
            serverUrl = getIntent().getStringExtra("url");
        }

        dailymotionPlayer = (PlayerWebView) findViewById(R.id.player_daily);
        videoPlayer = (EasyVideoPlayer) findViewById(R.id.player);

        // Local files and server URLs take the same path; Uri.parse handles either form of string.
        if (videoType.equals("server_url") || videoType.equals("local")) {
            dailymotionPlayer.setVisibility(View.GONE);
            videoPlayer.setSource(Uri.parse(serverUrl));
            // With auto-play on, the video starts once the source is ready, independent of the
            // updatePlayback call in onResume.
            videoPlayer.setAutoPlay(true);
            videoPlayer.setCallback(playerCallback);
            videoPlayer.setAutoFullscreen(true);
        } else if (videoType.equals("dailymotion")) {
            videoPlayer.setVisibility(View.GONE);
            dailymotionPlayer.load(videoId);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Playback is stopped before handing off to the superclass, so a backgrounded screen does
        // not keep playing.
        updatePlayback(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        hideSystemUi();
        updatePlayback(true);
        super.onResume();
    }
}
