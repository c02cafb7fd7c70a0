/*
 * Reports messages, cancellation and numeric error codes from a download.
 */
package com.dortalix.interfaces;

public interface DownloadCallback {
    void onMessage(String message);
    void onCancel();
    void onErrorCode(int code);
}
