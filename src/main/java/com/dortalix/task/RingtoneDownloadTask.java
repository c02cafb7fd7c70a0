/*
 * Downloads the file at the URL given as the first execute argument into a FunDrive/Ringtone
 * folder on external storage. The file is named after the last path segment of the URL. Progress
 * percentages are published from the background thread, then passed through onProgressUpdate and
 * reportProgress to the listener's onProgress. onResult gets "1" after a download or when the file
 * already exists, and "0" on an exception or a failed rename.
 */
package com.dortalix.task;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import com.dortalix.interfaces.DownloadCallback;

public class RingtoneDownloadTask extends AsyncTask<String, String, String> {
    private DownloadCallback listener;

    public RingtoneDownloadTask(DownloadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/FunDrive/Ringtone/");
            if (!dir.exists()) {
                // If the folder cannot be made, opening the part file later throws and the result
                // is "0".
                dir.mkdirs();
            }
            // The name is everything after the last '/'. For example ".../r/tone.mp3" gives
            // "tone.mp3", and ".../b.mp3?x=1" keeps "b.mp3?x=1". A URL ending in '/' gives an
            // empty name.
            File file = new File(dir, params[0].substring(params[0].lastIndexOf('/') + 1));
            // An existing file with that name counts as already downloaded: a download is written
            // to a ".part" file first and takes the name only once it is complete.
            File part = new File(dir, file.getName() + ".part");
            if (file.exists()) {
                // already downloaded
                publishProgress("100");
                return "1";
            } else {
                URL url;
                url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                // getContentLength returns -1 when the server gives no length; then no percentage
                // is reported.
                int lenghtOfFile = conn.getContentLength();
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(part)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0) {
                            // total is a long, so total * 100 does not overflow on large files.
                            // For example, 512000 bytes read of 1024000 reports 50.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                // If the rename fails, the .part file stays behind and the result is "0". The next
                // attempt downloads again, and FileOutputStream overwrites that part file.
                if (!part.renameTo(file)) {
                    return "0";
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate. Every published value is a whole-number
     * string, so parseInt does not throw here.
     */
    protected void reportProgress(String... progress) {
        listener.onProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }
}
