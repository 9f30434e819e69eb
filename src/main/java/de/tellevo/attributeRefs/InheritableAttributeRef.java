/*
 * Read-write attribute reference whose value type parameter is an InheritableValue, so get returns
 * that wrapper and set takes it. Accessor lookup is left to PrimitiveAttributeRef, and createIAR
 * is the factory.
 */
package de.tellevo.attributeRefs;

import de.tellevo.inheritable.InheritableValue;

public class InheritableAttributeRef<T, U extends InheritableValue<T>>
    extends PrimitiveAttributeRef<U>
{

  protected InheritableAttributeRef(final Class<?> parent, final String name,
      final Class<?> type,
      final Class<?>... args)
  {
    super(parent, name, type, args);
  }

  public static <V, W extends InheritableValue<V>> InheritableAttributeRef<V, W> createIAR(
      final Class<?> parent, final String name,
      final Class<?> type,
      final Class<?>... args)
  {
    return new InheritableAttributeRef<V, W>(parent, name, type, args);
  }

}
