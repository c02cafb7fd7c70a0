/*
 * Shows a swipeable gallery of the wallpapers in AppConfig.wallpapers, starting at the index
 * passed as the "pos" extra, with a detail panel for whichever page is visible. The field position
 * tracks the visible page. On each page change the activity records a view with the server,
 * rebinds the detail texts and rating, and reloads the favorite flag from MediaDatabaseHelper.
 * Download and share clicks must pass checkStoragePermission and then go through
 * AppHelper.performActionWithAd, whose listener calls back into handleAction to start DownloadTask
 * or ShareTask. Rating submissions and counter updates are built with helper.buildApiRequest and
 * run by the fetch tasks, and successful replies are written back into the shared wallpaper list,
 * the local database and the visible views.
 */
package com.dortalix.gujaratikalakarapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.interfaces.RatingCallback;
import com.dortalix.interfaces.WallCallback;
import com.dortalix.items.Wallpaper;
import com.dortalix.task.RatingFetchTask;
import com.dortalix.task.WallListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.ExtendedViewPager;
import com.dortalix.utils.MediaDatabaseHelper;
import com.dortalix.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

public class DetailWallpaper extends AppCompatActivity {

    /**
     * Local store for favorites and cached stats: lookups and deletes are keyed by a wallpaper id
     * plus a type string, and stat updates by id plus a stat name.
     */
    MediaDatabaseHelper favoriteStore;
    AppHelper helper;
    /**
     * Index into AppConfig.wallpapers of the page currently shown. handleAction, the favorite
     * toggle, the rating dialog and DownloadTask all read it, so every action applies to the
     * visible wallpaper.
     */
    int position;
    /**
     * Cached result of favoriteStore.exists for the current position. It must be reloaded whenever
     * position changes, as onCreate and onPageSelected do before calling updateFavIcon.
     */
    Boolean favorite = false;

    Toolbar toolbar;
    LinearLayout hideShowLayout, hideLayout, downloadLayout, shareLayout, ratingLayout,
            favLayout, playOptionLayout;
    TextView categoryView, uploadByView, downloadsView, tagsView;
    ImageView favIcon, hideShowIcon, downloadLine;
    Dialog ratingDialog;
    RatingBar ratingBar;
    ProgressDialog progressDialog;

    /**
     * Measured from hideLayout on every toggle click and used as the vertical slide distance in
     * pixels.
     */
    int hideHeight = 0;
    ExtendedViewPager viewPager;

