/*
 * Keeps a local SQLite copy of wallpapers, ringtones and videos, plus one row of about and ad
 * settings, and converts rows to and from the item classes. The constructor opens the writable
 * database once, which runs onCreate the first time, and the query and write methods then share
 * that handle. Each save method fills ContentValues, asks exists with its own short type key, and
 * then inserts or updates by the item id column (wid, rid or vid). Image URLs are encrypted on
 * save and decrypted on load through AppHelper, while the stat methods overwrite one column in
 * place. saveAbout and loadAbout move the about fields and ad settings between AppConfig and the
 * about table.
 */
package com.dortalix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortalix.items.AboutInfo;
import com.dortalix.items.Ringtone;
import com.dortalix.items.Video;
import com.dortalix.items.Wallpaper;

import java.util.ArrayList;

public class MediaDatabaseHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "fundriveapp.db";
    /**
     * Projection lists for each table's queries. Every name must be a column created in onCreate,
     * or the query throws. ringtoneColumns leaves out the ringtone table's type column, so that
     * column is never read back.
     */
    private String[] aboutColumns, wallpaperColumns, ringtoneColumns, videoColumns;
    /**
     * Writable handle opened once in the constructor and used by every query and write method
     * below.
     */
    private SQLiteDatabase db;

    public MediaDatabaseHelper(Context context) {
        // Schema version 1; the helper compares this with the version stored in the file to decide
        // whether onUpgrade runs.
        super(context, DB_NAME, null, 1);

        aboutColumns = new String[]{"name", "logo", "version", "author", "contact", "email", "website", "descrip", "developed", "privacy", "ad_pub", "ad_banner", "ad_inter", "isbanner", "isinter", "click"};
        wallpaperColumns = new String[]{"id", "wid", "cid", "cname", "username", "imageb", "images", "tags", "rate", "tot_views", "tot_downloads"};
        ringtoneColumns = new String[]{"id", "rid", "cid", "cname", "username", "title", "url", "duration", "imageb", "images", "tags", "rate", "tot_views", "tot_downloads"};
        videoColumns = new String[]{"id", "vid", "cid", "cname", "username", "type", "title", "url", "duration", "imageb", "images", "tags", "rate", "tot_views", "video_id"};

        // The first open creates the file and runs onCreate; later opens reuse the tables. Because
        // it happens here, constructing the helper does disk work on the calling thread.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run in order. If one throws, the ones after it are skipped and the
        // exception is only printed, so onCreate still returns normally.
        try {
            // Every column is TEXT, counts and ratings included. The save methods never put a
            // value in id; lookups go by wid, rid or vid.
            db.execSQL("create table wallpaper(id TEXT PRIMARY KEY, wid TEXT, cid TEXT, cname TEXT, username TEXT, imageb TEXT, images TEXT, tags TEXT, rate TEXT, tot_views TEXT, tot_downloads TEXT);");
            db.execSQL("create table ringtone(id TEXT PRIMARY KEY, rid TEXT, cid TEXT, cname TEXT, username TEXT, type TEXT, title TEXT, url TEXT, duration TEXT, imageb TEXT, images TEXT, tags TEXT, rate TEXT, tot_views TEXT, tot_downloads TEXT);");
            db.execSQL("create table video(id TEXT PRIMARY KEY, vid TEXT, cid TEXT, cname TEXT, username TEXT, type TEXT, title TEXT, url TEXT, duration TEXT, imageb TEXT, images TEXT, tags TEXT, rate TEXT, tot_views TEXT, video_id TEXT);");
            // The about table has no key. saveAbout empties it before each insert, so it holds one
            // row.
            db.execSQL("create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT, descrip TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, click TEXT);");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a version bump leaves the existing tables and columns as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reports whether the chosen table has a row with this item id, using the short keys "wall",
     * "ring" and "video". Any other key leaves cursor null and yields false. deleteItem takes
     * different names for the first two tables.
     */
    public Boolean exists(String id, String typ) {
        Boolean exists = false;
        Cursor cursor = null;

        // a null id never matches a row
        if (id == null) {
            return exists;
        }

        switch (typ) {
            case "wall":
                cursor = db.query("wallpaper", wallpaperColumns, "wid=?", new String[]{id}, null, null, null);
                break;
            case "ring":
                cursor = db.query("ringtone", ringtoneColumns, "rid=?", new String[]{id}, null, null, null);
                break;
            case "video":
                cursor = db.query("video", videoColumns, "vid=?", new String[]{id}, null, null, null);
                break;
        }

        // Only whether a first row exists matters. The cursor is closed on both paths so it is not
        // left open.
        if (cursor != null && cursor.moveToFirst()) {
            exists = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Loads every saved wallpaper sorted by id descending, decrypting both image URLs. An empty
     * table gives an empty list, not null.
     */
    public ArrayList<Wallpaper> getWallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        Cursor cursor = db.query("wallpaper", wallpaperColumns, null, null, null, null, "id DESC");

        // getCount is checked first so moveToFirst runs only on a non-empty cursor. The loop then
        // moves one row per pass, getCount passes in all.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String wid = cursor.getString(cursor.getColumnIndex("wid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                // saveWallpaper stores these encrypted, so reading them needs the matching
                // AppHelper.decrypt.
                String imageb = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("imageb")));
                String images = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("images")));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String rate = cursor.getString(cursor.getColumnIndex("rate"));
                // tot_views goes through an int and back to text, so a stored "07" comes back as
                // "7", while tot_downloads is returned exactly as stored.
                String tot_views = String.valueOf(cursor.getInt(cursor.getColumnIndex("tot_views")));
                String tot_downloads = cursor.getString(cursor.getColumnIndex("tot_downloads"));

                wallpapers.add(new Wallpaper(wid, cid, username, cname, imageb, images, tags, rate, tot_views, tot_downloads));

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return wallpapers;
    }

    /**
     * Upserts one wallpaper keyed by its id in the wid column. A new id inserts a row, and an
     * existing id overwrites every column listed below.
     */
    public void saveWallpaper(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        String bannerUrl = "", smallimageUrl = "";

        // The small image is encrypted only when the big one is present. With no big image, both
        // columns are stored as empty text.
        if (wallpaper.getImageBig() != null) {
            bannerUrl = AppHelper.encrypt(wallpaper.getImageBig());
            smallimageUrl = AppHelper.encrypt(wallpaper.getImageSmall());
        }

        values.put("wid", wallpaper.getId());
        values.put("cid", wallpaper.getCatId());
        values.put("cname", wallpaper.getCatName());
        values.put("username", wallpaper.getUserName());
        values.put("imageb", bannerUrl);
        values.put("images", smallimageUrl);
        values.put("tags", wallpaper.getTags());
        values.put("rate", wallpaper.getRate());
        values.put("tot_views", wallpaper.getTotalViews());
        values.put("tot_downloads", wallpaper.getTotalDownloads());

        // For a null id, exists returns false, so that wallpaper is inserted rather than updated.
        if (!exists(wallpaper.getId(), "wall")) {
            db.insert("wallpaper", null, values);
        }
        else {
            String where = "wid=?";
            String[] whereArgs = {wallpaper.getId()};
            db.update("wallpaper", values, where, whereArgs);
        }
    }

    /**
     * Deletes the rows whose item id matches, choosing the table by the full names "wallpaper",
     * "ringtone" or "video". Any other name deletes nothing, and an unknown id deletes zero rows.
     */
    public void deleteItem(String id, String choice) {
        // a null id never matches a row
        if (id == null) {
            return;
        }

        switch (choice) {
            case "wallpaper":
                db.delete("wallpaper", "wid=?", new String[]{id});
                break;
            case "ringtone":
                db.delete("ringtone", "rid=?", new String[]{id});
                break;
            case "video":
                db.delete("video", "vid=?", new String[]{id});
                break;
        }
    }

    /**
     * Overwrites one column of the wallpaper with this wid. "views" picks tot_views, "downloads"
     * picks tot_downloads, and any other typ falls to rate, so (id, "4", "like") stores "4" as the
     * rate. If no row has that wid, nothing is written and no row is added.
     */
    public void updateWallpaperStat(String id, String count, String typ) {
        String col = "";
        ContentValues values = new ContentValues();

        switch (typ) {
            case "views":
                col = "tot_views";
                break;
            case "downloads":
                col = "tot_downloads";
                break;
            default:
                col = "rate";
                break;
        }

        values.put(col, count);
        String where = "wid=?";
        String[] whereArgs = {id};

        db.update("wallpaper", values, where, whereArgs);
    }

    /**
     * Builds Ringtone objects from every saved row, sorted by id descending, decrypting the image
     * URLs as getWallpapers does.
     */
    public ArrayList<Ringtone> getRingtones() {
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        Cursor cursor = db.query("ringtone", ringtoneColumns, null, null, null, null, "id DESC");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String imageb = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("imageb")));
                String images = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("images")));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String rate = cursor.getString(cursor.getColumnIndex("rate"));
                String tot_views = String.valueOf(cursor.getInt(cursor.getColumnIndex("tot_views")));
                String tot_downloads = cursor.getString(cursor.getColumnIndex("tot_downloads"));

                // The type argument is always empty text, because the ringtone projection does not
                // read the type column.
                ringtones.add(new Ringtone(rid, cid, cname, username, "", title, url, duration, imageb, images, tags, rate, tot_views, tot_downloads));

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return ringtones;
    }

    /**
     * Upserts a ringtone keyed by rid, with the same exists-then-insert-or-update steps as
     * saveWallpaper. No type value is written, so that column stays null on insert and unchanged
     * on update.
     */
    public void saveRingtone(Ringtone ringtone) {
        ContentValues values = new ContentValues();
        String bannerUrl = "", smallimageUrl = "";

        if (ringtone.getImageBig() != null) {
            bannerUrl = AppHelper.encrypt(ringtone.getImageBig());
            smallimageUrl = AppHelper.encrypt(ringtone.getImageSmall());
        }

        values.put("rid", ringtone.getId());
        values.put("cid", ringtone.getCatId());
        values.put("cname", ringtone.getCatName());
        values.put("username", ringtone.getUserName());
        values.put("title", ringtone.getTitle());
        values.put("url", ringtone.getUrl());
        values.put("duration", ringtone.getDuration());
        values.put("imageb", bannerUrl);
        values.put("images", smallimageUrl);
        values.put("tags", ringtone.getTags());
        values.put("rate", ringtone.getRate());
        values.put("tot_views", ringtone.getTotalViews());
        values.put("tot_downloads", ringtone.getTotalDownloads());

        if (!exists(ringtone.getId(), "ring")) {
            db.insert("ringtone", null, values);
        } else {
            String where = "rid=?";
            String[] whereArgs = {ringtone.getId()};
            db.update("ringtone", values, where, whereArgs);
        }
    }

    /**
     * Same column choice as updateWallpaperStat, applied to the ringtone row with this rid. An
     * unknown rid updates nothing.
     */
    public void updateRingtoneStat(String id, String count, String typ) {
        String col = "";
        ContentValues values = new ContentValues();

        switch (typ) {
            case "views":
                col = "tot_views";
                break;
            case "downloads":
                col = "tot_downloads";
                break;
            default:
                col = "rate";
                break;
        }

        values.put(col, count);
        String where = "rid=?";
        String[] whereArgs = {id};

        db.update("ringtone", values, where, whereArgs);
    }

    /**
     * Reads every video row sorted by id descending. Unlike the other tables, it also returns type
     * and video_id and carries no download total.
     */
    public ArrayList<Video> getVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        Cursor cursor = db.query("video", videoColumns, null, null, null, null, "id DESC");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String imageb = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("imageb")));
                String images = AppHelper.decrypt(cursor.getString(cursor.getColumnIndex("images")));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String rate = cursor.getString(cursor.getColumnIndex("rate"));
                String tot_views = String.valueOf(cursor.getInt(cursor.getColumnIndex("tot_views")));
                String video_id = cursor.getString(cursor.getColumnIndex("video_id"));

                videos.add(new Video(vid, cid, username, cname, type, title, url, video_id, duration, imageb, images, tags, rate, tot_views));

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return videos;
    }

    /**
     * Upserts a video keyed by vid, storing type and video_id where the other tables keep a
     * download total. Images are encrypted only when the big image is present.
     */
    public void saveVideo(Video video) {
        ContentValues values = new ContentValues();
        String bannerUrl = "", smallimageUrl = "";

        if (video.getImageBig() != null) {
            bannerUrl = AppHelper.encrypt(video.getImageBig());
            smallimageUrl = AppHelper.encrypt(video.getImageSmall());
        }

        values.put("vid", video.getId());
        values.put("cid", video.getCatId());
        values.put("cname", video.getCatName());
        values.put("username", video.getUserName());
        values.put("type", video.getType());
        values.put("title", video.getTitle());
        values.put("url", video.getUrl());
        values.put("duration", video.getDuration());
        values.put("imageb", bannerUrl);
        values.put("images", smallimageUrl);
        values.put("tags", video.getTags());
        values.put("rate", video.getRate());
        values.put("tot_views", video.getTotalViews());
        values.put("video_id", video.getVideoId());

        if (!exists(video.getId(), "video")) {
            db.insert("video", null, values);
        }
        else {
            String where = "vid=?";
            String[] whereArgs = {video.getId()};
            db.update("video", values, where, whereArgs);
        }
    }

    /**
     * Writes count into tot_views for "views", or into rate for any typ other than "downloads", on
     * the video row with this vid.
     */
    public void updateVideoStat(String id, String count, String typ) {
        String col = "";
        ContentValues values = new ContentValues();

        // The video table has no tot_downloads column, so "downloads" has nothing to update.
        switch (typ) {
            case "views":
                col = "tot_views";
                break;
            case "downloads":
                return;
            default:
                col = "rate";
                break;
        }

        values.put(col, count);
        String where = "vid=?";
        String[] whereArgs = {id};

        db.update("video", values, where, whereArgs);
    }

    /**
     * Replaces the single about row with the current AppConfig values. The delete empties the
     * table first, so repeated saves never pile up rows.
     */
    public void saveAbout() {
        db.delete("about", null, null);

        ContentValues values = new ContentValues();
        values.put("name", AppConfig.aboutInfo.getName());
        values.put("logo", AppConfig.aboutInfo.getLogo());
        values.put("version", AppConfig.aboutInfo.getVersion());
        values.put("author", AppConfig.aboutInfo.getAuthor());
        values.put("contact", AppConfig.aboutInfo.getContact());
        values.put("email", AppConfig.aboutInfo.getEmail());
        values.put("website", AppConfig.aboutInfo.getWebsite());
        values.put("descrip", AppConfig.aboutInfo.getDescription());
        values.put("developed", AppConfig.aboutInfo.getDevelopedBy());
        values.put("privacy", AppConfig.aboutInfo.getPrivacy());
        values.put("ad_pub", AppConfig.publisherId);
        // loadAbout reads these columns back into the same AppConfig fields, with the same
        // mapping, so both methods must change together.
        values.put("ad_banner", AppConfig.bannerAdId);
        values.put("ad_inter", AppConfig.interstitialAdId);
        // Flags are stored as the text "true" or "false", which loadAbout turns back with
        // Boolean.parseBoolean. Any other text would read back as false.
        values.put("isbanner", AppConfig.bannerAdEnabled.toString());
        values.put("isinter", AppConfig.interstitialAdEnabled.toString());
        values.put("click", AppConfig.interstitialAdClicks);

        db.insert("about", null, values);
    }

    /**
     * Copies the stored about row back into AppConfig and returns true, or returns false when the
     * table is empty or reading throws. Try-with-resources closes the cursor on every path.
     */
    public Boolean loadAbout() {
        try (Cursor cursor = db.query("about", aboutColumns, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    String descrip = cursor.getString(cursor.getColumnIndex("descrip"));
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    String author = cursor.getString(cursor.getColumnIndex("author"));
                    String contact = cursor.getString(cursor.getColumnIndex("contact"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String website = cursor.getString(cursor.getColumnIndex("website"));
                    String privacy = cursor.getString(cursor.getColumnIndex("privacy"));
                    String developed = cursor.getString(cursor.getColumnIndex("developed"));

                    // These ad fields are assigned before the click value is parsed, so a failed
                    // parse still leaves them holding what was read here.
                    AppConfig.bannerAdId = cursor.getString(cursor.getColumnIndex("ad_banner"));
                    AppConfig.interstitialAdId = cursor.getString(cursor.getColumnIndex("ad_inter"));
                    AppConfig.bannerAdEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
                    AppConfig.interstitialAdEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
                    AppConfig.publisherId = cursor.getString(cursor.getColumnIndex("ad_pub"));
                    // A null or non-numeric click value makes parseInt throw. The catch below
                    // turns that into a false return, and aboutInfo is not replaced.
                    AppConfig.interstitialAdClicks = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));

                    AppConfig.aboutInfo = new AboutInfo(name, logo, descrip, version, author, contact, email, website, privacy, developed);
                }
                // True means a row existed and every column was read and parsed without an
                // exception.
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
