package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runtime Firebase component system container.
 *
 * Gets initialized with a set of {@link Component} that define Firebase components and can provide
 * instances of them by their interface class.
 */
public class ComponentRuntime extends AbstractComponentContainer {

  private final Map<Component<?>, Lazy<?>> componentsByKey;
  private final Map<Class<?>, Lazy<?>> componentsByInterface;
  private final Map<Class<?>, Lazy<Set<?>>> setProvidersByInterface;

  private static final Provider<Set<Object>> emptySetProvider = Collections::emptySet;

  private final EventBus eventBus;

  public ComponentRuntime(
      Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
    componentsByKey = new HashMap<>();
    componentsByInterface = new HashMap<>();
    setProvidersByInterface = new HashMap<>();

    eventBus = new EventBus(defaultExecutor);
    List<Component<?>> allComponents = new ArrayList<>();
    // The bus itself is registered as a value component under EventBus, Subscriber and Publisher,
    // so other components can depend on it. initializeEagerComponents drains this same instance.
    allComponents.add(Component.of(eventBus, EventBus.class, Subscriber.class, Publisher.class));
    for (ComponentRegistrar registrar : registrars) {
      allComponents.addAll(registrar.getComponents());
    }
    Collections.addAll(allComponents, additionalComponents);

    // Cycles are checked over the full list, including the bus component, before any provider is
    // built.
    CycleDetector.detect(allComponents);
    for (Component<?> component : allComponents) {
      // Each factory gets a RestrictedComponentContainer bound to its own component rather than
      // the runtime itself.
      componentsByKey.put(component, new Lazy<>(
          () -> component.getFactory().create(new RestrictedComponentContainer(component, this))));
    }
    indexDirectComponents();
    indexSetComponents();
  }

  private void indexDirectComponents() {
    for (Map.Entry<Component<?>, Lazy<?>> entry : componentsByKey.entrySet()) {
      Component<?> component = entry.getKey();
      if (component.isValue()) {
        Lazy<?> componentProvider = entry.getValue();
        for (Class<?> anInterface : component.getProvidedInterfaces()) {
          // If two value components provide the same interface, the later put wins. HashMap
          // iteration order decides which is later.
          componentsByInterface.put(anInterface, componentProvider);
        }
      }
    }
    // This must run after componentsByInterface is filled. Only value components count, so a
    // required dependency met only by set components throws here.
    checkDependencies();
  }

  /**
   * Groups the set components by the interfaces they provide and creates one provider per
   * interface that collects all of their instances into an unmodifiable set.
   */
  private void indexSetComponents() {
    Map<Class<?>, Set<Lazy<?>>> set = new HashMap<>();
    for (Map.Entry<Component<?>, Lazy<?>> entry : componentsByKey.entrySet()) {
      Component<?> component = entry.getKey();
      if (!component.isValue()) {
        Lazy<?> componentProvider = entry.getValue();
        for (Class<?> anInterface : component.getProvidedInterfaces()) {
          if (!set.containsKey(anInterface)) {
            set.put(anInterface, new HashSet<Lazy<?>>());
          }
          set.get(anInterface).add(componentProvider);
        }
      }
    }
    for (Map.Entry<Class<?>, Set<Lazy<?>>> entry : set.entrySet()) {
      Set<Lazy<?>> providers = entry.getValue();
      // There is one Lazy per interface. Its set is built on first get, and building it pulls
      // every member's instance.
      setProvidersByInterface.put(entry.getKey(), new Lazy<>(() -> {
        Set<Object> values = new HashSet<>();
        for (Lazy<?> provider : providers) {
          values.add(provider.get());
        }
        return Collections.unmodifiableSet(values);
      }));
    }
  }

  /**
   * Resolves dependencies and throws if some are unsatisfied. The map of component keys to
   * Lazy&lt;?&gt; must already be populated when calling this.
   */
  private void checkDependencies() {
    for (Component<?> component : componentsByKey.keySet()) {
      for (Dependency dependency : component.getDependencies()) {
        // Optional dependencies are never checked.
        if (dependency.isRequired() && !componentsByInterface.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(
              String.format("Unsatisfied dependency for component %s: %s", component,
                  dependency.getInterface()));
        }
      }
    }
  }

  /**
   * Initializes all components marked as eager.
   */
  public void initializeEagerComponents(boolean defaultAppCreated) {
    for (Map.Entry<Component<?>, Lazy<?>> entry : componentsByKey.entrySet()) {
      Component<?> component = entry.getKey();
      Lazy<?> lazy = entry.getValue();
      // A component is built if it is always eager, or if it is eager in the default app and the
      // default app was created.
      if (component.isAlwaysEager()
          || (component.isEagerInDefaultApp() && defaultAppCreated)) {
        lazy.get();
      }
    }
    // Events published while eager components were being built were queued. Draining after the
    // loop lets subscribers registered during that build receive them.
    eventBus.drainPendingEvents();
  }

  /**
   * @inheritDoc
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> Provider<T> getProvider(Class<T> anInterface) {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // Returns null, not an empty provider, when no value component provides the interface.
    return (Provider<T>) componentsByInterface.get(anInterface);
  }

  /**
   * @inheritDoc
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> Provider<Set<T>> setOfProvider(Class<T> anInterface) {
    Lazy<Set<?>> provider = setProvidersByInterface.get(anInterface);
    if (provider != null) {
      return (Lazy) provider;
    }
    // An interface with no set components gets one shared provider of an empty set, never null.
    return (Provider<Set<T>>) (Provider) emptySetProvider;
  }
}
