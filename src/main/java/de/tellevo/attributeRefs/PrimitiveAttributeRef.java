/*
 * Read-write attribute reference. The superclass resolves the getter, and this class also resolves
 * a void set<name> whose parameters are the extra types followed by the value type. Construction
 * fails with IllegalArgumentException if no setter matches.
 */
package de.tellevo.attributeRefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrimitiveAttributeRef<T> extends PrimitiveGetterAttributeRef<T>
{

  private Method setter = null;

  protected PrimitiveAttributeRef(final Class<?> parent, final String name,
      final Class<?> type,
      final Class<?>... types)
  {
    super(parent, name, type, types);
    final List<Class<?>> setterArgs = new ArrayList<Class<?>>(1 + types.length);
    setterArgs.addAll(Arrays.asList(types));
    setterArgs.add(type);
    setter = AttributeRefHelper.findMethod(parent, "set" + name, Void.TYPE,
        setterArgs);
    if (setter == null)
      throw new IllegalArgumentException(String.format(
          "Cannot find setter for %s.%s(%s) : void",
          parent.getSimpleName(), name,
          AttributeRefHelper.commaSeparated(setterArgs)));
  }

  public static <U> PrimitiveAttributeRef<U> create(final Class<?> parent, final String name,
      final Class<?> type, final Class<?>... args)
  {
    return new PrimitiveAttributeRef<U>(parent, name, type, args);
  }

  public void set(final Object obj, final T value, final Object... args)
  {
    // The value goes last, after the caller's extra arguments, e.g. set(obj, 5, key) calls
    // setter(key, 5). Any error surfaces as the RuntimeException from AttributeRefHelper.invoke.
    AttributeRefHelper.invoke(setter, obj, AttributeRefHelper.append(args, value));
  }

}
