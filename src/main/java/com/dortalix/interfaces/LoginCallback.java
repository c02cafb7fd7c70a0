/*
 * Start and result callbacks for login, returning strings including a user id and account status.
 */
package com.dortalix.interfaces;

public interface LoginCallback {
    void onStart();
    void onResult(String s, String status, String msg, String uid, String accountStatus);
}
