/*
 * Builds a user-agent string of space-separated name/version pairs. The LibraryVersion set given
 * at construction is formatted once, and versions held by GlobalLibraryVersionRegistrar are
 * appended each time getUserAgent is called.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String name;
  private final GlobalLibraryVersionRegistrar versionProvider;

  DefaultUserAgentPublisher(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar registrar) {
    this.name = buildVersionString(versions);
    this.versionProvider = registrar;
  }

  /**
   * Pairs follow the set's iteration order, so {core 1.0, auth 2.1} gives "core/1.0 auth/2.1". An
   * empty set gives an empty string.
   */
  private static String buildVersionString(Set<LibraryVersion> versions) {
    StringBuilder builder = new StringBuilder();
    Iterator<LibraryVersion> iterator = versions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion version = iterator.next();
      builder.append(version.getLibraryName()).append('/').append(version.getVersion());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  /**
   * @return Returns a {@link Component} for the {@link UserAgentPublisher}.
   */
  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(SingletonVersionFactory.getInstance()).build();
  }

  /**
   * @return name and versions of the libraries.
   */
  @Override
  public String getUserAgent() {
    // When the registrar holds no versions, only the fixed part is returned, with no trailing
    // space.
    if(versionProvider.getRegisteredVersions().isEmpty())
      return name;
    else
      return name + ' ' + buildVersionString(versionProvider.getRegisteredVersions());
  }


}
