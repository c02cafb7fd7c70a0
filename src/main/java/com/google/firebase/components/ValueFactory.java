package com.google.firebase.components;

/**
 * ComponentFactory that returns a value / instance that is already resolved.
 */
final class ValueFactory implements ComponentFactory {
  private final Object value;

  private ValueFactory(Object value) {
    this.value = value;
  }

  public static ComponentFactory of(Object value) {
    return new ValueFactory(value);
  }

  /**
   * Ignores the container: every call returns the same instance passed to of, so no dependencies
   * are resolved.
   */
  @Override
  public Object create(ComponentContainer container) {
    return value;
  }
}
