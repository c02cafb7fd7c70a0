/*
 * Shows one video from the shared AppConfig.videos list in a non-swipeable pager and lets the
 * user play, download, share, rate and favorite it. onCreate reads the list index and a push flag
 * from the intent. Normally it binds that entry and reports a view; when opened from a
 * notification, it first fetches the video by AppConfig.videoId, appends it to the list and then
 * binds. Every handler reads the shared position field, and isFavorite caches the local favorites
 * state for that entry. Download, play and share go through AppHelper.performActionWithAd, whose
 * listener calls back into handleAction, while the network tasks report back through callbacks
 * that update both the in-memory list and MediaDatabaseHelper.
 */
package com.dortalix.gujaratikalakarapp;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.interfaces.RatingCallback;
import com.dortalix.interfaces.VideoCallback;
import com.dortalix.items.Video;
import com.dortalix.task.RatingFetchTask;
import com.dortalix.task.VideoListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.ScrollableViewPager;
import com.dortalix.vimeo.Vimeo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class DetailVideos extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Index into AppConfig.videos of the entry on screen. It starts from the intent extra "pos"
     * and is replaced whenever the pager selects another page.
     */
    int position;

    ScrollableViewPager viewPager;
    LinearLayout containerLayout, shareLayout, ratingLayout, favLayout, downloadLayout;
    TextView categoryText, uploadByText, tagsText, titleText, durationText;
    ImageView favIcon, playIcon, downloadIcon;
    RatingBar ratingBar;

    MediaDatabaseHelper favorites;
    VideoPagerAdapter pagerAdapter;
    AppHelper apiHelper;
    ProgressDialog progressDialog;
    Dialog ratingDialog;

    /**
     * isFavorite mirrors the favorites store for the current entry so the heart icon and the
     * toggle agree without a new query. fromPush decides whether fetchSingleVideo shows the
     * progress dialog when it starts.
     */
    Boolean isFavorite = false, fromPush = false;

    /**
     * Matched again in onRequestPermissionsResult to recognise the storage permission request made
     * by checkStoragePermission.
     */
    final int permissionRequestCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_videos);

        favorites = new MediaDatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        // Defaults to 0 when the launching intent carries no "pos" extra.
        position = getIntent().getIntExtra("pos", 0);
        fromPush = getIntent().getBooleanExtra("push", false);

        // The click handlers never act directly. They pass a button type to performActionWithAd,
        // and the real work runs later when this listener hands that type to handleAction.
        apiHelper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int updateStatus, String btnType) {
                handleAction(btnType);
            }
        });
        apiHelper.setRtlLayout(getWindow());
        apiHelper.setStatusBarStyle(getWindow(), toolbar);

        toolbar = findViewById(R.id.toolbar_video_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.videos));

        viewPager = findViewById(R.id.viewPager_video_details);
        // Swiping is turned off, so the page only changes through setCurrentItem in showVideo.
        viewPager.setCanScroll(false);
        // The adapter is attached only in showVideo, so on the push path the pager stays empty
        // until the fetched video has been appended.
        pagerAdapter = new VideoPagerAdapter(this);

        containerLayout = findViewById(R.id.ll);
        shareLayout = findViewById(R.id.ll_share_video);
        ratingLayout = findViewById(R.id.ll_rating_video);
        favLayout = findViewById(R.id.ll_fav_video);
        downloadLayout = findViewById(R.id.ll_download_video);

        categoryText = findViewById(R.id.tv_video_details_cat);
        uploadByText = findViewById(R.id.tv_video_details_uploadby);
        tagsText = findViewById(R.id.tv_video_details_tags);
        titleText = findViewById(R.id.tv_title_video);
        durationText = findViewById(R.id.tv_duration_video);

        favIcon = findViewById(R.id.iv_video_fav);
        playIcon = findViewById(R.id.iv_play_video);
        downloadIcon = findViewById(R.id.iv_download_line);
        ratingBar = findViewById(R.id.rating_videos_details);

        // The push path does not call recordView. Its fetch uses the "push" action instead, which
        // appends the result and then calls showVideo for the entry at position.
        if (!fromPush) {
            showVideo();
            recordView(position);
        } else
            loadPushedVideo();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // position must be updated before bindDetails and the favorite check, because both
                // read the field rather than the page argument.
                // A push's jump to its fetched entry lands on position, whose view that fetch counted.
                if (i != position) recordView(i);
                position = i;
                bindDetails();

                isFavorite = favorites.exists(AppConfig.videos.get(position).getId(), "video");
                updateFavIcon();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Download and share both need storage permission. If it has not been granted on API 23
        // and above, this tap only raises the request, and the user has to tap again once it is
        // granted.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    apiHelper.performActionWithAd(0, "download");
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    apiHelper.performActionWithAd(0, "share");
            }
        });

        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        // The toggle writes to the database and flips isFavorite together, so later taps and
        // updateFavIcon use the new state.
        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFavorite) {
                    favorites.saveVideo(AppConfig.videos.get(position));
                    isFavorite = true;
                    Toast.makeText(DetailVideos.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favorites.deleteItem(AppConfig.videos.get(position).getId(), "video");
                    isFavorite = false;
                    Toast.makeText(DetailVideos.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                updateFavIcon();
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiHelper.performActionWithAd(0, "play");
            }
        });
    }

    /**
     * Sends a get_single_video request with the "views" action. When the request succeeds, the
     * callback adds one to the entry's view count.
     */
    private void recordView(int pos) {
        fetchSingleVideo("views", AppConfig.videos.get(pos).getId(), pos);
    }

    /**
     * The star value is sent as text through String.valueOf. For example, 3.5f becomes "3.5".
     */
    private void submitRating(int pos, float rating) {
        sendRating(AppConfig.videos.get(pos).getId(), String.valueOf(rating), pos);
    }

    /**
     * Reached only through the AppHelper listener after the ad step. A type not listed here is
     * ignored.
     */
    private void handleAction(String btnType) {
        switch (btnType) {
            case "download":
                downloadVideo();
                break;
            case "play":
                playVideo();
                break;
            case "share":
                apiHelper.downloadAndShareVideo(position, AppConfig.videos.get(position).getImageUrl(), AppConfig.videos.get(position).getTitle(), AppConfig.videos.get(position).getUrl());
                break;
        }
    }

    /**
     * The ANDROID_ID value identifies the device in the get_rating request. The callback does
     * nothing on a status of "-1". Only a status of "1" stores the returned average
     * in the list, in the database under "rate" and in the on-screen bar. Any other value still
     * closes the dialog and shows message, and a success other than "1" shows the
     * server error toast instead.
     */
    private void sendRating(final String item_Id, final String rate, final int pos) {
        if (apiHelper.isNetworkAvailable()) {
            String android_Id = Settings.Secure.getString(DetailVideos.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            RatingFetchTask ratingFetchTask = new RatingFetchTask(new RatingCallback() {
                @Override
                public void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                public void onPostExecute(String success, String status, String message, String rating) {
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        if (!status.equals("-1")) {
                            if (status.equals("1")) {
                                AppConfig.videos.get(pos).setAverageRating(rating);
                                favorites.updateVideoStat(AppConfig.videos.get(pos).getId(), AppConfig.videos.get(pos).getAverageRating(), "rate");
                                ratingBar.setRating(Float.parseFloat(rating));
                            }
                            ratingDialog.dismiss();
                            apiHelper.showToast(message);
                        }
                    } else
                        apiHelper.showToast(getString(R.string.error_server));
                }
            }, apiHelper.buildApiRequest("get_rating", 0, android_Id, item_Id, "", "", "video", rate, "", "", "", "",
                    "", "", "", "", "", "", "", null, null));
            // The task runs outside this method. The progress dialog appears in onPreExecute and is
            // dismissed in onPostExecute.
            ratingFetchTask.execute();
        } else
            apiHelper.showToast(getString(R.string.error_net_not_conn));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so catching it is
     * how "not installed" is reported.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One request serves two purposes, chosen by action. "views" counts a view of an entry already
     * in the list, while "push" loads a notification's video into the list. The progress dialog is
     * shown only on the push path but is dismissed on every response.
     */
    private void fetchSingleVideo(final String action, String item_Id, final int pos) {
        if (apiHelper.isNetworkAvailable()) {
            VideoListTask videoListTask = new VideoListTask(new VideoCallback() {
                @Override
                public void onStart() {
                    if (fromPush)
                        progressDialog.show();
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Video> videos) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        // If result is not "1", status is "-1" or the list comes back empty, nothing
                        // changes. On the push path that leaves the pager without an adapter.
                        if (!status.equals("-1") && videos.size() > 0) {
                            // "views" counts a view of the current video, "push" loads the video opened from a notification
                            switch (action) {
                                case "views":
                                    // The count is kept as a string. For example, "12" is parsed,
                                    // becomes 13 and is stored back as "13" in the list and in the
                                    // database under the "views" key.
                                    int val = Integer.parseInt(AppConfig.videos.get(pos).getTotalViews()) + 1;
                                    AppConfig.videos.get(pos).setTotalViews(String.valueOf(val));
                                    favorites.updateVideoStat(AppConfig.videos.get(pos).getId(), AppConfig.videos.get(pos).getTotalViews(), "views");
                                    break;

                                case "push":
                                    // Appending to the shared list increases the adapter's
                                    // getCount before showVideo attaches it, and position moves
                                    // to the first appended entry, so the pushed video is shown.
                                    position = AppConfig.videos.size();
                                    AppConfig.videos.addAll(videos);
                                    showVideo();
                                    break;
                            }
                        }
                    }
                }
            }, apiHelper.buildApiRequest("get_single_video", 0, "", item_Id, "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", null, null));
            videoListTask.execute();
        } else
            apiHelper.showToast(getString(R.string.error_net_not_conn));
    }

    /**
     * Each page shows only the thumbnail. The text details sit outside the pager and are rebound
     * by bindDetails when the page changes.
     */
    private class VideoPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        private VideoPagerAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppConfig.videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.layout_viewpager_video, container, false);
            ImageView img = itemView.findViewById(R.id.iv_video_detail);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.get().load(AppConfig.videos.get(position).getImageUrl()).placeholder(R.drawable.placeholder_long).into(img);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view here keeps the container limited to the pages the pager still
            // holds.
            container.removeView((View) object);
        }
    }

    /**
     * Any exception while binding is caught and printed, which leaves the screen unbound instead
     * of closing the activity.
     */
    private void showVideo() {
        try {
            isFavorite = favorites.exists(AppConfig.videos.get(position).getId(), "video");
            viewPager.setAdapter(pagerAdapter);
            // In onCreate the page listener is added after this call, so this first selection
            // there triggers no onPageSelected.
            viewPager.setCurrentItem(position);
            durationText.setText(AppConfig.videos.get(position).getDuration());
            updateFavIcon();
            bindDetails();

            // Only local or server-hosted videos can be downloaded, and only when the flag is set
            if(AppConfig.videoDownloadEnabled) {
                if (AppConfig.videos.get(position).getType().equals("local") || AppConfig.videos.get(position).getType().equals("server_url")) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                }
            }
            else{
                downloadLayout.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rating bar value is parsed from the stored average. For example, "3.5" shows three and a
     * half stars.
     */
    private void bindDetails() {
        categoryText.setText(AppConfig.videos.get(position).getCategoryName());
        uploadByText.setText(AppConfig.videos.get(position).getUploadedBy());
        tagsText.setText(AppConfig.videos.get(position).getTags());
        titleText.setText(AppConfig.videos.get(position).getTitle());
        durationText.setText(AppConfig.videos.get(position).getDuration());
        ratingBar.setRating(Float.parseFloat(AppConfig.videos.get(position).getAverageRating()));
    }

    private void loadPushedVideo() {
        // The video id comes from AppConfig.videoId rather than from the list. position is passed
        // through unchanged.
        fetchSingleVideo("push", AppConfig.videoId, position);
    }

    /**
     * A new dialog is built on every tap and kept in ratingDialog so that sendRating's callback
     * can dismiss it once the server answers.
     */
    private void showRatingDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            ratingDialog = new Dialog(this);
        }
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        final RatingBar dialogRatingBar = ratingDialog.findViewById(R.id.rating_wall);
        dialogRatingBar.setMax(5);
        dialogRatingBar.setNumStars(5);
        AppCompatButton submitBtn = ratingDialog.findViewById(R.id.button_submit_rating_wall);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rates the entry at position when submit is tapped, using the dialog bar's
                // current value.
                submitRating(position, dialogRatingBar.getRating());
            }
        });
        ratingDialog.show();
        // The width is set after show() so that the dialog window stretches to full width.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Chooses a player by the entry's type. youtube needs the YouTube app installed; vimeo goes to
     * Vimeo; local, server_url and dailymotion go to PlayServerVideos with a "type" extra. Any
     * other type returns without starting anything.
     */
    private void playVideo() {
        Intent intent = null;
        switch (AppConfig.videos.get(position).getType()) {
            case "youtube":
                // The createVideoIntent arguments after the video id are a start time of 0 ms,
                // autoplay true and lightbox mode false.
                if (isPackageInstalled("com.google.android.youtube", getPackageManager()))
                    intent = YouTubeStandalonePlayer.createVideoIntent(this, "YOUR_YOUTUBE_API_KEY", AppConfig.videos.get(position).getVideoId(), 0, true, false);
                else {
                    Toast.makeText(this, getResources().getString(R.string.no_yt_installed), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case "vimeo":
                intent = new Intent(this, Vimeo.class);
                intent.putExtra("id", AppConfig.videos.get(position).getVideoId());
                break;

            case "local":
                intent = new Intent(this, PlayServerVideos.class);
                intent.putExtra("url", AppConfig.videos.get(position).getUrl());
                intent.putExtra("type", "local");
                break;

            case "server_url":
                intent = new Intent(this, PlayServerVideos.class);
                intent.putExtra("url", AppConfig.videos.get(position).getUrl());
                intent.putExtra("type", "server_url");
                break;

            case "dailymotion":
                intent = new Intent(this, PlayServerVideos.class);
                intent.putExtra("vid", AppConfig.videos.get(position).getVideoId());
                intent.putExtra("type", "dailymotion");
                break;

            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * The file name is the title plus the URL's extension from its last '.'. For example, a title
     * of "Song" and a URL ending in "clip.mp4" give "Song.mp4". The existence check uses the same
     * folder and name that DownloadManager writes to, so a repeat tap on a finished download shows
     * the already-downloaded toast.
     */
    private void downloadVideo() {
        File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FunDrive/Videos");
        if (!videoDir.exists()) {
            // The folder is created first so the existence check and the download destination both
            // refer to a directory that exists.
            videoDir.mkdirs();
        }

        String downloadUrl = AppConfig.videos.get(position).getUrl();

        File videoFile = new File(videoDir, "" + AppConfig.videos.get(position).getTitle() + downloadUrl.substring(downloadUrl.lastIndexOf(".")));
        if (!videoFile.exists()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDescription(getResources().getString(R.string.downloading) + " - " + AppConfig.videos.get(position).getTitle());
            request.setTitle(AppConfig.videos.get(position).getTitle());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                // Keeps the system notification visible after the download finishes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationUri(Uri.fromFile(videoFile));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The download is queued with the system service and continues outside this activity.
            manager.enqueue(request);
        } else
            Toast.makeText(this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
    }

    public void updateFavIcon() {
        if (isFavorite)
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        else
            favIcon.setImageResource(R.mipmap.heart_red_round);
    }

    /**
     * Returns true when write permission is already granted, or on releases below API 23 where it
     * is granted at install time. Otherwise it requests write storage and phone state permissions
     * and returns false, so the calling click does nothing this time.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                return false;
            } else
                return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button belongs to the action bar set up in onCreate, and tapping it goes back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result, write storage, is checked. The phone state result does
                // not affect the toast.
                boolean hasPermissions = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!hasPermissions) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
