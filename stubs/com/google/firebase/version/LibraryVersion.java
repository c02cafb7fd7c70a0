/*
 * Stand-in for firebase-common's com.google.firebase.platforminfo.LibraryVersion (package-private
 * there), under the package the app's LibraryVersionComponent uses: one library name with its
 * version.
 */
package com.google.firebase.version;

public class LibraryVersion {
  private final String libraryName;
  private final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }
}
