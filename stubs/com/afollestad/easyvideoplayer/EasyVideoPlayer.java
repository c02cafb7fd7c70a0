/*
 * Stand-in for afollestad's EasyVideoPlayer library view com.afollestad.easyvideoplayer
 * .EasyVideoPlayer (not served by Maven): a video player view, here a FrameLayout over an
 * android.widget.VideoView with the system MediaController, that reports its events to an
 * EasyVideoCallback.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class EasyVideoPlayer extends FrameLayout {

    private VideoView videoView;
    private EasyVideoCallback callback;
    private Uri source;
    private boolean autoPlay = false;
    private boolean autoFullscreen = false;

    public EasyVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        MediaController controller = new MediaController(context);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (callback != null) callback.onBuffering(percent);
                    }
                });
                if (callback != null) callback.onPrepared(EasyVideoPlayer.this);
                if (autoPlay) start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onCompletion(EasyVideoPlayer.this);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(EasyVideoPlayer.this,
                            new Exception("Playback error " + what + " (" + extra + ") for " + source));
                }
                return true;
            }
        });
    }

    /**
     * Sets the video to play and starts preparing it; onPrepared follows once it is ready.
     */
    public void setSource(Uri source) {
        this.source = source;
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * With auto-play on, playback starts as soon as the source is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * With auto-fullscreen on, the status and navigation bars are hidden while the video plays.
     */
    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }

    public void start() {
        if (videoView.isPlaying()) return;
        videoView.start();
        if (autoFullscreen) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (callback != null) callback.onStarted(this);
    }

    /**
     * Pauses playback, or keeps a video still preparing from starting. onPaused is reported only
     * when a playing video was paused.
     */
    public void pause() {
        boolean wasPlaying = videoView.isPlaying();
        videoView.pause();
        if (!wasPlaying) return;
        if (autoFullscreen) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        if (callback != null) callback.onPaused(this);
    }
}
