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

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.i;
import com.dortalix.interfaces.ItemClickListener;
import com.dortalix.models.UserProfile;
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

import okhttp3.aa;
import okhttp3.u;
import okhttp3.v;

public class AppHelper {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private i interstitialAd;
    private ItemClickListener actionHandler;

    public AppHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public AppHelper(Context context, ItemClickListener actionHandler) {
        this.context = context;
        this.actionHandler = actionHandler;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadInterstitialAd();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void showAlert(String title, String msg) {
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(context, R.style.ThemeDialog);
        builder.a(title);
        builder.b(msg);
        builder.a(false);
        builder.a(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.c();
    }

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

    public void logout() {
        if (AppConfig.debugMode) {
            logout((Activity) context);

            ((Activity) context).finish();
            Toast.makeText(context, context.getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
        } else {
            openLoginScreen(context);
        }
    }

    private void logout(Activity act) {
        setRememberMe(false);
        AppConfig.defaultDetail = new UserProfile("", "", "", "", "", "");
        prefsEditor.putString("uid", "");
        prefsEditor.putString("user", "");
        prefsEditor.putString("pass", "");
        prefsEditor.putString("fbtoken", "");
        prefsEditor.apply();
        AppConfig.debugMode = false;

        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("from", "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
        act.finish();
    }

    public void setRememberMe(Boolean val) {
        prefsEditor.putBoolean("rem", val);
        prefsEditor.commit();
    }

    public static void setHeartIcon(Boolean val, ImageView view) {
        if (val) {
            view.setImageResource(R.mipmap.heart_red_round_hover);
        } else {
            view.setImageResource(R.mipmap.heart_red_round);
        }
    }

    public static void setFavIcon(Boolean val, ImageView view) {
        if (val) {
            view.setImageResource(R.drawable.fav_rect_hover);
        } else {
            view.setImageResource(R.drawable.fav_rect);
        }
    }

    private static void openLoginScreen(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("from", "app");
        context.startActivity(i);
    }

    public void loadInterstitialAd() {
        interstitialAd = new i(context);
        if (AppConfig.consentRequired) {
            d_2.a_2 builder;
            if (ConsentInformation.a(context).g() == ConsentStatus.PERSONALIZED) {
                builder = new d_2.a_2();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder = new d_2.a_2().a(AdMobAdapter.class, extras);
            }
            final d_2 adRequest = builder.a();

            interstitialAd.a(AppConfig.privacyText);
            interstitialAd.a(adRequest);
        }
    }

    public static String encrypt(String strToEncrypt) {
        String iv = "fundrive";
        String secretKey = "BLOWFISH_KEY_PLACEHOLDER";
        String secret = secretKey;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "Blowfish");
            Cipher cipher;
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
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

    public String getRealPathFromUri(Uri contentUri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String wholeID = DocumentsContract.getDocumentId(contentUri);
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
    }

    public aa buildApiRequest(String method_name, int id,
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
        com.google.a.m mainObj = (com.google.a.m) new com.google.a.e_2().a(new RequestSigner());
        mainObj.a("method_name", method_name);
        mainObj.a("package_name", context.getPackageName());

        switch (method_name) {
            case "user_login":
                mainObj.a("email", email);
                mainObj.a("password", password);
                break;
            case "user_register":
                mainObj.a("name", name);
                mainObj.a("email", email);
                mainObj.a("password", password);
                mainObj.a("phone", mobile);
                break;
            case "user_forgot_pass":
                mainObj.a("email", email);
                break;
            case "user_profile":
                mainObj.a("id", user_id);
                break;
            case "user_profile_update":
                mainObj.a("user_id", user_id);
                mainObj.a("name", name);
                mainObj.a("email", email);
                mainObj.a("password", password);
                mainObj.a("phone", mobile);
                mainObj.a("city", city);
                mainObj.a("address", address);
                break;
            case "upload_wallpaper":
                mainObj.a("cat_id", cat_id);
                mainObj.a("user_id", user_id);
                mainObj.a("user_name", name);
                mainObj.a("tags", tags);
                break;
            case "upload_ringtone":
                mainObj.a("cat_id", cat_id);
                mainObj.a("user_id", user_id);
                mainObj.a("user_name", name);
                mainObj.a("ringtone_type", type);
                mainObj.a("ringtone_title", title);
                mainObj.a("ringtone_duration", duration);
                mainObj.a("ringtone_url", address);
                mainObj.a("tags", tags);
                break;
            case "upload_video":
                mainObj.a("cat_id", cat_id);
                mainObj.a("user_id", user_id);
                mainObj.a("user_name", name);
                mainObj.a("video_type", type);
                mainObj.a("video_title", title);
                mainObj.a("video_duration", duration);
                mainObj.a("video_url", address);
                mainObj.a("tags", tags);
                break;
            case "get_wall_by_cat_id":
                mainObj.a("wall_cat_id", cat_id);
                break;
            case "get_ringtone_cat_id":
                mainObj.a("ringtone_cat_id", cat_id);
                break;
            case "get_video_cat_id":
                mainObj.a("video_cat_id", cat_id);
                break;
            case "get_Search_wall":
                mainObj.a("wall_search", search);
                break;
            case "get_search_ringtone":
                mainObj.a("ringtone_search", search);
                break;
            case "get_search_video":
                mainObj.a("video_search", search);
                break;
            case "get_single_wall":
                mainObj.a("wall_id", get_id);
                break;
            case "get_single_ringtone":
                mainObj.a("ringtone_id", get_id);
                break;
            case "get_single_video":
                mainObj.a("video_id", get_id);
                break;
            case "get_feedback":
                mainObj.a("feed_name", name);
                mainObj.a("feed_email", email);
                mainObj.a("feed_msg", feed_msg);
                break;
            case "get_rating":
                mainObj.a("device_id", did);
                mainObj.a("post_id", get_id);
                mainObj.a("post_type", tags);
                mainObj.a("rate", rate);
                break;
            case "get_download_wall":
                mainObj.a("wall_download_id", get_id);
                break;
            case "get_ringtone_download_id":
                mainObj.a("ringtone_download_id", get_id);
                break;
        }

        v.a_2 builder;
        switch (method_name) {
            case "upload_wallpaper":
                u MEDIA_TYPE_IMAGE = u.b("image/*");
                builder = new v.a_2()
                        .a(v.e)
                        .a("wallpaper_image", thumbnail.getName(),
                                aa.a(MEDIA_TYPE_IMAGE, thumbnail));
                break;
            case "upload_ringtone":
                u MEDIA_TYPE_IMAGE_2 = u.b("image/*");
                u MEDIA_TYPE_AUDIO = u.b("audio/*");
                if (type.equals("local")) {
                    builder = new v.a_2()
                            .a(v.e)
                            .a("ringtone_thumbnail", thumbnail.getName(),
                                    aa.a(MEDIA_TYPE_IMAGE_2, thumbnail))
                            .a("mp3_local", mediaFile.getName(),
                                    aa.a(MEDIA_TYPE_AUDIO, mediaFile));
                } else {
                    builder = new v.a_2()
                            .a(v.e)
                            .a("ringtone_thumbnail", thumbnail.getName(),
                                    aa.a(MEDIA_TYPE_IMAGE_2, thumbnail));
                }
                break;
            case "upload_video":
                u MEDIA_TYPE_IMAGE_3 = u.b("image/*");
                u MEDIA_TYPE_VIDEO = u.b("video/*");
                if (type.equals("local")) {
                    builder = new v.a_2()
                            .a(v.e)
                            .a("video_thumbnail", thumbnail.getName(),
                                    aa.a(MEDIA_TYPE_IMAGE_3, thumbnail))
                            .a("video_local", mediaFile.getName(),
                                    aa.a(MEDIA_TYPE_VIDEO, mediaFile));
                } else {
                    builder = new v.a_2()
                            .a(v.e)
                            .a("video_thumbnail", thumbnail.getName(),
                                    aa.a(MEDIA_TYPE_IMAGE_3, thumbnail));
                }
                break;
            default:
                builder = new v.a_2()
                        .a(v.e);
                break;
        }
        return builder.a("data", RequestSigner.base64Encode(mainObj.toString()))
                .a();
    }

    public void performActionWithAd(final int position, final String value) {
        AppConfig.currentPosition++;
        if (AppConfig.currentPosition % AppConfig.columnCount == 0) {
            interstitialAd.a(new com.google.android.gms.ads.b_2() {
                @Override
                public void c() {
                    actionHandler.onClick(position, value);
                    super.c();
                }
            });
            if (interstitialAd.a()) {
                interstitialAd.b();
            } else {
                actionHandler.onClick(position, value);
            }
            loadInterstitialAd();
        } else {
            actionHandler.onClick(position, value);
        }
    }

    private void loadPersonalizedBanner(LinearLayout layout) {
        if (AppConfig.showInterstitial) {
            f_2 mAdView = new f_2(context);
            d_2 adRequest = new d_2.a_2().a();
            mAdView.setAdUnitId(AppConfig.privacyTag);
            mAdView.setAdSize(e_2.a);
            layout.addView(mAdView);
            mAdView.a(adRequest);
        }
    }

    private void loadNonPersonalizedBanner(LinearLayout layout) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (AppConfig.showInterstitial) {
            f_2 mAdView = new f_2(context);
            d_2 adRequest = new d_2.a_2()
                    .a(AdMobAdapter.class, extras)
                    .a();
            mAdView.setAdUnitId(AppConfig.privacyTag);
            mAdView.setAdSize(e_2.a);
            layout.addView(mAdView);
            mAdView.a(adRequest);
        }
    }

    public void downloadAndShareVideo(int videoId, String videoUrl, String vTitle, String vCat) {
        ShareVideoTask on = new ShareVideoTask(context);
        on.execute(new String[]{videoUrl, String.valueOf(videoId), vTitle, vCat});
    }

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

        protected String fetchAndSave(String... arg0) {
            videoId = Integer.parseInt(arg0[1]);
            videoTitle = arg0[2];
            videoCat = arg0[3];
            try {
                thumbUrl = new URL(arg0[0]);
                InputStream is;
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
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String path = thumbUrl.getPath();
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
                FileOutputStream fileOutputStream = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void shareFile(String result) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    videoTitle + " - " + context.getResources().getString(R.string.watch_video_download_app) + "\n\n"
                            + context.getString(R.string.app_name) + "http://play.google.com/store/apps/details?id="
                            + context.getPackageName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getAbsolutePath()));
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_video)));
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAndSave((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            shareFile((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setRtlLayout(Window window) {
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    public void setStatusBarStyle(Window window, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.status_bar));
            if (toolbar != null) {
                toolbar.setElevation(10);
            }
        }
    }

    public void loadBanner(LinearLayout layout) {
        if (AppHelper.this.isNetworkAvailable()) {
            if (ConsentInformation.a(context).g() == ConsentStatus.NON_PERSONALIZED) {
                loadNonPersonalizedBanner(layout);
            } else {
                loadPersonalizedBanner(layout);
            }
        }
    }
}
