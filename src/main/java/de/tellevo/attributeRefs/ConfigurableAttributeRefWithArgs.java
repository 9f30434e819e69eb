/*
 * Variant of ConfigurableAttributeRef that holds an array of leading arguments, set through
 * setArgs, and puts them before the caller's own arguments on every get and set. It always reports
 * itself as a relation reference with a default column width of 220.
 */
package de.tellevo.attributeRefs;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;

public class ConfigurableAttributeRefWithArgs<T, U extends InheritableValue<T>>
extends ConfigurableAttributeRef<T, U>
{

  /**
   * Starts empty. setArgs stores the passed array itself, and that array is used by every later
   * call until it is replaced.
   */
  Object[] args = new Object[0];

  protected ConfigurableAttributeRefWithArgs(
      final Class<?> parent,
      final String name,
      final Class<T> type,
      final Class<U> inheritableValueType, final Class<?>[] types)
  {
    super(parent, name, type, inheritableValueType, types);
  }

  public static <V, W extends InheritableValue<V>> ConfigurableAttributeRefWithArgs<V, W> create(
      final Class<?> parent,
      final String name,
      final Class<V> baseType,
      final Class<W> inheritedValueType, final Class<?>... types)
  {
    return new ConfigurableAttributeRefWithArgs<V, W>(parent, name, baseType,
        inheritedValueType, types);
  }

  public Object[] getArgs()
  {
    return args;
  }

  public void setArgs(final Object... args)
  {
    this.args = args;
  }

  @Override
  public InheritedValue<T> get(final Object obj, final Configuration cfg,
      final Object... args)
  {
    // The stored arguments come first, so the final call is getter(cfg, stored..., args...). set
    // builds its arguments the same way, with the value last.
    return super.get(obj, cfg, AttributeRefHelper.append(this.args, args));
  }

  @Override
  public void set(final Object obj, final InheritableValue<T> value,
      final Configuration cfg, final Object... args)
      throws LocalizedException
  {
    super.set(obj, value, cfg, AttributeRefHelper.append(this.args, args));
  }

  @Override
  protected int getDefaultColumnSize()
  {
    return 220;
  }

  @Override
  public boolean isRelationRef()
  {
    return true;
  }

}