    /**
     * Identifies this activity's permission prompt when onRequestPermissionsResult is called.
     */
    final int permissionRequestCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_wallpaper);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. It must be a valid index into
        // AppConfig.wallpapers, because get(position) is used further down without a bounds check.
        position = intent.getIntExtra("pos", 0);

        favoriteStore = new MediaDatabaseHelper(this);
        // The listener receives the action string that was passed to performActionWithAd
        // ("download" or "share") and forwards it to handleAction; the int type is not used.
        helper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int type, String message) {
                handleAction(message);
            }
        });
        helper.setRtlLayout(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_detail);
        helper.setStatusBarStyle(getWindow(), toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.wallpaper));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager_wall_details);
        // The page-change listener is registered further down, so the first page shown is counted
        // here and not by onPageSelected.
        recordView(position);
        favorite = favoriteStore.exists(AppConfig.wallpapers.get(position).getId(), "wall");
        WallpaperPagerAdapter pagerAdapter = new WallpaperPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // This jump happens before the listener is added, so it does not fire onPageSelected and
        // the opening view is not counted twice.
        viewPager.setCurrentItem(position);

        hideShowLayout = (LinearLayout) findViewById(R.id.ll_hideshow);
        hideLayout = (LinearLayout) findViewById(R.id.ll_hide);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        ratingLayout = (LinearLayout) findViewById(R.id.ll_rating);
        favLayout = (LinearLayout) findViewById(R.id.ll_fav);
        playOptionLayout = (LinearLayout) findViewById(R.id.ll_play_option);

        categoryView = (TextView) findViewById(R.id.tv_wall_details_cat);
        uploadByView = (TextView) findViewById(R.id.tv_wall_details_uploadby);
        downloadsView = (TextView) findViewById(R.id.tv_wall_details_downloads);
        tagsView = (TextView) findViewById(R.id.tv_wall_details_tags);

        favIcon = (ImageView) findViewById(R.id.iv_wall_fav);
        hideShowIcon = (ImageView) findViewById(R.id.iv_hidesho_wall);
        downloadLine = (ImageView) findViewById(R.id.iv_download_line);

        ratingBar = (RatingBar) findViewById(R.id.rating_wall_details);

        // The download button and its divider line appear only when AppConfig.wallpaperDownloadEnabled is
        // true; sharing stays available either way.
        if(AppConfig.wallpaperDownloadEnabled){
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLine.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadLine.setVisibility(View.GONE);
        }

        playOptionLayout.setVisibility(View.GONE);

        // These calls write into views, so they have to come after all the findViewById lookups
        // above.
        updateFavIcon();
        bindDetails();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // position must be updated first, because recordView, bindDetails and the favorite
                // lookup all read it.
                position = i;
                recordView(i);
                bindDetails();
                favorite = favoriteStore.exists(AppConfig.wallpapers.get(position).getId(), "wall");
                updateFavIcon();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If storage permission is missing on API 23 or later, checkStoragePermission
                // starts the request and returns false, so this tap does nothing. The user has to
                // tap again after granting.
                if (checkStoragePermission())
                    helper.performActionWithAd(0, "download");
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    helper.performActionWithAd(0, "share");
            }
        });

        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored favorite, then flips the flag and refreshes the icon so that
                // the UI matches the store.
                if (!favorite) {
                    favoriteStore.saveWallpaper(AppConfig.wallpapers.get(position));
                    favorite = true;
                    Toast.makeText(DetailWallpaper.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteStore.deleteItem(AppConfig.wallpapers.get(position).getId(), "wallpaper");
                    favorite = false;
                    Toast.makeText(DetailWallpaper.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                updateFavIcon();
            }
        });

        hideShowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHeight = hideLayout.getHeight();
                // Showing the panel: it becomes visible at once and slides up from hideHeight
                // pixels below its place over 300 ms, overshooting slightly.
                if (hideLayout.getVisibility() == View.GONE) {
                    Animation slideUpAnimation = new TranslateAnimation(0F, 0F, hideHeight, 0F);
                    slideUpAnimation.setDuration(300);
                    slideUpAnimation.setInterpolator(new OvershootInterpolator(1F));
                    slideUpAnimation.setFillEnabled(true);
                    hideShowLayout.startAnimation(slideUpAnimation);
                    hideLayout.setVisibility(View.VISIBLE);
                    hideShowIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
                } else {
                    // Hiding the panel: it slides down by hideHeight, and GONE is set only in
                    // onAnimationEnd so the content stays visible while it moves.
                    Animation slideDownAnimation = new TranslateAnimation(0F, 0F, 0F, hideHeight);
                    slideDownAnimation.setDuration(300);
                    slideDownAnimation.setInterpolator(new OvershootInterpolator(1F));
                    slideDownAnimation.setFillEnabled(true);
                    hideShowLayout.startAnimation(slideDownAnimation);
                    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The arrow points the way the next tap will move the panel.
                    hideShowIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setwall, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_setwallpaper:
                Intent intent = new Intent(this, SetAsWallpaperActivity.class);
                // Uses the pager's current item, which matches position once onPageSelected has
                // run.
                intent.putExtra("url", AppConfig.wallpapers.get(viewPager.getCurrentItem()).getImage());
                startActivity(intent);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Skips silently when offline. updateCount would show a toast instead, so swiping through
     * pages offline produces no messages.
     */
    private void recordView(int pos) {
        if (helper.isNetworkAvailable()) {
            updateCount("views", pos);
        }
    }

    /**
     * The rating is sent as text: for example, 3.5f becomes "3.5".
     */
    private void submitRating(int pos, float rating) {
        fetchRating(String.valueOf(rating), pos);
    }

    private void handleAction(String action) {
        switch (action) {
            case "download":
                // Only spaces are percent-encoded before the task builds a URL from the string: "a
                // b.jpg" becomes "a%20b.jpg", and other characters are left as they are.
                new DownloadTask(this).execute(new String[]{AppConfig.wallpapers.get(position).getImage().replace(" ", "%20")});
                break;
            case "share":
                new ShareTask(this).execute(new String[]{AppConfig.wallpapers.get(position).getImage().replace(" ", "%20")});
                break;
        }
    }

    /**
     * Sends the user's rating for the wallpaper at pos as a "get_rating" request that carries the
     * device ANDROID_ID, the wallpaper id, the type "wallpaper" and the rating value. The shared
     * progressDialog covers the request.
     */
    private void fetchRating(final String rating, final int pos) {
        if (helper.isNetworkAvailable()) {
            String androidID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            RequestBody request = helper.buildApiRequest("get_rating", 0,
                    androidID, AppConfig.wallpapers.get(pos).getId(), "",
                    "", "wallpaper", rating, "", "", "",
                    "", "","","","","","", "",
                    null, null);

            new RatingFetchTask(new RatingCallback() {
                @Override
                public void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                public void onPostExecute(String status, String result, String msg, String value) {
                    progressDialog.dismiss();
                    // Reply handling: status "1" means the server answered. Result "-1" leaves the
                    // dialog open with no message. Result "1" means the rating was accepted, and
                    // value, the new average, is stored in the list, the database and the bar. Any
                    // result other than "-1" closes the dialog and shows the server's msg.
                    if (status.equals("1")) {
                        if (!result.equals("-1")) {
                            if (result.equals("1")) {
                                AppConfig.wallpapers.get(pos).setAverageRate(value);
                                favoriteStore.updateWallpaperStat(AppConfig.wallpapers.get(pos).getId(),
                                        AppConfig.wallpapers.get(pos).getAverageRate(), "rate");
                                ratingBar.setRating(Float.parseFloat(value));
                            }
                            ratingDialog.dismiss();
                            helper.showToast(msg);
                        }
                    } else {
                        helper.showToast(getString(R.string.error_server));
                    }
                }
            }, request).execute();

        } else {
            helper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    private void recordDownload(final int pos) {
        if (helper.isNetworkAvailable()) {
            updateCount("downloads", pos);
        }
    }

    /**
     * "downloads" sends get_download_wall, and any other action, "views" in practice, sends
     * get_single_wall. Both carry only the wallpaper id.
     */
    private void updateCount(final String action, final int pos) {
        if (helper.isNetworkAvailable()) {
            RequestBody request = null;
            switch (action) {
                case "downloads":
                    request = helper.buildApiRequest("get_download_wall",
                            0, "", AppConfig.wallpapers.get(pos).getId(), "", "", "", "",
                            "", "", "","","","",
                            "","", "", "", "", null, null);
                    break;
                default:
                    request = helper.buildApiRequest("get_single_wall",
                            0, "", AppConfig.wallpapers.get(pos).getId(), "", "", "", "",
                            "", "", "","","","",
                            "","", "", "", "", null, null);
            }
            new WallListTask(new WallCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(String status, String result, String msg, ArrayList<Wallpaper> data) {
                    // The reply data itself is not read; a non-empty successful reply just bumps
                    // the local count by one.
                    if (status.equals("1") && !result.equals("-1") && data.size() > 0) {
                        switch (action) {
                            case "downloads":
                                // Counts are stored as decimal strings, so "41" is parsed,
                                // incremented and written back as "42", then saved under the
                                // "downloads" stat.
                                int newDwnCount = Integer.parseInt(AppConfig.wallpapers.get(pos).getTotalDownloads());
                                AppConfig.wallpapers.get(pos).setTotalDownloads("" + (newDwnCount + 1));
                                favoriteStore.updateWallpaperStat(AppConfig.wallpapers.get(pos).getId(),
                                        AppConfig.wallpapers.get(pos).getTotalDownloads(), "downloads");
                                downloadsView.setText(AppConfig.wallpapers.get(pos).getTotalDownloads());
                                break;
                            case "views":
                                // Views are not shown in this screen, so only the list entry and
                                // the database are updated.
                                int newViewCount = Integer.parseInt(AppConfig.wallpapers.get(pos).getTotalViews());
                                AppConfig.wallpapers.get(pos).setTotalViews("" + (newViewCount + 1));
                                favoriteStore.updateWallpaperStat(AppConfig.wallpapers.get(pos).getId(),
                                        AppConfig.wallpapers.get(pos).getTotalViews(), "views");
                                break;
                        }
                    }
                }
            }, request).execute();
        } else {
            helper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    /**
     * Fills the detail panel from the wallpaper at position. The average rate must be a float
     * string, for example "4.2", for parseFloat.
     */
    private void bindDetails() {
        categoryView.setText(AppConfig.wallpapers.get(position).getCategoryName());
        downloadsView.setText(AppConfig.wallpapers.get(position).getTotalDownloads());
        uploadByView.setText(AppConfig.wallpapers.get(position).getUploadedBy());
        tagsView.setText(AppConfig.wallpapers.get(position).getTags());
        ratingBar.setRating(Float.parseFloat(AppConfig.wallpapers.get(position).getAverageRate()));
    }

    private void showRatingDialog() {
        // Uses the Material light alert theme on API 21 and later, and the default dialog theme on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            ratingDialog = new Dialog(this);
        }
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        final RatingBar bar = (RatingBar) ratingDialog.findViewById(R.id.rating_wall);
        // Limits the dialog bar to five stars, so the submitted rating lies between 0 and 5.
        bar.setMax(5);
        bar.setNumStars(5);
        AppCompatButton btnSubmitRating = (AppCompatButton) ratingDialog.findViewById(R.id.button_submit_rating_wall);
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rates the page visible when the button is tapped. The dialog stays open until a
                // reply whose result is not "-1".
                submitRating(position, bar.getRating());
            }
        });
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void updateFavIcon() {
        if (favorite) {
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            favIcon.setImageResource(R.mipmap.heart_red_round);
        }
    }

    /**
     * Builds pages directly from AppConfig.wallpapers, so the page count follows the list size and
     * page indexes equal list indexes.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        private WallpaperPagerAdapter(Context ct) {
            context = ct;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppConfig.wallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the image view itself as the page key, so keys are matched
            // by reference.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The inflated view that instantiateItem added right after the image view goes too.
            container.removeViewAt(container.indexOfChild((View) object) + 1);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new TouchImageView tagged with its index, and Picasso loads that
            // wallpaper's image into it asynchronously.
            View view = inflater.inflate(R.layout.layout_viewpager_wall, container, false);
            TouchImageView imgWall = new TouchImageView(container.getContext());
            imgWall.setTag(position);

            Picasso.get().load(AppConfig.wallpapers.get(position).getImage())
                    .placeholder(R.drawable.placeholder_long)
                    .into(imgWall, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            // The image view is added to fill the container, and it is the same object destroyItem
            // later removes.
            container.addView(imgWall, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            container.addView(view);
            return imgWall;
        }
    }

    /**
     * Fetches the current wallpaper into the app's external cache directory and offers it through
     * a share chooser as a JPEG. onPreExecute shows a non-cancelable dialog, doInBackground
     * downloads and writes the file, and onPostExecute opens the chooser, or reports that the image
     * could not be fetched or saved, and dismisses the dialog.
     */
    public class ShareTask extends AsyncTask {
        URL imageUrl;
        File imageFile;
        Bitmap bitmap = null;
        private Context context;
        private ProgressDialog progressDialog;

        public ShareTask(Context con) {
            context = con;
        }

        /**
         * Works in two stages: it downloads and decodes the image into bitmap, then writes it at
         * JPEG quality 100 to FunDrive/Wallpaper inside the external cache, overwriting any file
         * with the same name. Errors in each stage are printed and not rethrown; the method returns
         * the saved file's path, or null when the image could not be fetched or saved.
         */
        protected String saveTempImage(String... imageUrls) {
            try {
                imageUrl = new URL(imageUrls[0]);
                InputStream input = null;

                // the server address decides between an HTTPS and a plain HTTP connection
                if ("http://server.example/app/".contains("https://")) {
                    HttpsURLConnection connection = (HttpsURLConnection) imageUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                } else {
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                }
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String filePath = imageUrl.getPath();
                // The file name is the text after the last slash of the URL path:
                // "/uploads/a%20b.jpg" gives "a%20b.jpg".
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                String cacheDir =  getExternalCacheDir().getAbsolutePath();
                File externDir = new File(cacheDir + "/FunDrive/Wallpaper");
                externDir.mkdirs();
                imageFile = new File(externDir, fileName);

                try (FileOutputStream fileOut = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                    fileOut.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return imageFile.getAbsolutePath();
        }

        protected void shareImage(String imagePath) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", imageFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.share_image)));

            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The arguments given to execute are cast back to a String array, and saveTempImage
            // reads only the first element.
            return this.saveTempImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object url) {
            if (url != null) {
                shareImage((String) url);
            } else {
                progressDialog.dismiss();
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog separate from the activity's progressDialog field; shareImage dismisses it
            // after launching the chooser, and onPostExecute when there is nothing to share.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Saves the current wallpaper to FunDrive/Wallpaper on external storage at JPEG quality 75,
     * then registers it with the media scanner and counts the download. The task flow matches
     * ShareTask, with a toast at the end instead of a chooser.
     */
    private class DownloadTask extends AsyncTask {
        private Context context;
        private ProgressDialog progressDialog;
        URL imageUrl;
        File imageFile;
        Bitmap bitmap = null;
        Boolean saved = false;

        private DownloadTask(Context con) {
            context = con;
        }

        protected String saveImage(String... imageUrls) {
            try {
                imageUrl = new URL(imageUrls[0]);
                InputStream input = null;
                // the server address decides between an HTTPS and a plain HTTP connection
                if ("http://server.example/app/".contains("https://")) {
                    HttpsURLConnection connection = (HttpsURLConnection) imageUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                } else {
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                }
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String filePath = imageUrl.getPath();
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                String extStorDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                File externDir = new File(extStorDir + "/FunDrive/Wallpaper");
                externDir.mkdirs();
                imageFile = new File(externDir, fileName);

                // A file with the same name means the wallpaper was saved before. Nothing is
                // written or counted, and saved stays false, so a second download of the same
                // image shows the "already downloaded" toast.
                if (!imageFile.exists()) {
                    saved = true;
                    try (FileOutputStream fileOut = new FileOutputStream(imageFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOut);
                        fileOut.flush();
                    }

                    // Scanning makes the new file visible to gallery apps; the completion callback
                    // is empty.
                    MediaScannerConnection.scanFile(DetailWallpaper.this,
                            new String[]{imageFile.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String s, Uri uri) {

                                }
                            });

                    // Reports the download for the page at position when the file is written. A
                    // successful reply raises the count shown in downloadsView by one.
                    recordDownload(position);
                } else {
                    saved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The image could not be fetched or saved: a file begun here is removed, so a
                // retry saves it again.
                if (saved) {
                    imageFile.delete();
                }
                return null;
            }

            return imageFile.getAbsolutePath();
        }

        protected void onDownloadFinished(String imagePath) {
            // A null path means the download failed; otherwise saved decides which toast is shown.
            // Then the progress dialog created in onPreExecute is dismissed.
            if (imagePath == null) {
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
            } else if (saved) {
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.image_save_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DetailWallpaper.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
            }

            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.saveImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object url) {
            onDownloadFinished((String) url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.download_image));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Returns true when write permission is already granted or the device runs below API 23.
     * Otherwise it asks for storage and phone-state permissions and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    public Boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result, the storage permission, is checked, and an empty array from a
            // cancelled prompt counts as refused. A grant does not resume the action; the user
            // taps again.
            boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!storageAccepted) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
