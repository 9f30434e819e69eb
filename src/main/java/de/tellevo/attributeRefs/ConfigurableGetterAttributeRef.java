/*
 * Read-only attribute reference whose getter takes exactly one Configuration parameter. The
 * constructor fixes that parameter type and passes the rest to PrimitiveGetterAttributeRef, which
 * fails if no matching get or is method exists.
 */
package de.tellevo.attributeRefs;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class ConfigurableGetterAttributeRef<T> extends PrimitiveGetterAttributeRef<T>
{

  protected ConfigurableGetterAttributeRef(final Class<?> parent, final String name,
      final Class<?> type)
  {
    super(parent, name, type, Configuration.class);
  }

  public static <U> ConfigurableGetterAttributeRef<U> create(final Class<?> parent,
      final String name, final Class<?> type)
  {
    return new ConfigurableGetterAttributeRef<U>(parent, name, type);
  }

}
