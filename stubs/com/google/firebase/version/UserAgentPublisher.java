/*
 * Stand-in for firebase-common's com.google.firebase.platforminfo.UserAgentPublisher, under the
 * package the app's LibraryVersionComponent uses: publishes the user agent built from the
 * registered library versions.
 */
package com.google.firebase.version;

public interface UserAgentPublisher {
  String getUserAgent();
}
