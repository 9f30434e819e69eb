package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.util.DevelopmentError;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Domain object representing the type of a property. The possible values are
 * the usual data types like int, float, etc. Additionally types like
 * enumeration, bitfield, etc, are supported. <br>
 * All data types except MOST_RECORD are "simple" types. Objects of
 * MostSimpleParameterType must be stateless, so that they can be constant
 * values that may be used in many contexts.
 * 
 * @see ParameterProperty
 */
public abstract class AbstractParameterType implements Serializable {
  public static final String TUBYTE        = "UnsignedByte";
  public static final String TSBYTE        = "SignedByte";
  public static final String TUWORD        = "UnsignedWord";
  public static final String TSWORD        = "SignedWord";
  public static final String TULONG        = "UnsignedLong";
  public static final String TSLONG        = "SignedLong";
  public static final String TULONGLONG    = "UnsignedLongLong";
  public static final String TSLONGLONG    = "SignedLongLong";
  public static final String FLOAT         = "Float";
  public static final String DOUBLE        = "Double";

  private String              name;
  /**
   * Transient, so after deserialization this is null until setPropertyClass is called again, and
   * newParameterProperty then fails.
   */
  private transient Class     propertyClass;

  public String getName() { return name; }

  // "Boolean" is the "old" boolean type!
  public String getDisplayString() {
    // Names are mapped for display: "Boolean" shows as "Boolean (legacy)", "BooleanSimple" shows
    // as "Boolean", and any other name is shown unchanged.
    return "Boolean".equals(name) ? "Boolean (legacy)" : "BooleanSimple".equals(name) ? "Boolean" : name; 
  }
  
  String getExtendedName() { return getName(); } 

  protected Class getPropertyClass() { return propertyClass; }
  
  /**
   * Builds the property reflectively, so the property class must have a public constructor taking
   * one AbstractParameterType. Any reflection failure, including an unset property class, is
   * rethrown as DevelopmentError.
   */
  public ParameterProperty newParameterProperty() {
    Class[] parameter = { AbstractParameterType.class };
    Object[] args = { this };
    try {
      Constructor constructor = getPropertyClass().getConstructor(parameter);
      return (ParameterProperty) constructor.newInstance(args);
    } catch (Exception ex) {
      throw new DevelopmentError(ex);
    }
  }
  
  protected void setName(String name) { this.name = name; }
  
  protected void setPropertyClass(Class pPropertyClass) { propertyClass = pPropertyClass; }  

  public String toString() {
    String classname = this.getClass().getName();
    // Keeps the simple class name. For example, "a.b.Foo" with name "Float" gives "Foo(Float)".
    classname = classname.substring(classname.lastIndexOf('.') + 1);
    
    return classname + "(" + getName() + ")";
  }

  /**
   * Only relevant for multiple-times-defined types, i.e. UINT8Bit etc.
   * 
   * @return Array of types this type is equivalent to.
   */
  protected abstract String[] getMultipleTypes();
  
  /**
   * Only relevant for multiple-times-defined types.
   * 
   * @return Array of types this type is equivalent to. The first element is the default base type.
   */
  public abstract String[] getBaseTypes();

  /**
   * @return true if this type describes a MOST type like UInt8_MOST
   */
  public abstract boolean isMOST();
  
  /**
   * Only relevant for multiple-times-defined types.
   * 
   * @return The default base type, or null if it is not a multiple-times-defined
   * type.
   */
  public String getDefaultBaseType() {
    // Precondition: when isMultipleType is true, getBaseTypes must return an array with at least
    // one element, or this throws.
    return isMultipleType() ? getBaseTypes()[0] : null; 
  }

  /**
   * True only when this type's name appears among getMultipleTypes. A null array means the type is
   * not multiple-defined.
   */
  protected boolean isMultipleType() {
    if (getMultipleTypes() == null) { return false; }
    for (int i = 0; i < getMultipleTypes().length; i++) {
      if (getMultipleTypes()[i].equals(getName())) { return true; }
    }
    return false;
  }
}
