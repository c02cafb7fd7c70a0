/*
 * Reports a download's start, its progress in percent and its result ("1" when the file was saved).
 */
package com.dortalix.interfaces;

public interface DownloadCallback {
    void onResult(String result);
    void onStart();
    void onProgress(int percent);
}
