/*
 * Start and result callbacks for a request that returns only three status strings.
 */
package com.dortalix.interfaces;

public interface StatusListener {
    void onStart();
    void onResult(String result, String status, String message);
}
