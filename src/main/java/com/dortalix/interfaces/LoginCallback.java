/*
 * Start and result callbacks for login, returning strings including a user id and user name.
 */
package com.dortalix.interfaces;

public interface LoginCallback {
    void onStart();
    void onResult(String result, String status, String msg, String uid, String name);
}
