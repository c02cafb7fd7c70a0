/*
 * Start and result callbacks for an app-details request, all results as strings.
 */
package com.dortalix.interfaces;

public interface AppDetailsListener {
    void onStart();
    void onResult(String success, String appStatus, String message);
}
