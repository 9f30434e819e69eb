/*
 * Kinds of display metadata for attribute references, each with the Java type its value is parsed
 * into. Values come from the AttributeRef resource bundle, which is loaded when the enum
 * initializes. Keys take the form ParentSimpleName.attributeName.PROPERTY, e.g.
 * Device.Size.COLSIZE.
 */
package de.tellevo.attributeRefs;

import java.util.ResourceBundle;

public enum Property
{

  NAME         (String .class),
  TOOLTIP      (String .class),
  COLSIZE      (Integer.class),
  HEX          (Boolean.class);

  public static final ResourceBundle RESOURCE =
      ResourceBundle.getBundle("AttributeRef");

  private final Class<?> type;

  private Property(final Class<?> type)
  {
    this.type = type;
  }

  public Class<?> getType()
  {
    return type;
  }

  public static Object getProperty(final Property p,

      final AbstractAttributeRef ref)
  {
    final String s = p.getResource(ref);
    // A missing Integer entry gives null and a non-numeric one throws NumberFormatException. A
    // missing Boolean entry gives false, because parseBoolean treats null as false.
    if (p.getType() == Integer.class)
      return s == null ? null : Integer.parseInt(s);
    else if (p.getType() == Boolean.class)
      return Boolean.parseBoolean(s);
    else
      return s;
  }

  private String getResource(final AbstractAttributeRef ref)
  {
    final String key = getKey(ref);
    if (RESOURCE.containsKey(key))
      return RESOURCE.getString(getKey(ref));
    else
      return null;
  }

  private String getKey(final AbstractAttributeRef ref)
  {
    return ref.getParent().getSimpleName() + "." +
        ref.getName() + "." + name();
  }

}
