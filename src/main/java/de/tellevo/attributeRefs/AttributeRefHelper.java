/*
 * Reflection helpers shared by the attribute reference classes. They find an accessor by name and
 * signature up the class hierarchy, build argument arrays with extra leading or trailing values,
 * and invoke a method while wrapping checked reflection exceptions in RuntimeException.
 */
package de.tellevo.attributeRefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

//@formatter:off
final public class AttributeRefHelper
{

  private AttributeRefHelper()
  {
  }

  /**
   * Joins simple class names with commas and no spaces, e.g. [String, Integer] gives
   * "String,Integer".
   */
  public static String commaSeparated(final Collection<Class<?>> col)
  {
    final StringBuilder buf = new StringBuilder();
    boolean first = true;
    for (final Class<?> cl : col)
    {
      if (first)
        first = false;
      else
        buf.append(',');
      buf.append(cl.getSimpleName());
    }
    return buf.toString();
  }

  public static Method findMethod(final Class<?> parent, final String name,
      final Class<?> returnType, final List<Class<?>> args)
  {
    // Walks from parent up through its superclasses and returns the first declared method that
    // matches on all of these: the name ignoring case, a return type assignable to returnType, and
    // parameters that each accept the class at the same index in args. Returns null if no method
    // matches. Interfaces are not searched. Void.TYPE as returnType matches only void methods.
    for (Class<?> p = parent; p != null; p = p.getSuperclass())
      nextmethod: for (final Method m : p.getDeclaredMethods())
        if (m.getName().equalsIgnoreCase(name)
            && returnType.isAssignableFrom(m.getReturnType())
            && args.size() == m.getParameterTypes().length)
        {
          for (int i = 0; i < args.size(); ++i)
            if (!m.getParameterTypes()[i].isAssignableFrom(args.get(i)))
              continue nextmethod;
          return m;
        }
    return null;
  }

  public static <T> T[] append(final T[] ts, final T... args)
  {
    // Arrays.copyOf keeps the runtime component type of ts, so each element of args must fit that
    // type.
    final T[] res = Arrays.copyOf(ts, ts.length + args.length);
    for (int i = 0; i < args.length; ++i)
      res[ts.length + i] = args[i];
    return res;
  }

  public static <T> T[] prepend(final T t, final T[] ts)
  {
    // Wraps t in a one-element Object array, grows it to 1 + ts.length and copies ts in after t,
    // e.g. prepend(cfg, [a, b]) gives [cfg, a, b]. The result's runtime type is Object[].
    final T[] res = Arrays.copyOf(
        (T[]) Collections.singleton(t).toArray(),
        1 + ts.length);
    System.arraycopy(ts, 0, res, 1, ts.length);
    return res;
  }

  public static Object invoke(final Method m, final Object obj, final Object... args)
  {
    try
    {
      // An exception thrown by the invoked method arrives inside InvocationTargetException and is
      // wrapped once more here.
      return m.invoke(obj, args);
    }
    catch (final IllegalArgumentException e)
    {
      throw new RuntimeException(e);
    }
    catch (final IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (final InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
  }

}
