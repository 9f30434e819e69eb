/*
 * Describes the JFloatTextField class to the JavaBeans Introspector: two bound properties ("text"
 * and "value"), two methods (getValue and setValue with a Float), and no event sets of its own.
 * The superclass's BeanInfo is also supplied so that inherited features are merged in. Each
 * descriptor builder first looks up the exact signature with getMethod and, if that fails, falls
 * back to findMethod, which matches by name and parameter count only. Failures are printed and
 * never thrown, so a builder can return null and the arrays that hold its result can contain null
 * entries.
 */
package de.tellevo.swing.text;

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

public class JFloatTextFieldBeanInfo extends SimpleBeanInfo {

	/**
	 * Scans every public method of aClass, inherited ones included, and returns the first whose
	 * name and parameter count match. getMethods has no fixed order, so with two overloads of the
	 * same arity the one picked is not fixed. Returns null when nothing matches or when getMethods
	 * itself throws.
	 */
	public static Method findMethod(Class<?> aClass, String methodName, int parameterCount) {
		Method[] methods = (Method[]) null;

		try {
			methods = aClass.getMethods();
		}
		catch (Throwable e) {
			return null;
		}

		Method ret = null;

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int paraLength = method.getParameterTypes().length;
			String mName = method.getName();
			if ((paraLength == parameterCount) && (mName.equals(methodName))) {
				ret = method;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the superclass's BeanInfo as additional info, so the Introspector adds the inherited
	 * properties and methods to the few declared here. Returns null if the superclass cannot be
	 * reached or introspected.
	 */
	public java.beans.BeanInfo[] getAdditionalBeanInfo() {
		Class<?> superClass = null;
		BeanInfo superBeanInfo = null;
		BeanInfo[] ret = (BeanInfo[]) null;

		try {
			// getBeanDescriptor is called again here and builds a new descriptor each time; a null
			// descriptor lands in the catch.
			superClass = getBeanDescriptor().getBeanClass().getSuperclass();
		}
		catch (Throwable e) {
			return null;
		}

		try {
			superBeanInfo = Introspector.getBeanInfo(superClass);
		}
		catch (IntrospectionException ie) {
			ie.printStackTrace();
		}

		if (superBeanInfo != null) {
			ret = new BeanInfo[1];
			ret[0] = superBeanInfo;
			return ret;
		}

		return null;
	}

	/**
	 * Static, so the descriptor builders below can use it without an instance; every lookup in
	 * this class targets JFloatTextField.
	 */
	public static Class<?> getBeanClass() {
		return JFloatTextField.class;
	}

	public static String getBeanClassName() {
		return "de.tellevo.swing.JFloatTextField";
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor aDescriptor = null;
		try {
			aDescriptor = new BeanDescriptor(JFloatTextField.class);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return aDescriptor;
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		try {

			// An empty array, not null, says that this BeanInfo declares no event sets, rather
			// than asking the Introspector to find them by reflection.
			EventSetDescriptor[] aDescriptorList = {};

			return aDescriptorList;
		}
		catch (Throwable e) {
			e.printStackTrace();

			return null;
		}

	}

	public MethodDescriptor[] getMethodDescriptors() {
		try {
			// Both entries come from builders that catch their own errors, so an entry can be null
			// instead of this catch being reached.
			MethodDescriptor[] aDescriptorList = {getValueMethodDescriptor(), setValue_javalangFloatMethodDescriptor()};

			return aDescriptorList;
		}
		catch (Throwable e) {
			e.printStackTrace();

			return null;
		}
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Same as for the methods: a property builder that fails puts null into the array
			// rather than triggering this catch.
			PropertyDescriptor[] aDescriptorList = {textPropertyDescriptor(), valuePropertyDescriptor()};

			return aDescriptorList;
		}
		catch (Throwable e) {
			e.printStackTrace();

			return null;
		}
	}

	public MethodDescriptor getValueMethodDescriptor() {
		MethodDescriptor aDescriptor = null;
		try {
			Method aMethod = (Method) null;
			try {
				Class<?>[] aParameterTypes = {};
				aMethod = getBeanClass().getMethod("getValue", aParameterTypes);
			}
			catch (Throwable e) {
				e.printStackTrace();
				// Fallback by name and zero parameters; it yields null if there is no such method,
				// which the steps below pass on.
				aMethod = findMethod(getBeanClass(), "getValue", 0);
			}

			try {
				ParameterDescriptor[] aParameterDescriptors = {};

				aDescriptor = new MethodDescriptor(aMethod, aParameterDescriptors);
			}
			catch (Throwable e) {
				e.printStackTrace();
				// If no method was found, this fallback fails too, and the outer catch leaves the
				// result null.
				aDescriptor = new MethodDescriptor(aMethod);
			}

		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return aDescriptor;
	}

	public MethodDescriptor setValue_javalangFloatMethodDescriptor() {
		MethodDescriptor aDescriptor = null;
		try {
			Method aMethod = (Method) null;
			try {
				// Looks for the Float wrapper signature; a setValue taking a primitive float would
				// only be found through the name-and-count fallback.
				Class<?>[] aParameterTypes = {Float.class};
				aMethod = getBeanClass().getMethod("setValue", aParameterTypes);
			}
			catch (Throwable e) {
				e.printStackTrace();
				aMethod = findMethod(getBeanClass(), "setValue", 1);
			}

			try {
				// Gives the single parameter the internal name "arg1" and the display name
				// "newValue" shown to tools.
				ParameterDescriptor aParameterDescriptor_1 = new ParameterDescriptor();
				aParameterDescriptor_1.setName("arg1");
				aParameterDescriptor_1.setDisplayName("newValue");
				ParameterDescriptor[] aParameterDescriptors = {aParameterDescriptor_1};

				aDescriptor = new MethodDescriptor(aMethod, aParameterDescriptors);
			}
			catch (Throwable e) {
				e.printStackTrace();
				aDescriptor = new MethodDescriptor(aMethod);
			}

		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return aDescriptor;
	}

	public PropertyDescriptor textPropertyDescriptor() {
		PropertyDescriptor aDescriptor = null;
		try {
			try {
				Method aGetMethod = (Method) null;
				Method aSetMethod = (Method) null;

				try {
					Class<?>[] aGetMethodParameterTypes = {};
					aGetMethod = getBeanClass().getMethod("getText", aGetMethodParameterTypes);
				}
				catch (Throwable e) {
					e.printStackTrace();
					aGetMethod = findMethod(getBeanClass(), "getText", 0);
				}

				try {
					Class<?>[] aSetMethodParameterTypes = {String.class};
					aSetMethod = getBeanClass().getMethod("setText", aSetMethodParameterTypes);
				}
				catch (Throwable e) {
					e.printStackTrace();
					aSetMethod = findMethod(getBeanClass(), "setText", 1);
				}

				// Getter and setter are passed explicitly, so the Introspector's naming-convention
				// search is not needed on this path.
				aDescriptor = new PropertyDescriptor("text", aGetMethod, aSetMethod);
			}
			catch (Throwable e) {
				e.printStackTrace();
				// Fallback that derives the accessors from the bean class by naming convention; if
				// it throws, the outer catch skips the settings below and returns null.
				aDescriptor = new PropertyDescriptor("text", getBeanClass());
			}

			// Marks the property as firing PropertyChangeEvents, as the field does on each edit.
			aDescriptor.setBound(true);
			aDescriptor.setShortDescription("The text of this component");
			// Stores a "preferred" attribute on the descriptor for tools that read it.
			aDescriptor.setValue("preferred", Boolean.TRUE);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return aDescriptor;
	}

	/**
	 * Builds the "value" property the same way as "text", pairing getValue with setValue(Float),
	 * but without a short description or the preferred attribute.
	 */
	public PropertyDescriptor valuePropertyDescriptor() {
		PropertyDescriptor aDescriptor = null;
		try {
			try {
				Method aGetMethod = (Method) null;
				Method aSetMethod = (Method) null;

				try {
					Class<?>[] aGetMethodParameterTypes = {};
					aGetMethod = getBeanClass().getMethod("getValue", aGetMethodParameterTypes);
				}
				catch (Throwable e) {
					e.printStackTrace();
					aGetMethod = findMethod(getBeanClass(), "getValue", 0);
				}

				try {
					Class<?>[] aSetMethodParameterTypes = {Float.class};
					aSetMethod = getBeanClass().getMethod("setValue", aSetMethodParameterTypes);
				}
				catch (Throwable e) {
					e.printStackTrace();
					aSetMethod = findMethod(getBeanClass(), "setValue", 1);
				}

				aDescriptor = new PropertyDescriptor("value", aGetMethod, aSetMethod);
			}
			catch (Throwable e) {
				e.printStackTrace();
				aDescriptor = new PropertyDescriptor("value", getBeanClass());
			}

			// Marks "value" as bound, meaning listeners may expect PropertyChangeEvents for it.
			aDescriptor.setBound(true);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return aDescriptor;
	}

}
