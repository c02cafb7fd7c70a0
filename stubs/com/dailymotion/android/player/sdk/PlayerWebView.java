/*
 * Stand-in for the Dailymotion Android player SDK's com.dailymotion.android.player.sdk
 * .PlayerWebView (not served by Maven): a WebView that loads the Dailymotion player for a video id
 * and plays or pauses it.
 */
package com.dailymotion.android.player.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PlayerWebView extends WebView {

    private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

    public PlayerWebView(Context context) {
        super(context);
        init();
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Loads the embedded player page for videoId, asking it to start on its own.
     */
    public void load(String videoId) {
        loadUrl(EMBED_URL + videoId + "?autoplay=1");
    }

    /**
     * Starts the player page's video element, if the page has one yet.
     */
    public void play() {
        evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.play();})()", null);
    }

    /**
     * Pauses the player page's video element, if the page has one yet.
     */
    public void pause() {
        evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.pause();})()", null);
    }
}
