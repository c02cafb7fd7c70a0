package com.google.firebase.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * A stateless shared factory, so one instance serves every container.
 */
final class SingletonVersionFactory implements ComponentFactory {

    private static final SingletonVersionFactory INSTANCE = new SingletonVersionFactory();

    private SingletonVersionFactory() {
    }

    public static ComponentFactory getInstance() {
      return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
      // Each call builds a new LibraryVersionComponent from this container's LibraryVersion set.
      return new LibraryVersionComponent(container.setOf(LibraryVersion.class),
              GlobalLibraryVersionRegistrar.getInstance());
    }
}
