/*
 * Reference to an attribute whose value depends on a Configuration, read as an InheritedValue and
 * written as an InheritableValue. The constructor resolves two accessors by reflection:
 * get<name>(Configuration, extra types...) returning InheritedValue, and a void
 * set<name>(Configuration, extra types..., value type). If either is absent, construction fails
 * with IllegalArgumentException. get and set call these accessors with the configuration placed
 * before the caller's extra arguments, and copyValue uses both to move a value between objects and
 * configurations.
 */
package de.tellevo.attributeRefs;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurableAttributeRef<T, U extends InheritableValue<T>>
extends AbstractAttributeRef
{

  protected final Method getter;
  protected final Method setter;
  protected final Class<T> type;
  protected final Class<U> inheritableValueType;

  protected ConfigurableAttributeRef(
      final Class<?> parent,
      final String name,
      final Class<T> type,
      final Class<U> inheritableValueType, Class<?>... types)
  {
    super(parent, name);
    this.type = type;
    this.inheritableValueType = inheritableValueType;
    // The getter's parameters are Configuration followed by the extra key types. The setter takes
    // the same list with the value type added at the end, e.g. types [Port] gives getter
    // (Configuration, Port) and setter (Configuration, Port, U).
    final List<Class<?>> getterArgs = new ArrayList<Class<?>>(
        1 + types.length);
    getterArgs.add(Configuration.class);
    getterArgs.addAll(Arrays.asList(types));
    final Class<?> getterResult = InheritedValue.class;
    final List<Class<?>> setterArgs = new ArrayList<Class<?>>(2 + types.length);
    setterArgs.add(Configuration.class);
    setterArgs.addAll(Arrays.asList(types));
    setterArgs.add(inheritableValueType);
    getter = AttributeRefHelper.findMethod(parent, "get" + name, getterResult,
        getterArgs);
    if (getter == null)
      throw new IllegalArgumentException(String.format(
          "Cannot find getter for %s.%s(%s) : %s",
          parent.getSimpleName(), name,
          AttributeRefHelper.commaSeparated(getterArgs),
          getterResult.getSimpleName()));
    setter = AttributeRefHelper.findMethod(parent, "set" + name, Void.TYPE,
        setterArgs);
    if (setter == null)
      throw new IllegalArgumentException(String.format(
          "Cannot find setter for %s.%s(%s) : void",
          parent.getSimpleName(), name,
          AttributeRefHelper.commaSeparated(setterArgs)));
  }

  public static <V, W extends InheritableValue<V>> ConfigurableAttributeRef<V, W> create(
      final Class<?> parent,
      final String name,
      final Class<V> baseType,
      final Class<W> inheritedValueType, final Class<?>... types)
  {
    return new ConfigurableAttributeRef<V, W>(parent, name, baseType,
        inheritedValueType, types);
  }

  public InheritedValue<T> get(final Object obj, final Configuration cfg,
      final Object... args)
  {
    // Passes cfg first and then args, so args must match the extra types given at construction.
    return (InheritedValue<T>) AttributeRefHelper.invoke(getter, obj, AttributeRefHelper.prepend(cfg, args));
  }

  public void set(final Object obj, final InheritableValue<T> value,
      final Configuration cfg, final Object... args)
      throws LocalizedException
  {
    try
    {
      // Arguments go in the order cfg, args, value, which is the setter signature resolved in the
      // constructor.
      setter.invoke(obj,
          AttributeRefHelper.append(AttributeRefHelper.prepend(cfg, args), value));
    }
    catch (final IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (final InvocationTargetException e)
    {
      // Unwraps the target exception, so a LocalizedException or RuntimeException thrown by the
      // setter reaches the caller unchanged. Any other cause is wrapped.
      if (e.getCause() instanceof LocalizedException)
        throw (LocalizedException) e.getCause();
      else if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      else
        throw new RuntimeException(e);
    }
  }

  public Class<T> getType()
  {
    return type;
  }

  @Override
  public boolean isRelationRef()
  {
    // The attribute counts as a relation when its value type is DBObject or a subtype. That also
    // makes its default column width 220.
    return DBObject.class.isAssignableFrom(getType());
  }

  @Override
  protected int getDefaultColumnSize()
  {
    return isRelationRef() ? 220 : super.getDefaultColumnSize();
  }

  public void copyValue(final Object src, final Configuration srcCfg,
      final Object trg, final Configuration trgCfg, final boolean ignoreInherit)
  {
    // Reads with no extra arguments, so this suits only attributes whose accessors take the
    // configuration alone.
    final InheritedValue<T> val = get(src, srcCfg);
    // Nothing is copied when the source has no value or no value type is known.
    if (val != null && val.getValue() != null && inheritableValueType != null)
      try
      {
        // Builds a new value through the value type's no-argument constructor and copies the
        // inherit flag across unless ignoreInherit is set. Any failure, including a
        // LocalizedException from the setter, is printed and not rethrown.
        final InheritableValue<T> inhVal = inheritableValueType.newInstance();
        inhVal.setValue(val.getValue());
        if (!ignoreInherit && val.isInherited())
          inhVal.setInherit();
        set(trg, inhVal, trgCfg);
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
  }

  public final Class<U> getInheritableValueType()
  {
    return inheritableValueType;
  }

}
