/*
 * Notifies the caller, with no arguments, that an operation has completed.
 */
package com.dortalix.interfaces;

public interface AdCallback {
    void onComplete();
}
