/*
 * Read-only attribute reference that resolves a get<name> accessor, or failing that is<name>, with
 * the given parameter types and a return type assignable to type. It then calls that accessor
 * reflectively, either for one object or across a collection to test for a shared value.
 */
package de.tellevo.attributeRefs;

import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PrimitiveGetterAttributeRef<T>
    extends AbstractAttributeRef {

  protected Method getter = null;

  protected PrimitiveGetterAttributeRef(final Class<?> parent, final String name,
      final Class<?> type,
      final Class<?>... types)
  {
    super(parent, name);
    // A fixed-size list view of types, used only for lookup and the error message.
    final List<Class<?>> getterArgs = Arrays.asList(types);

    // get is tried before is, so is<name> is used only when no matching get<name> exists.
    getter = AttributeRefHelper.findMethod(parent, "get" + name, type, getterArgs);
    if (getter == null)
      getter = AttributeRefHelper.findMethod(parent, "is" + name, type, getterArgs);
    if (getter == null)
      throw new IllegalArgumentException(String.format("Cannot find getter for %s.%s(%s) : %s",
          parent.getSimpleName(), name, AttributeRefHelper.commaSeparated(getterArgs), type.getSimpleName()));
  }

  public static <U> PrimitiveGetterAttributeRef<U> create(final Class<?> parent, final String name,
      final Class<?> type, final Class<?>... args)
  {
    return new PrimitiveGetterAttributeRef<U>(parent, name, type, args);
  }

  public T get(final Object obj, final Object... args)
  {
    // The cast is unchecked, so a wrong T fails only where the result is used.
    return (T) AttributeRefHelper.invoke(getter, obj, args);
  }

  public boolean haveCommonValue(final Collection<?> col, final Configuration cfg,
      final Object... args)
  {
    boolean isFirst = true;
    Object val = null;
    for (final Object o : col) {
      // Reads each element with cfg as the only argument. Returns false at the first value that
      // differs from the first element's value, compared with Equal.areObjectsEqual. An empty or
      // single-element collection gives true.
      final Object nextval = get(o, cfg);
      if (isFirst) {
        val = nextval;
        isFirst = false;
      } else if (!Equal.areObjectsEqual(val, nextval)) {
        return false;
      }
    }
    return true;
  }

}
