/*
 * Describes the hex integer text field to JavaBeans tools and GUI builders. Each property or
 * method descriptor is built by its own builder method: it looks up the accessor by exact
 * signature, and if that fails it looks one up by name and parameter count. Errors at every stage
 * are printed and swallowed, so a builder returns a simpler descriptor or null instead of
 * throwing. The overridden BeanInfo methods gather these builders into arrays and chain the
 * superclass's introspected info, so the Introspector can merge inherited features.
 */
package de.tellevo.swing.text;

import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * All lookups go through the static getBeanClass, so retargeting the bean means changing that
 * method and the class literal in getBeanDescriptor together.
 */
public class JIntegerHexFieldBeanInfo
  extends SimpleBeanInfo
{
  /**
   * Builds the descriptor for allowOnlyDigits(KeyEvent), labelling its single parameter for
   * display, and returns null if every construction attempt fails.
   */
  public MethodDescriptor allowOnlyDigits_javaawteventKeyEventMethodDescriptor() {
    MethodDescriptor descriptor = null;
    try {
      Method method = null;
      try {
        Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = KeyEvent.class;
        method = getBeanClass().getMethod("allowOnlyDigits", parameterTypes);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        // The fallback ignores parameter types, so if allowOnlyDigits is overloaded it may pick a
        // one-argument overload that does not take a KeyEvent.
        method = findMethod(getBeanClass(), "allowOnlyDigits", 1);
      }
      try {
        ParameterDescriptor[] parameterDescriptors = new ParameterDescriptor[1];
        ParameterDescriptor parameterDescriptor0 = new ParameterDescriptor();
        // The programmatic name is a generic placeholder, while the display name is what a builder
        // tool shows to the user.
        parameterDescriptor0.setName("arg1");
        parameterDescriptor0.setDisplayName("keyEvent");
        parameterDescriptors[0] = parameterDescriptor0;
        descriptor = new MethodDescriptor(method, parameterDescriptors);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        // If the parameter-aware constructor fails, the descriptor is rebuilt without parameter
        // metadata; a failure here as well reaches the outer catch and leaves null.
        descriptor = new MethodDescriptor(method);
      }
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the componentOrientation property from its getter and setter, then restricts it to the
   * three ComponentOrientation constants.
   */
  public PropertyDescriptor componentOrientationPropertyDescriptor() {
    PropertyDescriptor descriptor = null;
    try {
      try {
        Method getter = null;
        try {
          Class<?>[] getterParameterTypes = new Class[0];
          getter = getBeanClass().getMethod("getComponentOrientation", getterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          getter = findMethod(getBeanClass(), "getComponentOrientation", 0);
        }

        Method setter = null;
        try {
          Class<?>[] setterParameterTypes = new Class[1];
          setterParameterTypes[0] = ComponentOrientation.class;
          setter = getBeanClass().getMethod("setComponentOrientation", setterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          setter = findMethod(getBeanClass(), "setComponentOrientation", 1);
        }

        // The three-argument constructor throws IntrospectionException when the getter and setter
        // types disagree, which sends control to the name-based fallback below.
        descriptor = new PropertyDescriptor("componentOrientation", getter, setter);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        // This constructor finds the accessors by naming convention, so for "componentOrientation"
        // it expects getComponentOrientation and setComponentOrientation on the bean class.
        descriptor = new PropertyDescriptor("componentOrientation", getBeanClass());
      }

      // The values come in triples of display label, actual value and Java source expression, so a
      // property editor can show "LEFT_TO_RIGHT", assign the constant and generate code
      // referencing it. The nine entries give three choices.
      descriptor.setValue("enumerationValues", new Object[] { "UNKNOWN", ComponentOrientation.UNKNOWN, "java.awt.ComponentOrientation.UNKNOWN", "LEFT_TO_RIGHT", ComponentOrientation.LEFT_TO_RIGHT, "java.awt.ComponentOrientation.LEFT_TO_RIGHT", "RIGHT_TO_LEFT", ComponentOrientation.RIGHT_TO_LEFT, "java.awt.ComponentOrientation.RIGHT_TO_LEFT" });
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the editable property from isEditable and setEditable(boolean). It is marked bound and
   * preferred.
   */
  public PropertyDescriptor editablePropertyDescriptor() {
    PropertyDescriptor descriptor = null;
    try {
      try {
        Method getter = null;
        try {
          Class<?>[] getterParameterTypes = new Class[0];
          getter = getBeanClass().getMethod("isEditable", getterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          getter = findMethod(getBeanClass(), "isEditable", 0);
        }

        Method setter = null;
        try {
          Class<?>[] setterParameterTypes = new Class[1];
          setterParameterTypes[0] = boolean.class;
          setter = getBeanClass().getMethod("setEditable", setterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          setter = findMethod(getBeanClass(), "setEditable", 1);
        }

        descriptor = new PropertyDescriptor("editable", getter, setter);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new PropertyDescriptor("editable", getBeanClass());
      }

      descriptor.setBound(true);
      descriptor.setValue("preferred", Boolean.TRUE);
      // An empty enumeration list means no fixed choices are offered.
      descriptor.setValue("enumerationValues", new Object[0]);
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Returns the first public method, inherited ones included, whose name and parameter count
   * match, or null when none matches or reflection fails. Parameter types are not checked.
   */
  public static Method findMethod(Class<?> aClass, String methodName, int parameterCount) {
    try {
      Method[] methods = aClass.getMethods();
      for (Method method : methods) {
        // The order of getMethods is unspecified, so with overloads of equal arity the one
        // returned is not predictable.
        if (method.getParameterTypes().length == parameterCount)
          if (method.getName().equals(methodName))
          {
            return method; }
      }
      return null;
    }
    catch (Throwable throwable) {
      return null;
    }
  }


  /**
   * Introspects the bean class's direct superclass and returns its BeanInfo as a one-element
   * array, so inherited properties and methods also show up; returns null if that information is
   * unavailable.
   */
  @Override
  public BeanInfo[] getAdditionalBeanInfo() {
    BeanInfo superBeanInfo = null;
    Class<?> superClass;
    try {
      // If the bean descriptor is null or the class has no superclass, the resulting exception is
      // caught here and no additional info is returned.
      superClass = getBeanDescriptor().getBeanClass().getSuperclass();
    }
    catch (Throwable throwable2) {
      return null;
    }

    try {
      // An IntrospectionException is only printed, and superBeanInfo stays null.
      superBeanInfo = Introspector.getBeanInfo(superClass);
    }
    catch (IntrospectionException ie) {
      ie.printStackTrace();
    }

    if (superBeanInfo != null) {
      BeanInfo[] ret = new BeanInfo[1];
      ret[0] = superBeanInfo;
      return ret;
    }
    return null;
  }

  /**
   * Returns the class used for every getMethod and findMethod lookup in this BeanInfo.
   */
  public static Class<?> getBeanClass() {
    return JIntegerHexField.class;
  }

  public static String getBeanClassName() {
    return "de.evrirel.eedb.network.ui.general.subpanels.JIntegerHexField";
  }

  /**
   * A new descriptor is created on every call; getAdditionalBeanInfo depends on it to reach the
   * bean class.
   */
  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor descriptor = null;
    try {
      descriptor = new BeanDescriptor(JIntegerHexField.class);
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * An empty array declares that the bean exposes no event sets of its own.
   */
  @Override
  public EventSetDescriptor[] getEventSetDescriptors() {
    try {
      EventSetDescriptor[] descriptors = new EventSetDescriptor[0];
      return descriptors;
    }
    catch (Throwable exception) {
      exception.printStackTrace();
      return null;
    }
  }


  /**
   * Only the main(String[]) descriptor is published; an entry is null if its builder failed.
   */
  @Override
  public MethodDescriptor[] getMethodDescriptors() {
    try {
      MethodDescriptor[] descriptors = { main_javalangString__MethodDescriptor() };
      return descriptors;
    } catch (Throwable exception) {
      exception.printStackTrace();
      return null;
    }
  }


  /**
   * Builds the descriptors in a fixed order. Because each builder swallows its own errors, an
   * element can be null rather than the whole call failing.
   */
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] descriptors = { componentOrientationPropertyDescriptor(),
          editablePropertyDescriptor(), maxValuePropertyDescriptor(), minValuePropertyDescriptor(),
          numberPropertyDescriptor() };
      return descriptors;
    } catch (Throwable exception) {
      exception.printStackTrace();
      return null;
    }
  }


  /**
   * Builds the descriptor for the static main(String[]) method, trying the exact String[]
   * signature first.
   */
  public MethodDescriptor main_javalangString__MethodDescriptor() {
    MethodDescriptor descriptor = null;
    try {
      Method method = null;
      try {
        Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = String[].class;
        method = getBeanClass().getMethod("main", parameterTypes);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        method = findMethod(getBeanClass(), "main", 1);
      }
      try {
        ParameterDescriptor[] parameterDescriptors = new ParameterDescriptor[1];
        ParameterDescriptor parameterDescriptor0 = new ParameterDescriptor();
        parameterDescriptor0.setName("arg1");
        parameterDescriptor0.setDisplayName("args");
        parameterDescriptors[0] = parameterDescriptor0;
        descriptor = new MethodDescriptor(method, parameterDescriptors);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new MethodDescriptor(method);
      }
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the bound maxValue property, whose setter is looked up as taking Integer.
   */
  public PropertyDescriptor maxValuePropertyDescriptor() {
    PropertyDescriptor descriptor = null;
    try {
      try {
        Method getter = null;
        try {
          Class<?>[] getterParameterTypes = new Class[0];
          getter = getBeanClass().getMethod("getMaxValue", getterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          getter = findMethod(getBeanClass(), "getMaxValue", 0);
        }

        Method setter = null;
        try {
          Class<?>[] setterParameterTypes = new Class[1];
          // The exact lookup needs setMaxValue(Integer); a setter with a primitive int parameter
          // would only be found through the arity-based fallback.
          setterParameterTypes[0] = Integer.class;
          setter = getBeanClass().getMethod("setMaxValue", setterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          setter = findMethod(getBeanClass(), "setMaxValue", 1);
        }

        descriptor = new PropertyDescriptor("maxValue", getter, setter);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new PropertyDescriptor("maxValue", getBeanClass());
      }

      // Marking the property as bound tells tools that changes to maxValue fire property-change
      // events.
      descriptor.setBound(true);
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the bound minValue property the same way, with an Integer setter.
   */
  public PropertyDescriptor minValuePropertyDescriptor() {
    PropertyDescriptor descriptor = null;
    try {
      try {
        Method getter = null;
        try {
          Class<?>[] getterParameterTypes = new Class[0];
          getter = getBeanClass().getMethod("getMinValue", getterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          getter = findMethod(getBeanClass(), "getMinValue", 0);
        }

        Method setter = null;
        try {
          Class<?>[] setterParameterTypes = new Class[1];
          setterParameterTypes[0] = Integer.class;
          setter = getBeanClass().getMethod("setMinValue", setterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          setter = findMethod(getBeanClass(), "setMinValue", 1);
        }

        descriptor = new PropertyDescriptor("minValue", getter, setter);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new PropertyDescriptor("minValue", getBeanClass());
      }

      descriptor.setBound(true);
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the bound number property from getNumber and setNumber(Integer).
   */
  public PropertyDescriptor numberPropertyDescriptor() {
    PropertyDescriptor descriptor = null;
    try {
      try {
        Method getter = null;
        try {
          Class<?>[] getterParameterTypes = new Class[0];
          getter = getBeanClass().getMethod("getNumber", getterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          getter = findMethod(getBeanClass(), "getNumber", 0);
        }

        Method setter = null;
        try {
          Class<?>[] setterParameterTypes = new Class[1];
          setterParameterTypes[0] = Integer.class;
          setter = getBeanClass().getMethod("setNumber", setterParameterTypes);
        }
        catch (Throwable exception) {
          exception.printStackTrace();
          setter = findMethod(getBeanClass(), "setNumber", 1);
        }

        descriptor = new PropertyDescriptor("number", getter, setter);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new PropertyDescriptor("number", getBeanClass());
      }

      descriptor.setBound(true);
      // The preferred flag lets builder tools list this property prominently among the others.
      descriptor.setValue("preferred", Boolean.TRUE);
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }


  /**
   * Builds the descriptor for updateInteger(KeyEvent) with a labelled parameter, returning null if
   * every attempt fails.
   */
  public MethodDescriptor updateInteger_javaawteventKeyEventMethodDescriptor() {
    MethodDescriptor descriptor = null;
    try {
      Method method = null;
      try {
        Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = KeyEvent.class;
        method = getBeanClass().getMethod("updateInteger", parameterTypes);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        method = findMethod(getBeanClass(), "updateInteger", 1);
      }
      try {
        ParameterDescriptor[] parameterDescriptors = new ParameterDescriptor[1];
        ParameterDescriptor parameterDescriptor0 = new ParameterDescriptor();
        parameterDescriptor0.setName("arg1");
        parameterDescriptor0.setDisplayName("keyEvent");
        parameterDescriptors[0] = parameterDescriptor0;
        descriptor = new MethodDescriptor(method, parameterDescriptors);
      }
      catch (Throwable exception) {
        exception.printStackTrace();
        descriptor = new MethodDescriptor(method);
      }
    }
    catch (Throwable exception) {
      exception.printStackTrace();
    }
    return descriptor;
  }
}
