/*
 * Downloads the image named by the launching intent's "url" extra into a crop view and applies the
 * cropped area as the device wallpaper. loadImage runs an AsyncTask that decodes the stream on a
 * background thread and, in onPostExecute on the UI thread, shows the bitmap and sets imageLoaded.
 * The apply button checks that flag before starting WallpaperSetTask. That task shows a
 * non-cancelable progress dialog, does nothing in the background, and in onPostExecute crops,
 * hands the bitmap to WallpaperManager, dismisses the dialog, shows a toast and, once the
 * wallpaper is set, finishes the activity.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.edmodo.cropper.CropImageView;
import com.dortalix.utils.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SetAsWallpaperActivity extends AppCompatActivity {
    AppHelper appHelper;
    String url = "";
    /**
     * Gate for the apply button; it becomes true only in the post-execute step of the download
     * task and only when an image was decoded, so presses during or after a failed download are
     * ignored.
     */
    Boolean imageLoaded = false;
    AppCompatButton applyButton;
    MaterialProgressBar progressBar;
    private CropImageView cropView;

    /**
     * Returns before the download ends; the image reaches the screen only through cropView in the
     * task's post-execute step, not through the return value.
     */
    private Bitmap loadImage(String url) {

        try {
            // Any exception from here, such as a malformed or null URL, lands in the catch below;
            // no task starts, the progress bar stays as it was and imageLoaded stays false.
            final URL imageUrl = new URL(url);
            AsyncTask task = new AsyncTask() {
                Bitmap bitmap;
                protected String decodeBitmap(String... params) {
                    try {
                        // Runs on the background thread via doInBackground; an IOException is
                        // printed and leaves bitmap null. The stream is closed either way.
                        try (InputStream in = imageUrl.openConnection().getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Called from onPostExecute, so it runs on the UI thread, where views may be
                // touched.
                protected void showBitmap(String args) {
                    progressBar.setVisibility(View.GONE);
                    cropView.setImageBitmap(bitmap);
                    imageLoaded = bitmap != null;
                    super.onPostExecute(args);
                }

                @Override
                protected void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The raw Object[] is cast back to String[]; this holds because execute is
                    // always called with a String array.
                    return decodeBitmap((String[]) params);
                }

                @Override
                protected void onPostExecute(Object args) {
                    showBitmap((String) args);
                }
            };
            // No parameters are needed, so an empty String array is passed.
            task.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setaswall);
        toolbar.setTitle(getResources().getString(R.string.set_wallpaper));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        appHelper = new AppHelper(this);
        appHelper.setRtlLayout(getWindow());
        appHelper.setStatusBarStyle(getWindow(),toolbar);

        // Read as is; a missing extra yields null, which loadImage's catch absorbs.
        url = getIntent().getStringExtra("url");

        cropView = (CropImageView) findViewById(R.id.CropImageView);
        progressBar = (MaterialProgressBar) findViewById(R.id.pb_setaswall);

        loadImage(url);

        applyButton = (AppCompatButton) findViewById(R.id.button_upload_ring_browse);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLoaded)
                    setAsWallpaper(v);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAsWallpaper(View view){
        WallpaperSetTask setTask = new WallpaperSetTask(this);
        setTask.execute(new String[]{""});
    }

    /**
     * Non-static inner class, so it reads the enclosing activity's cropView and can finish that
     * activity.
     */
    public class WallpaperSetTask extends AsyncTask {

        private ProgressDialog progressDialog;
        private Context context;
        Bitmap bitmap = null;

        WallpaperSetTask(Context context) {
            this.context = context;

        }

        /**
         * The background step does no work; the cropping and wallpaper call happen in
         * applyWallpaper on the UI thread.
         */
        protected String runInBackground(String... args) {
            return null;
        }

        protected void applyWallpaper(String args) {

            // The crop is taken when the task finishes, so it reflects the crop frame as the user
            // left it.
            bitmap = cropView.getCroppedImage();

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                // An IOException is printed and told to the user, and the screen stays open.
                wallpaperManager.setBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(SetAsWallpaperActivity.this, getResources().getString(R.string.wallpaper_not_set), Toast.LENGTH_SHORT).show();
                return;
            }

            // progressDialog exists here because AsyncTask runs onPreExecute before onPostExecute.
            progressDialog.dismiss();
            Toast.makeText(SetAsWallpaperActivity.this, getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();

            SetAsWallpaperActivity.this.finish();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the activity passed to the constructor as context; setCancelable(false) keeps
            // the user from dismissing it while the task is pending.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.setting_wallpaper));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Object args) {
            applyWallpaper((String) args);
        }
    }
}
