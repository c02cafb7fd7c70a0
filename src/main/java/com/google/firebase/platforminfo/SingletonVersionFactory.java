/*
 * A shared, stateless factory for the UserAgentPublisher component. It reads the LibraryVersion
 * set from the container passed in, which is the set the component declares as its dependency.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class SingletonVersionFactory implements ComponentFactory {

    private static final SingletonVersionFactory INSTANCE = new SingletonVersionFactory();

    private SingletonVersionFactory() {
    }

    public static ComponentFactory getInstance() {
      return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
      // Each call builds a new DefaultUserAgentPublisher from this container's LibraryVersion set.
      return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
              GlobalLibraryVersionRegistrar.getInstance());
    }
}
