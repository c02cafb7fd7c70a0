/*
 * Plays one Vimeo video full screen. The video id arrives as the "id" Intent extra, and the Vimeo
 * player page for it is loaded into a WebView built in code, with JavaScript on so the player
 * runs. The WebView is paused, resumed and destroyed with the activity, so playback stops when the
 * screen is left.
 */
package com.dortalix.vimeo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Vimeo extends AppCompatActivity {

    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoId = getIntent().getStringExtra("id");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the player's own links inside this view, and lets the page run its HTML5 video.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        webView.loadUrl("https://player.vimeo.com/video/" + videoId);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
