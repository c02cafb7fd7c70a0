/*
 * Shows one ringtone from the shared AppConfig.ringtones list in a swipeable pager, with its details,
 * a streamed preview, favorites, rating, download, image sharing and set-as ringtone, alarm or
 * notification. currentPosition is the index that every action reads, and it changes whenever a
 * page is selected. When opened from a push, the activity first fetches the ringtone named by
 * AppConfig.ringtoneId and appends it to the list, and only then binds the screen. Server calls
 * run through tasks whose callbacks update both the in-memory Ringtone and the local
 * MediaDatabaseHelper store. One MediaPlayer plays the preview; isPlaying and needsPrepare track
 * its state, which is reset on page change and on completion, and playback is paused around phone
 * calls.
 */
package com.dortalix.gujaratikalakarapp;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.interfaces.DownloadCallback;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.interfaces.ListCallback;
import com.dortalix.interfaces.RatingCallback;
import com.dortalix.items.Ringtone;
import com.dortalix.task.RatingFetchTask;
import com.dortalix.task.RingtoneDownloadTask;
import com.dortalix.task.RingtoneListTask;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.ExtendedViewPager;
import com.dortalix.utils.MediaDatabaseHelper;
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

public class DetailRingtone extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Bottom sheet built by showSetAsSheet; it is kept as a field so downloadAndSet's callback can
     * close it once the download starts.
     */
    com.google.android.material.bottomsheet.BottomSheetDialog setAsDialog;
    /**
     * A new dialog is created on each showRatingDialog call; submitRating closes it on any reply
     * status except "-1".
     */
    Dialog ratingDialog;
    /**
     * Shared loading dialog built in onCreate. It is shown before a rating submission and, for
     * push launches only, before the list fetch; both callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Local store holding favorites and cached per-ringtone stats (views, downloads, rating).
     */
    MediaDatabaseHelper favoriteStore;
    AppHelper apiHelper;
    RingtonePagerAdapter pagerAdapter;
    ExtendedViewPager viewPager;

    LinearLayout downloadLayout, shareLayout, ratingLayout, favLayout;
    RelativeLayout loadingLayout;

    TextView categoryText, uploadByText, downloadsText, tagsText, titleText, durationText;
    ImageView favIcon, playIcon, downloadLineIcon;
    RatingBar ratingBar;

    /**
     * isPlaying stays true while playback is paused for a call or for onPause, so the phone
     * receiver and onResume know to restart it. needsPrepare is true when the player must be given
     * the current URL and prepared before start. fromPush comes from the "push" intent extra.
     */
    Boolean isFavorite = false, isPlaying = false, needsPrepare = true, fromPush = false;
    MediaPlayer player;
    /**
     * Index into AppConfig.ringtones of the ringtone on screen. Every action reads it, so it must be
     * a valid index before any of them run.
     */
    int currentPosition;
    /**
     * Created while the activity is built on the UI thread, so progressUpdater runs there and may
     * update durationText.
     */
    Handler handler = new Handler();

    /**
     * Matched in onRequestPermissionsResult to recognize the request made by hasStoragePermission.
     */
    final int permissionRequestCode = 101;

    /**
     * Formats milliseconds as "m:ss", padding seconds below 10 with a zero; minutes are neither
     * padded nor folded into hours. Example: 75000 ms is 75 s, the loop takes off one 60 to leave
     * 1 min 15 s, giving "1:15"; 5000 ms gives "0:05" and 600000 ms gives "10:0" followed by "0",
     * i.e. "10:00".
     */
    public static String formatTime(int milliseconds) {
        // Integer division drops the sub-second part, so 59999 ms counts as 59 s and still prints
        // "0:59".
        int seconds = milliseconds / 1000;
        int mins = 0;
        StringBuilder sb;
        if (seconds < 60) {
            if (seconds >= 10) {
                sb = new StringBuilder();
                sb.append(mins);
                sb.append(":");
            } else {
                sb = new StringBuilder();
                sb.append(mins);
                sb.append(":0");
            }
        } else {
            // Repeated subtraction gives the same minutes and remainder as seconds / 60 and
            // seconds % 60 for non-negative input.
            while (seconds >= 60) {
                seconds -= 60;
                mins++;
            }
            if (seconds >= 10) {
                sb = new StringBuilder();
                sb.append(mins);
                sb.append(":");
            } else {
                sb = new StringBuilder();
                sb.append(mins);
                sb.append(":0");
            }
        }

        sb.append(seconds);

        return sb.toString();
    }

    /**
     * Looks up the ringtone id at pos and sends the star value as text, so 3.5f is sent as "3.5".
     */
    private void rateRingtone(int pos, float rating) {
        String ringId = AppConfig.ringtones.get(pos).getId();
        String ratingString = String.valueOf(rating);
        submitRating(ringId, ratingString, pos);
    }

    /**
     * From Android 6.0, changing the default sounds needs the write-settings grant. Without it the
     * user is sent to the system settings screen and nothing is downloaded or set, so they must
     * pick the option again after granting. Earlier versions go straight to the download.
     */
    private void setAsWithPermission(int position, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
            } else {
                downloadAndSet(position, type);
            }
        } else {
            downloadAndSet(position, type);
        }
    }

    /**
     * Registers the downloaded file in MediaStore and makes it the default phone ringtone. The
     * local path is the last segment of the download URL under FunDrive/Ringtone: a URL ending in
     * "/files/tone.mp3" maps to ".../FunDrive/Ringtone/tone.mp3". The file must already exist
     * under that exact name.
     */
    private void setAsRingtone(Ringtone audio) {
        String ringPath = Environment.getExternalStorageDirectory() + "/FunDrive/Ringtone/" + audio.getDownloadUrl().substring(audio.getDownloadUrl().lastIndexOf('/') + 1);

        File ringFile = new File(ringPath);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // setDataSource throws if the file is missing or unreadable, and nothing in this method
        // catches it.
        mmr.setDataSource(ringFile.getAbsolutePath());

        String title = ringFile.getName();
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, ringFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, author);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // All four flags are set, so the same entry shows up in the ringtone, notification, alarm
        // and music pickers, whichever default is being changed.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());

        // Any earlier row for the same path is deleted before the insert. Setting the same tone
        // again therefore replaces its entry rather than adding a second one, and newUri always
        // points at a fresh row.
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringFile.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        // Besides the toast, this type constant is what decides which system default is replaced.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(this, getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the spinner and the play button so only one is visible: true while a preview is being
     * prepared, false once it is ready or the page changes.
     */
    private void setLoadingVisible(Boolean isLoading) {
        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the msg given to the ItemClickListener registered with AppHelper in onCreate. The
     * strings match those the download and share click handlers pass to performActionWithAd; any
     * other string does nothing.
     */
    private void handleAction(String action) {
        switch (action) {
            case "download":
                downloadFile();
                break;
            case "share":
                // Spaces in the image URL become %20 so the task's new URL(...) gets a usable
                // address. Sharing sends the ringtone's image, not its audio.
                new ShareImageTask(this).execute(AppConfig.ringtones.get(currentPosition).getImageUrl().replace(" ", "%20"));
                break;
        }
    }

    /**
     * Sends the rating keyed by the device's ANDROID_ID and handles the reply on the UI thread.
     * Status "1" stores the returned average. Any other status except "-1" just closes the dialog
     * and shows msg. "-1" leaves the dialog open and shows nothing. A success flag other than "1"
     * shows a server error.
     */
    private void submitRating(String ringtoneId, String rating, final int position) {
        if (apiHelper.isNetworkAvailable()) {
            String andId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Java arguments are positional: andId and ringtoneId follow the method name and 0,
            // and "ringtone" and the rating come later. Their order must be kept when this call is
            // edited.
            RequestBody rq = apiHelper.buildApiRequest("get_rating", 0, andId, ringtoneId, "", "", "ringtone", rating, "", "", "", "", "", "", "", "", "", "", "", null, null);

            new RatingFetchTask(new RatingCallback() {
                @Override
                public void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                public void onPostExecute(String success, String status, String msg, String ratingBarCount) {
                    progressDialog.dismiss();

                    if (success.equals("1")) {
                        if (!status.equals("-1")) {
                            if (status.equals("1")) {
                                // The server's rating text is saved on the list item and in the
                                // local store, then parsed for the bar. A non-numeric value would
                                // throw at parseFloat.
                                AppConfig.ringtones.get(position).setRating(ratingBarCount);
                                favoriteStore.updateRingtoneStat(AppConfig.ringtones.get(position).getId(), AppConfig.ringtones.get(position).getRating(), "rate");
                                ratingBar.setRating(Float.parseFloat(ratingBarCount));
                            }

                            ratingDialog.dismiss();
                            apiHelper.showToast(msg);
                        }
                    } else {
                        apiHelper.showToast(getString(R.string.error_server));
                    }
                }
            }, rq).execute();

        } else {
            apiHelper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    /**
     * Counts a view by asking the server for this ringtone's record; the local count goes up only
     * when that request succeeds.
     */
    private void recordView(int pos) {
        fetchAndCount("views", AppConfig.ringtones.get(pos).getId(), pos);
    }

    /**
     * Downloads the audio at pos through RingtoneDownloadTask, showing a horizontal progress
     * dialog from 0 to 100. It then applies the file according to type, which is "ring", "alarm"
     * or "noti" as sent by showSetAsSheet.
     */
    private void downloadAndSet(int pos, String type) {
        ProgressDialog dialog = new ProgressDialog(DetailRingtone.this);
        dialog.setMessage(getString(R.string.downloading));
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        new RingtoneDownloadTask(new DownloadCallback() {
            @Override
            public void onStart() {
                // The set-as sheet is closed and the progress dialog shown from this callback, so
                // the dialog appears only once the task calls onStart.
                setAsDialog.dismiss();
                dialog.show();
            }

            @Override
            public void onProgress(int percent) {
                dialog.setProgress(percent);
            }

            @Override
            public void onResult(String result) {
                // "1" means the file was saved, and only then does a setAs method read it back
                // from FunDrive/Ringtone. Any other result shows a download error. A type outside
                // the three cases falls through without setting anything.
                if (result.equals("1")) {
                    switch (type) {
                        case "ring":
                            setAsRingtone(AppConfig.ringtones.get(pos));
                            break;
                        case "alarm":
                            setAsAlarm(AppConfig.ringtones.get(pos));
                            break;
                        case "noti":
                            setAsNotification(AppConfig.ringtones.get(pos));
                            break;
                    }
                } else {
                    Toast.makeText(DetailRingtone.this, getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
                }

                // Dismissed on every path, whether the set succeeded, failed or the type was
                // unknown.
                dialog.dismiss();
            }
        }).execute(AppConfig.ringtones.get(pos).getDownloadUrl());
    }

    /**
     * Performs the same MediaStore registration as setAsRingtone, but replaces the default alarm
     * sound.
     */
    private void setAsAlarm(Ringtone audio) {
        String ringPath = Environment.getExternalStorageDirectory() + "/FunDrive/Ringtone/" + audio.getDownloadUrl().substring(audio.getDownloadUrl().lastIndexOf('/') + 1);

        File ringFile = new File(ringPath);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(ringFile.getAbsolutePath());

        String title = ringFile.getName();
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, ringFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, author);
        // Only this method parses the duration to int. extractMetadata returns null when the file
        // has no duration metadata, and parseInt then throws.
        values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(duration));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());

        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringFile.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(this, getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared server call for view counting, download counting and push loading. "downloads" uses
     * get_ringtone_download_id, while "views" and "push" both fall to get_single_ringtone with
     * sid. Nothing changes unless success is "1", status is not "-1" and the list is non-empty.
     */
    private void fetchAndCount(final String type, String sid, final int pos) {
        if (apiHelper.isNetworkAvailable()) {
            RequestBody rq;

            switch (type) {
                case "downloads":
                    rq = apiHelper.buildApiRequest("get_ringtone_download_id", 0, "", sid, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
                    break;
                default:
                    rq = apiHelper.buildApiRequest("get_single_ringtone", 0, "", sid, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null);
                    break;
            }


            new RingtoneListTask(new ListCallback() {
                @Override
                public void onPreExecute() {
                    // Only push launches show the dialog, because there is nothing on screen until
                    // the list arrives; view and download counts run without blocking the user.
                    if (fromPush)
                        progressDialog.show();
                }

                @Override
                public void onPostExecute(String success, String status, String msg, ArrayList<Ringtone> list) {
                    progressDialog.dismiss();

                    if (success.equals("1")) {
                        if (!status.equals("-1") && list.size() > 0) {
                            switch (type) {
                                case "downloads":
                                    // Counts are kept as strings: "41" is parsed, becomes 42, and
                                    // is written back as "42". A non-numeric count would throw
                                    // here.
                                    int down = Integer.parseInt(AppConfig.ringtones.get(pos).getDownloads()) + 1;
                                    AppConfig.ringtones.get(pos).setDownloads("" + down);
                                    favoriteStore.updateRingtoneStat(AppConfig.ringtones.get(pos).getId(), AppConfig.ringtones.get(pos).getDownloads(), "downloads");
                                    downloadsText.setText(AppConfig.ringtones.get(pos).getDownloads());

                                    break;
                                case "views":
                                    // The same +1 pattern as downloads, but no view-count text is
                                    // on screen, so only the item and the local store change.
                                    int views = Integer.parseInt(AppConfig.ringtones.get(pos).getViews()) + 1;
                                    AppConfig.ringtones.get(pos).setViews("" + views);
                                    favoriteStore.updateRingtoneStat(AppConfig.ringtones.get(pos).getId(), AppConfig.ringtones.get(pos).getViews(), "views");

                                    break;
                                case "push":
                                    // The fetched items are appended to the shared list, and
                                    // currentPosition moves to the first appended item, so the
                                    // pushed ringtone is the one shown.
                                    currentPosition = AppConfig.ringtones.size();
                                    AppConfig.ringtones.addAll(list);
                                    showCurrentRingtone();

                                    break;
                            }
                        }
                    }
                }
            }, rq).execute();

        } else {
            apiHelper.showToast(getString(R.string.error_net_not_conn));
        }
    }

    /**
     * Binds the pager and the details to currentPosition. The adapter is attached here rather than
     * in onCreate, so a push launch attaches it only after the fetched item is in the list. Any
     * exception, such as an index outside AppConfig.ringtones, is printed and leaves the screen
     * partly bound.
     */
    private void showCurrentRingtone() {
        try {
            isFavorite = favoriteStore.exists(AppConfig.ringtones.get(currentPosition).getId(), "ring");
            // Setting the adapter makes the pager read getCount, which may have grown after a push
            // append.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            durationText.setText(AppConfig.ringtones.get(currentPosition).getDuration());
            updateFavIcon();
            bindDetails();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts a download through the "downloads" request. It is called right after the request is
     * queued, not after the file finishes.
     */
    private void recordDownload(int pos) {
        fetchAndCount("downloads", AppConfig.ringtones.get(pos).getId(), pos);
    }

    /**
     * Performs the same MediaStore registration as setAsRingtone, but replaces the default
     * notification sound.
     */
    private void setAsNotification(Ringtone audio) {
        String ringPath = Environment.getExternalStorageDirectory() + "/FunDrive/Ringtone/" + audio.getDownloadUrl().substring(audio.getDownloadUrl().lastIndexOf('/') + 1);

        File ringFile = new File(ringPath);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(ringFile.getAbsolutePath());

        String title = ringFile.getName();
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, ringFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, author);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());

        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringFile.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(this, getString(R.string.noti_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the fields of the ringtone at currentPosition into the detail views. The rating
     * string must parse as a float or this throws.
     */
    private void bindDetails() {
        categoryText.setText(AppConfig.ringtones.get(currentPosition).getCategory());
        downloadsText.setText(AppConfig.ringtones.get(currentPosition).getDownloads());
        uploadByText.setText(AppConfig.ringtones.get(currentPosition).getUploadBy());
        tagsText.setText(AppConfig.ringtones.get(currentPosition).getTags());
        ratingBar.setRating(Float.parseFloat(AppConfig.ringtones.get(currentPosition).getRating()));
        titleText.setText(AppConfig.ringtones.get(currentPosition).getTitle());
    }

    /**
     * Builds the bottom sheet of set-as choices for position. Each row starts the permission check
     * and the download for its own type.
     */
    private void showSetAsSheet(final int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.layout_ringtone_setas, null);

        setAsDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        setAsDialog.setContentView(view);
        // The sheet container's background is cleared so only the inflated layout's own background
        // shows.
        setAsDialog.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setAsDialog.show();

        LinearLayout ringLayout = setAsDialog.findViewById(R.id.ll_set_ring);
        LinearLayout notiLayout = setAsDialog.findViewById(R.id.ll_set_noti);
        LinearLayout alarmLayout = setAsDialog.findViewById(R.id.ll_set_alarm);

        // Each row passes the type string that downloadAndSet's switch expects: "ring", "noti" or
        // "alarm".
        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWithPermission(position, "ring");
            }
        });

        notiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWithPermission(position, "noti");
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWithPermission(position, "alarm");
            }
        });
    }

    /**
     * Fetches the ringtone named by AppConfig.ringtoneId through the "push" branch of
     * fetchAndCount; the screen is bound only in that callback.
     */
    private void loadPushRingtone() {
        fetchAndCount("push", AppConfig.ringtoneId, currentPosition);
    }

    /**
     * Builds a fresh rating dialog each time, using the Material alert theme on API 21 and above.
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
        // Setting both max and numStars to 5 gives a 0 to 5 star scale for the submitted value.
        dialogRatingBar.setMax(5);
        dialogRatingBar.setNumStars(5);
        AppCompatButton submitButton = ratingDialog.findViewById(R.id.button_submit_rating_wall);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPosition is read when submit is tapped, not when the dialog opened.
                rateRingtone(currentPosition, dialogRatingBar.getRating());
            }
        });

        ratingDialog.show();
        // The window width is set after show so the dialog spans the screen width.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Queues the current ringtone with the system DownloadManager into FunDrive/Ringtone as its
     * title plus ".mp3", unless that file already exists.
     */
    private void downloadFile() {
        // first make FunDrive/Ringtone directory.
        File ringDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/FunDrive/Ringtone/");
        if (!ringDirectory.exists()) {
            ringDirectory.mkdirs();
        }

        // The file name comes from the title, so a title with path parts such as "../x" could
        // resolve outside the folder; the check below rejects that.
        File file = new File(ringDirectory, AppConfig.ringtones.get(currentPosition).getTitle() + ".mp3");

        if (!isInsideDirectory(ringDirectory, file)) {
            Toast.makeText(DetailRingtone.this, getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!file.exists()) {
            String url = AppConfig.ringtones.get(currentPosition).getDownloadUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(getResources().getString(R.string.downloading) + " - " + AppConfig.ringtones.get(currentPosition).getTitle());
            request.setTitle(AppConfig.ringtones.get(currentPosition).getTitle());

            // Lets the media scanner index the finished file so media apps can see it.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The destination matches the file checked above, so once this download finishes the
            // next tap reports it as already downloaded.
            request.setDestinationUri(Uri.fromFile(file));

            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            recordDownload(currentPosition);

        } else {
            Toast.makeText(DetailRingtone.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling folder such as ".../RingtoneX/a.mp3" from matching ".../Ringtone/". If resolving
     * throws IOException, the file counts as outside.
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the single player. Preparation happens in PreviewTask; these listeners start
     * playback once it is prepared and reset the state when it ends.
     */
    private void initPlayer() {
        player = new MediaPlayer();

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Disabled while the spinner is hidden and playback starts, then enabled again
                // once the progress loop is running.
                loadingLayout.setEnabled(false);
                setLoadingVisible(false);

                playAudio();
                updateProgress();

                loadingLayout.setEnabled(true);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // After playback ends, the next tap goes through startPreview again, which resets
                // and re-prepares the player from the start.
                needsPrepare = true;
                isPlaying = false;
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
            }
        });
    }

    /**
     * Runs preparation in PreviewTask; the spinner shows until onPrepared fires.
     */
    private void startPreview() {
        new PreviewTask().execute();
    }

    /**
     * start is only valid on a prepared player. The play click guarantees this by calling
     * playAudio directly only when needsPrepare is false.
     */
    private void playAudio() {
        isPlaying = true;
        player.start();
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause_orange));
    }

    /**
     * isPlaying becomes false here, unlike the pauses in onPause and the phone receiver, so a user
     * pause is not undone by onResume or by a call ending.
     */
    private void pauseAudio() {
        isPlaying = false;
        player.pause();
        playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
    }

    /**
     * Reschedules itself through progressUpdater every 500 ms, so a single call starts a repeating
     * loop; a loop already waiting is dropped first, so each preparation keeps just one. The text
     * changes only while the player is actually playing, so a paused preview keeps its last shown
     * time.
     */
    private void updateProgress() {
        if (player.isPlaying()) {
            String current = formatTime(player.getCurrentPosition());
            durationText.setText(current);
        }

        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Shows the filled heart when isFavorite is true, otherwise the outline.
     */
    public void updateFavIcon() {
        if (isFavorite) {
            favIcon.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            favIcon.setImageResource(R.mipmap.heart_red_round);
        }
    }

    /**
     * Returns true when storage access is already granted, or below Android 6.0 where permissions
     * are granted at install. Otherwise it asks for storage and phone-state access and returns
     * false, so the caller's action does not run and the user must tap again after granting.
     */
    public Boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(DetailRingtone.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ringtone);
        // Registered for the whole activity lifetime and unregistered in onDestroy, keeping
        // exactly one registration.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        favoriteStore = new MediaDatabaseHelper(this);
        // Every action message reported through this listener is routed to handleAction.
        apiHelper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String msg) {
                handleAction(msg);
            }
        });
        apiHelper.setRtlLayout(getWindow());

        // "pos" picks the starting list index and "push" selects the fetch-first path.
        currentPosition = getIntent().getIntExtra("pos", 0);
        fromPush = getIntent().getBooleanExtra("push", false);

        toolbar = findViewById(R.id.toolbar_ring_detail);
        apiHelper.setStatusBarStyle(getWindow(), toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ringtone));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        viewPager = findViewById(R.id.viewPager_ring_details);
        // The player exists before any click handler or page change can touch it.
        initPlayer();

        // find views.
        loadingLayout = findViewById(R.id.rl_loading);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        ratingLayout = findViewById(R.id.ll_rating);
        favLayout = findViewById(R.id.ll_fav);
        categoryText = findViewById(R.id.tv_ring_details_cat);
        uploadByText = findViewById(R.id.tv_ring_details_uploadby);
        downloadsText = findViewById(R.id.tv_ring_details_downloads);
        tagsText = findViewById(R.id.tv_ring_details_tags);
        titleText = findViewById(R.id.tv_title);
        durationText = findViewById(R.id.tv_duration_ring);
        favIcon = findViewById(R.id.iv_ring_fav);
        playIcon = findViewById(R.id.iv_play_ring);
        downloadLineIcon = findViewById(R.id.iv_download_line);
        ratingBar = findViewById(R.id.rating_ring_details);

        // Created before showCurrentRingtone, which attaches it to the pager.
        pagerAdapter = new RingtonePagerAdapter(this);

        // A normal launch binds at once and records a view. A push launch binds only after
        // loadPushRingtone's fetch returns.
        if (!fromPush) {
            showCurrentRingtone();
            recordView(currentPosition);
        } else {
            loadPushRingtone();
        }

        // have to check if the download is enabled from the app or not.
        if (AppConfig.ringtoneDownloadEnabled) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLineIcon.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadLineIcon.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

            }

            // Moving to another page makes it current, counts a view, rebinds the details, then
            // resets playback so the next play tap prepares the new URL. Exceptions are printed
            // and leave the remaining steps undone.
            @Override
            public void onPageSelected(int p) {
                try {
                    // A push's jump to its fetched ringtone lands on currentPosition, whose view that fetch counted.
                    if (p != currentPosition) recordView(p);
                    currentPosition = p;

                    bindDetails();
                    isFavorite = favoriteStore.exists(AppConfig.ringtones.get(currentPosition).getId(), "ring");
                    updateFavIcon();

                    needsPrepare = true;
                    isPlaying = false;
                    setLoadingVisible(false);
                    durationText.setText(AppConfig.ringtones.get(currentPosition).getDuration());
                    playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));

                    // Pausing stops the old ringtone; the player is not reset until the next
                    // PreviewTask.
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download and share run only when hasStoragePermission returns true. The action
                // string comes back through handleAction.
                if (hasStoragePermission()) {
                    apiHelper.performActionWithAd(0, "download");
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    apiHelper.performActionWithAd(0, "share");
                }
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
                // Toggles the favorite. The ringtone is saved whole on add and removed by id with
                // the "ringtone" kind on remove; isFavorite and the icon follow.
                if (!isFavorite) {
                    favoriteStore.saveRingtone(AppConfig.ringtones.get(currentPosition));
                    isFavorite = true;

                    Toast.makeText(DetailRingtone.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteStore.deleteItem(AppConfig.ringtones.get(currentPosition).getId(), "ringtone");
                    isFavorite = false;

                    Toast.makeText(DetailRingtone.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                updateFavIcon();
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With isPlaying false, a tap either prepares (needsPrepare true) or resumes a
                // prepared player. With isPlaying true, a tap pauses.
                if (!isPlaying) {
                    if (needsPrepare) {
                        startPreview();
                    } else {
                        playAudio();
                    }
                } else {
                    pauseAudio();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu whose menu_setringtone item opens the set-as sheet.
        getMenuInflater().inflate(R.menu.menu_setring, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Pauses playback during calls and resumes it when the phone is idle again.
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Nothing happens unless isPlaying is true. Because this pause leaves isPlaying true,
            // the later IDLE state resumes playback.
            if (isPlaying) {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    player.pause();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    player.start();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(phoneStateReceiver);
        handler.removeCallbacks(progressUpdater);
        player.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and the set-ringtone item opens the sheet for currentPosition. Both
        // still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            case R.id.menu_setringtone:
                showSetAsSheet(currentPosition);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // isPlaying is left true so onResume restarts playback when the activity returns.
        if (isPlaying) {
            player.pause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;

        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result is checked, which is the storage permission; the
                // phone-state result does not affect the toast.
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                break;
        }

        if (!granted) {
            Toast.makeText(DetailRingtone.this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Resumes only previews that were playing when the activity paused.
        if (isPlaying) {
            player.start();
        }

        super.onResume();
    }

    /**
     * Reposted by updateProgress each cycle to keep the 500 ms loop going.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Downloads the ringtone's image, saves it as a JPEG in the app's external cache, then opens a
     * share chooser with the file and a text line. The dialog stays up from onPreExecute until
     * shareImage has started the chooser, or until onPostExecute reports that the image could not
     * be fetched or saved.
     */
    public class ShareImageTask extends AsyncTask<String, Void, String> {
        Bitmap bitmap = null;
        URL imageUrl;
        File imageFile;
        private Context context;
        private ProgressDialog progressDialog;

        ShareImageTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until shareImage or the failure report dismisses it.
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                imageUrl = new URL(strings[0]);

                InputStream is;

                // The branch depends on a fixed string literal, not on imageUrl, so every image
                // uses the same connection class.
                if ("http://api.example/app/".contains("https://")) {
                    HttpsURLConnection conn = (HttpsURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);

                    conn.connect();

                    is = conn.getInputStream();
                } else {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);

                    conn.connect();

                    is = conn.getInputStream();
                }

                // decodeStream returns null when the data is not a decodable image, and then
                // compress below throws and is caught.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Extract file name from URL
                String fileName = imageUrl.getPath();
                // Keeps the last path segment: a path "/img/tone.jpg" gives "tone.jpg".
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

                // The app's external cache directory, which can be null when external storage is
                // unavailable.
                File file = getExternalCacheDir();
                File dir = null;

                if (file != null) {
                    dir = new File(file.getAbsolutePath() + "/FunDrive/Ringtone/");
                }

                // Create directories
                dir.mkdirs();
                imageFile = new File(dir, fileName);

                // Save the image to local
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    // Written as JPEG at quality 100, matching the "image/jpeg" type in the share
                    // intent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The image could not be fetched or saved, so there is nothing to share.
                return null;
            }

            // The saved file's path; shareImage does not use its argument.
            return imageFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                shareImage(result);
            } else {
                progressDialog.dismiss();
                Toast.makeText(DetailRingtone.this, getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds an ACTION_SEND intent with the title, promo text, app name and store link, plus
         * the saved image, then opens the chooser.
         */
        protected void shareImage(String imagePath) {
            // Create share intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            intent.putExtra(Intent.EXTRA_TEXT, AppConfig.ringtones.get(currentPosition).getTitle() + " - "
                    + context.getResources().getString(R.string.get_ringtones)
                    + "\n\n" + context.getString(R.string.app_name)
                    + "http://play.google.com/store/apps/details?id=" + context.getPackageName()
            );

            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", imageFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_ringtone)));
            progressDialog.dismiss();
        }
    }

    /**
     * Pager over AppConfig.ringtones that shows each ringtone's thumbnail full size, with the
     * layout_viewpager_video content added on top.
     */
    private class RingtonePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        LayoutInflater inflater;
        Context context;

        private RingtonePagerAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the image view returned by instantiateItem and the content view that
            // instantiateItem added right after it.
            container.removeViewAt(container.indexOfChild((View) object) + 1);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Follows the shared list, so a push append shows up after showCurrentRingtone sets
            // the adapter again.
            return AppConfig.ringtones.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches pages by the image view that instantiateItem returns as the key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // inflate views from xml
            View contentView = inflater.inflate(R.layout.layout_viewpager_video, container, false);
            ImageView ringtoneImageView = new ImageView(container.getContext());
            ringtoneImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The position tag identifies the page's image view.
            ringtoneImageView.setTag(position);

            // Picasso loads the thumbnail asynchronously with a placeholder; the empty callbacks
            // take no action on success or error.
            Picasso.get()
                    .load(AppConfig.ringtones.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.placeholder_long)
                    .into(ringtoneImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });

            // add views to container
            container.addView(ringtoneImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added after the image, so the inflated content is drawn on top of the thumbnail.
            container.addView(contentView);

            // The image view is the page key used by isViewFromObject and destroyItem.
            return ringtoneImageView;
        }
    }

    /**
     * Points the player at the current ringtone's URL and starts asynchronous preparation. The
     * initPlayer listeners do the rest.
     */
    class PreviewTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            setLoadingVisible(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // reset returns the player to its idle state, which setDataSource needs, whether
                // it held a finished, paused or earlier-page source.
                player.reset();
                String url = AppConfig.ringtones.get(currentPosition).getDownloadUrl().replace(" ", "%20");
                player.setDataSource(DetailRingtone.this, Uri.parse(url));

                Log.e("url::", url);

                // prepareAsync returns at once, and onPrepared later starts playback. needsPrepare
                // is cleared only if no exception was thrown, so a failed setup retries on the
                // next tap.
                player.prepareAsync();
                needsPrepare = false;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
