/*
 * Stand-in for firebase-common's com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar,
 * under the package the app's LibraryVersionComponent uses: the process-wide set of library
 * versions registered outside the component runtime.
 */
package com.google.firebase.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
  private static volatile GlobalLibraryVersionRegistrar instance;

  private final Set<LibraryVersion> infos = new HashSet<>();

  GlobalLibraryVersionRegistrar() {
  }

  public static GlobalLibraryVersionRegistrar getInstance() {
    GlobalLibraryVersionRegistrar localInstance = instance;
    if (localInstance == null) {
      synchronized (GlobalLibraryVersionRegistrar.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new GlobalLibraryVersionRegistrar();
        }
      }
    }
    return localInstance;
  }

  public Set<LibraryVersion> getRegisteredVersions() {
    synchronized (infos) {
      return Collections.unmodifiableSet(new HashSet<>(infos));
    }
  }
}
