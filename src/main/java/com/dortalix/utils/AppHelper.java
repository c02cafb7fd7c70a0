/*
 * Groups UI, ad, session, cipher and request-building helpers around one Context and the "setting"
 * SharedPreferences file. An instance built with an ItemClickListener starts loading an
 * interstitial ad at once. performActionWithAd then counts clicks in AppConfig, shows that ad on
 * every Nth click, and forwards the click to the listener only after the ad closes. Logout wipes
 * stored credentials and the global AppConfig.userProfile, then restarts LoginActivity in a fresh
 * task. The static encrypt and decrypt let SettingsStore pass every stored profile field through
 * the same Blowfish cipher. buildApiRequest packs method-specific fields into JSON, sends it as
 * one "data" form part, and attaches files for the three upload methods.
 */
package com.dortalix.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.items.UserProfile;
import com.dortalix.gujaratikalakarapp.LoginActivity;
import com.dortalix.gujaratikalakarapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class AppHelper {

    /**
     * Used for every system service, resource lookup and Intent. logout() casts it to Activity, so
     * that path needs an Activity context.
     */
    private Context context;
    /**
     * Both constructors open the same "setting" file that SettingsStore uses, so the uid, pass and
     * rem keys written here overwrite the ones it stores.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Each loadInterstitialAd call replaces this with a new instance. When interstitials are
     * disabled, that instance gets no ad unit and no request, so isLoaded stays false.
     */
    private InterstitialAd interstitialAd;
    /**
     * Only the two-argument constructor sets this. performActionWithAd calls it directly, so only
     * instances built with a listener may use that method.
     */
    private ItemClickListener actionHandler;

    /**
     * Builds a helper without ads or click handling; interstitialAd stays null until
     * loadInterstitialAd is called.
     */
    public AppHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Starts loading an interstitial straight away so one may be ready by the time
     * performActionWithAd reaches its Nth click.
     */
    public AppHelper(Context context, ItemClickListener actionHandler) {
        this.context = context;
        this.actionHandler = actionHandler;
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadInterstitialAd();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog cannot be cancelled by Back or an outside tap, so the user must press OK; the
     * empty handler relies on the button's default dismissal.
     */
    public void showAlert(String title, String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Looks only at the Wi-Fi and mobile network types and returns true as soon as either is
     * connected or still connecting, so a link mid-handshake already counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                || (mobileInfo != null && mobileInfo.isConnectedOrConnecting())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the default display's width in pixels as reported by Display.getWidth.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        screenWidth = size.x;
        return screenWidth;
    }

    /**
     * When logged in, the private overload clears the session, then the current Activity is
     * finished and a toast confirms. Otherwise the login screen opens on top with from set to
     * "app".
     */
    public void logout() {
        if (AppConfig.loggedIn) {
            logout((Activity) context);

            ((Activity) context).finish();
            Toast.makeText(context, context.getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
        } else {
            openLoginScreen(context);
        }
    }

    /**
     * Clears remember-me, the in-memory profile and the stored uid, user, pass and fbtoken
     * strings. It then starts LoginActivity with NEW_TASK and CLEAR_TASK, so the old back stack is
     * dropped and Back cannot return to signed-in screens.
     */
    private void logout(Activity act) {
        // setRememberMe commits synchronously, so the rem flag is on disk before the string keys
        // below are applied asynchronously.
        setRememberMe(false);
        // Six empty fields replace the profile so any code reading AppConfig.userProfile sees
        // blanks rather than the previous user.
        AppConfig.userProfile = new UserProfile("", "", "", "", "", "");
        prefsEditor.putString("uid", "");
        prefsEditor.putString("user", "");
        prefsEditor.putString("pass", "");
        prefsEditor.putString("fbtoken", "");
        prefsEditor.apply();
        AppConfig.loggedIn = false;

        Intent i = new Intent(context, LoginActivity.class);
        // An empty from extra tells this launch apart from openLoginScreen, which passes "app".
        i.putExtra("from", "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
        act.finish();
    }

    /**
     * Uses commit rather than apply, so the flag is written to disk before the call returns; a
     * null Boolean throws on unboxing.
     */
    public void setRememberMe(Boolean val) {
        prefsEditor.putBoolean("rem", val);
        prefsEditor.commit();
    }

    /**
     * Shows the hover heart for true and the plain heart for false; a null Boolean throws on
     * unboxing.
     */
    public static void setHeartIcon(Boolean val, ImageView view) {
        if (val) {
            view.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            view.setImageResource(R.mipmap.heart_red_round);
        }
    }

    /**
     * Same true/false choice as setHeartIcon, using the rectangular favourite drawables.
     */
    public static void setFavIcon(Boolean val, ImageView view) {
        if (val) {
            view.setImageResource(R.drawable.fav_rect_hover);
        } else {
            view.setImageResource(R.drawable.fav_rect);
        }
    }

    /**
     * Starts LoginActivity on top of the current stack without clearing it and tags the launch
     * with from=app.
     */
    private static void openLoginScreen(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("from", "app");
        context.startActivity(i);
    }

    /**
     * Always creates a new InterstitialAd, but sets an ad unit and requests an ad only when
     * AppConfig enables interstitials. Any consent status other than PERSONALIZED, including
     * unknown, adds npa=1 so AdMob serves non-personalized ads.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        if (AppConfig.interstitialAdEnabled) {
            AdRequest.Builder builder;
            if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED) {
                builder = new AdRequest.Builder();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            final AdRequest adRequest = builder.build();

            interstitialAd.setAdUnitId(AppConfig.interstitialAdId);
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Encrypts the string's default-charset bytes with Blowfish/CBC/PKCS5Padding, using a fixed
     * key and a fixed eight-byte IV, and returns Base64 with DEFAULT flags, which end with a
     * newline. Equal inputs therefore always give equal output. Example: 5 input bytes are padded
     * by 3 to one 8-byte block, which encodes to 12 Base64 characters plus the newline. Caught
     * crypto exceptions are logged and give an empty string; a null input throws
     * NullPointerException, which is not caught.
     */
    public static String encrypt(String strToEncrypt) {
        String iv = "fundrive";
        String secretKey = "BLOWFISH_KEY_PLACEHOLDER";
        String secret = secretKey;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "Blowfish");
            Cipher cipher;
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            // Blowfish works on 8-byte blocks, so CBC needs exactly 8 IV bytes.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));

            return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes()), Base64
                    .DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses encrypt: Base64-decodes the text, then decrypts with the same key and IV and builds
     * a String from the default charset. A wrong key, corrupt bytes or a length that is not a
     * whole number of 8-byte blocks raises one of the caught exceptions and returns an empty
     * string. Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
     * caught.
     */
    public static String decrypt(String strToDecrypt) {
        try {
            byte[] data = Base64.decode(strToDecrypt, Base64.DEFAULT);
            String iv = "fundrive";
            String secretKey = "BLOWFISH_KEY_PLACEHOLDER";
            String secret = secretKey;
            SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "Blowfish");
            Cipher cipher;
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            return new String(cipher.doFinal(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On KitKat and later, treats the URI as a document URI, takes its id and looks it up as an
     * image _ID in external MediaStore, returning "" when no row matches. Older versions query the
     * URI itself for the DATA column. If anything throws, the catch retries that direct query and
     * falls back to the URI's own path.
     */
    public String getRealPathFromUri(Uri contentUri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String wholeID = DocumentsContract.getDocumentId(contentUri);
                // For example, a document id "image:42" splits into "image" and "42", and "42" is
                // used. An id without a colon throws ArrayIndexOutOfBoundsException and ends up in
                // the catch.
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);
                String filePath = "";
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
                return filePath;
            } else {
                if (contentUri == null) {
                    return null;
                }
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    cursor.close();
                    return path;
                }
                return contentUri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Runs after any failure in the try block, including a non-document URI on newer
            // versions.
            if (contentUri == null) {
                return null;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor falls back to the URI's own path instead of a column value.
                String path = cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
                cursor.close();
                return path;
            }
            return contentUri.getPath();
        }
    }

    /**
     * Reads only the parameters the chosen method_name needs; the others may be null. The upload
     * methods need a non-null thumbnail and type, and local uploads also need mediaFile. A null
     * method_name throws in the switch.
     */
    public RequestBody buildApiRequest(String method_name, int id,
                                              String did, String get_id,
                                              String cat_id, String search,
                                              String tags, String rate,
                                              String email, String password,
                                              String name, String mobile,
                                              String city, String address,
                                              String user_id, String feed_msg,
                                              String type, String title,
                                              String duration, File mediaFile,
                                              File thumbnail) {
        // Seeds the JSON with whatever fields Gson serializes from a new RequestSigner, so those
        // fields go with every request ahead of method_name and package_name.
        com.google.gson.JsonObject mainObj = (com.google.gson.JsonObject) new com.google.gson.Gson().toJsonTree(new RequestSigner());
        mainObj.addProperty("method_name", method_name);
        mainObj.addProperty("package_name", context.getPackageName());

        // An unmatched method_name adds nothing here and still yields a request carrying only the
        // common fields.
        switch (method_name) {
            case "user_login":
                mainObj.addProperty("email", email);
                mainObj.addProperty("password", password);
                break;
            case "user_register":
                mainObj.addProperty("name", name);
                mainObj.addProperty("email", email);
                mainObj.addProperty("password", password);
                mainObj.addProperty("phone", mobile);
                break;
            case "user_forgot_pass":
                mainObj.addProperty("email", email);
                break;
            case "user_profile":
                mainObj.addProperty("id", user_id);
                break;
            case "user_profile_update":
                mainObj.addProperty("user_id", user_id);
                mainObj.addProperty("name", name);
                mainObj.addProperty("email", email);
                mainObj.addProperty("password", password);
                mainObj.addProperty("phone", mobile);
                mainObj.addProperty("city", city);
                mainObj.addProperty("address", address);
                break;
            case "upload_wallpaper":
                mainObj.addProperty("cat_id", cat_id);
                mainObj.addProperty("user_id", user_id);
                mainObj.addProperty("user_name", name);
                mainObj.addProperty("tags", tags);
                break;
            case "upload_ringtone":
                mainObj.addProperty("cat_id", cat_id);
                mainObj.addProperty("user_id", user_id);
                mainObj.addProperty("user_name", name);
                mainObj.addProperty("ringtone_type", type);
                mainObj.addProperty("ringtone_title", title);
                mainObj.addProperty("ringtone_duration", duration);
                // The address parameter doubles as the remote media URL for ringtone and video
                // uploads.
                mainObj.addProperty("ringtone_url", address);
                mainObj.addProperty("tags", tags);
                break;
            case "upload_video":
                mainObj.addProperty("cat_id", cat_id);
                mainObj.addProperty("user_id", user_id);
                mainObj.addProperty("user_name", name);
                mainObj.addProperty("video_type", type);
                mainObj.addProperty("video_title", title);
                mainObj.addProperty("video_duration", duration);
                mainObj.addProperty("video_url", address);
                mainObj.addProperty("tags", tags);
                break;
            case "get_wall_by_cat_id":
                mainObj.addProperty("wall_cat_id", cat_id);
                break;
            case "get_ringtone_cat_id":
                mainObj.addProperty("ringtone_cat_id", cat_id);
                break;
            case "get_video_cat_id":
                mainObj.addProperty("video_cat_id", cat_id);
                break;
            case "get_Search_wall":
                mainObj.addProperty("wall_search", search);
                break;
            case "get_search_ringtone":
                mainObj.addProperty("ringtone_search", search);
                break;
            case "get_search_video":
                mainObj.addProperty("video_search", search);
                break;
            case "get_single_wall":
                mainObj.addProperty("wall_id", get_id);
                break;
            case "get_single_ringtone":
                mainObj.addProperty("ringtone_id", get_id);
                break;
            case "get_single_video":
                mainObj.addProperty("video_id", get_id);
                break;
            case "get_feedback":
                mainObj.addProperty("feed_name", name);
                mainObj.addProperty("feed_email", email);
                mainObj.addProperty("feed_msg", feed_msg);
                break;
            case "get_rating":
                // For ratings, tags carries the post type and get_id the post id; for example,
                // rating post 7 sends post_id "7" with post_type taken from tags.
                mainObj.addProperty("device_id", did);
                mainObj.addProperty("post_id", get_id);
                mainObj.addProperty("post_type", tags);
                mainObj.addProperty("rate", rate);
                break;
            case "get_download_wall":
                mainObj.addProperty("wall_download_id", get_id);
                break;
            case "get_ringtone_download_id":
                mainObj.addProperty("ringtone_download_id", get_id);
                break;
        }

        MultipartBody.Builder builder;
        // Only the three upload methods attach files; every other method gets a form holding just
        // the data part.
        switch (method_name) {
            case "upload_wallpaper":
                MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
                builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("wallpaper_image", thumbnail.getName(),
                                RequestBody.create(MEDIA_TYPE_IMAGE, thumbnail));
                break;
            case "upload_ringtone":
                MediaType MEDIA_TYPE_IMAGE_2 = MediaType.parse("image/*");
                MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
                // Type "local" uploads the audio file as well. Any other type sends only the
                // thumbnail and relies on ringtone_url set in the JSON above.
                if (type.equals("local")) {
                    builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("ringtone_thumbnail", thumbnail.getName(),
                                    RequestBody.create(MEDIA_TYPE_IMAGE_2, thumbnail))
                            .addFormDataPart("mp3_local", mediaFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_AUDIO, mediaFile));
                } else {
                    builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("ringtone_thumbnail", thumbnail.getName(),
                                    RequestBody.create(MEDIA_TYPE_IMAGE_2, thumbnail));
                }
                break;
            case "upload_video":
                MediaType MEDIA_TYPE_IMAGE_3 = MediaType.parse("image/*");
                MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
                // Same local-versus-remote split as ringtones: local adds the video file,
                // otherwise only the thumbnail is sent alongside video_url.
                if (type.equals("local")) {
                    builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("video_thumbnail", thumbnail.getName(),
                                    RequestBody.create(MEDIA_TYPE_IMAGE_3, thumbnail))
                            .addFormDataPart("video_local", mediaFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_VIDEO, mediaFile));
                } else {
                    builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("video_thumbnail", thumbnail.getName(),
                                    RequestBody.create(MEDIA_TYPE_IMAGE_3, thumbnail));
                }
                break;
            default:
                builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                break;
        }
        // The whole JSON goes as one form field named data, after RequestSigner.base64Encode, and
        // is added after any file parts.
        return builder.addFormDataPart("data", RequestSigner.base64Encode(mainObj.toString()))
                .build();
    }

    /**
     * Increments the global click counter and, on every interstitialAdClicks-th click, tries to
     * show the interstitial. Example with interstitialAdClicks = 3: clicks 1 and 2 call the
     * handler at once. Click 3 shows a loaded ad and runs the handler from onAdClosed, or calls it
     * directly if no ad is loaded. interstitialAdClicks must be nonzero, or the modulo throws
     * ArithmeticException.
     */
    public void performActionWithAd(final int position, final String value) {
        AppConfig.adClickCount++;
        if (AppConfig.adClickCount % AppConfig.interstitialAdClicks == 0) {
            // The listener is set before show, so closing the ad is what runs the click. It stays
            // on this instance only; the instance created below starts without it.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    actionHandler.onClick(position, value);
                    super.onAdClosed();
                }
            });
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                actionHandler.onClick(position, value);
            }
            // Requests a fresh ad on the Nth click, whether or not one was shown. The ad on screen
            // keeps its own listener while the field moves to the new instance.
            loadInterstitialAd();
        } else {
            actionHandler.onClick(position, value);
        }
    }

    /**
     * Runs only when banner ads are enabled. Adds a standard BANNER AdView to the layout and
     * requests an ad without the npa extra; each call adds one more view.
     */
    private void loadPersonalizedBanner(LinearLayout layout) {
        if (AppConfig.bannerAdEnabled) {
            AdView mAdView = new AdView(context);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdUnitId(AppConfig.bannerAdId);
            mAdView.setAdSize(AdSize.BANNER);
            layout.addView(mAdView);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Same as the personalized loader, except the request carries npa=1 so AdMob serves
     * non-personalized ads.
     */
    private void loadNonPersonalizedBanner(LinearLayout layout) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (AppConfig.bannerAdEnabled) {
            AdView mAdView = new AdView(context);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.setAdUnitId(AppConfig.bannerAdId);
            mAdView.setAdSize(AdSize.BANNER);
            layout.addView(mAdView);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Passes the URL, id, title and category to ShareVideoTask as strings in that order. The task
     * decodes the URL's response as an image, saves it as a JPEG in the external cache, and shares
     * it with text pointing to the app's store page.
     */
    public void downloadAndShareVideo(int videoId, String videoUrl, String vTitle, String vCat) {
        ShareVideoTask on = new ShareVideoTask(context);
        on.execute(new String[]{videoUrl, String.valueOf(videoId), vTitle, vCat});
    }

    /**
     * Raw AsyncTask whose result is the saved file's absolute path, or null on failure. The f,
     * videoTitle and progressDialog fields carry state from onPreExecute and the background step
     * into onPostExecute.
     */
    private class ShareVideoTask extends AsyncTask {
        private Context context;
        Bitmap bitmap = null;
        File f;
        int videoId;
        String videoTitle, videoCat;
        URL thumbUrl;
        private ProgressDialog progressDialog;

        private ShareVideoTask(Context context) {
            this.context = context;
        }

        /**
         * arg0 holds URL, id, title and category in that order. A non-numeric id throws
         * NumberFormatException, which is not caught here.
         */
        protected String fetchAndSave(String... arg0) {
            videoId = Integer.parseInt(arg0[1]);
            videoTitle = arg0[2];
            videoCat = arg0[3];
            try {
                thumbUrl = new URL(arg0[0]);
                InputStream is;
                // The connection class is chosen by testing a fixed base-address literal, not the
                // scheme of the URL being fetched.
                if ("http://media.example/app/".contains("https://")) {
                    HttpsURLConnection connection;
                    connection = (HttpsURLConnection) thumbUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    is = connection.getInputStream();
                } else {
                    HttpURLConnection httpURLConnection;
                    httpURLConnection = (HttpURLConnection) thumbUrl.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    is = httpURLConnection.getInputStream();
                }
                // If the response is not a decodable image, bitmap is null and the compress call
                // below throws; the second catch turns that into a null result.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                String path = thumbUrl.getPath();
                // The file name is the last segment of the URL path, for example /thumbs/abc.jpg
                // gives abc.jpg, so a later fetch with the same name overwrites the file.
                String name = path.substring(path.lastIndexOf('/') + 1);
                File mFolder;
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    mFolder = new File(cacheDir.getAbsolutePath() + "/FunDrive/Videos");
                } else {
                    mFolder = null;
                }
                mFolder.mkdirs();
                f = new File(mFolder, name);
                try (FileOutputStream fileOutputStream = new FileOutputStream(f)) {
                    // Quality 100 writes the JPEG at maximum quality; try-with-resources closes
                    // the stream even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
            } catch (Exception e) {
                // Any failure while building the folder or writing the file returns null, which
                // shareFile reports as a download error.
                e.printStackTrace();
                return null;
            }

            return f.getAbsolutePath();
        }

        /**
         * A null result dismisses the dialog and shows an error toast. Otherwise it sends an
         * ACTION_SEND chooser with share text and the JPEG exposed through the app's FileProvider.
         */
        protected void shareFile(String result) {
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.error_downloading_file), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    videoTitle + " - " + context.getResources().getString(R.string.watch_video_download_app) + "\n\n"
                            + context.getString(R.string.app_name) + "http://play.google.com/store/apps/details?id="
                            + context.getPackageName());
            // The authority is the package name plus ".fileprovider". It must match a declared
            // provider whose paths cover the cache folder, or getUriForFile throws
            // IllegalArgumentException.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f));
            // Grants read access so the receiving app can open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_video)));
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because downloadAndShareVideo passes a String[], which arrives as
            // params unchanged.
            return fetchAndSave((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            shareFile((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; both outcomes in
            // shareFile dismiss it.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setRtlLayout(Window window) {
        // Forces right-to-left layout on the whole window only when the isRTL string resource is
        // exactly "true"; the runtime check keeps older versions from calling setLayoutDirection.
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    public void setStatusBarStyle(Window window, Toolbar toolbar) {
        // From Lollipop on, lets the window draw its own status bar background and colors it.
        // setElevation takes pixels, so the toolbar gets 10 px; a null toolbar is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.status_bar));
            if (toolbar != null) {
                toolbar.setElevation(10);
            }
        }
    }

    /**
     * Does nothing offline. Otherwise only an explicit NON_PERSONALIZED consent picks the npa
     * request, so UNKNOWN and PERSONALIZED both get personalized banners, unlike
     * loadInterstitialAd.
     */
    public void loadBanner(LinearLayout layout) {
        if (isNetworkAvailable()) {
            if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                loadNonPersonalizedBanner(layout);
            } else {
                loadPersonalizedBanner(layout);
            }
        }
    }
}
