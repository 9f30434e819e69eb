/*
 * Base for a named reference to one attribute of a class, keyed by the owning class and the
 * attribute name. Display name, tooltip, column width and hex flag are read through Property from
 * a resource bundle, and each has a fallback when no entry exists. Subclasses override
 * isRelationRef and getDefaultColumnSize to change the width fallback.
 */
package de.tellevo.attributeRefs;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.Element;

public class AbstractAttributeRef
{
  protected final Class<?> parent;
  protected final String name;

  protected AbstractAttributeRef(final Class<?> parent, final String name)
  {
    this.parent = parent;
    this.name = name;
  }

  public Class<?> getParent()
  {
    return parent;
  }

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    final String res = (String) Property.getProperty(Property.NAME, this);
    return res == null ? getName() : res;
  }

  public String getTooltip()
  {
    return (String) Property.getProperty(Property.TOOLTIP, this);
  }

  public int getColumnSize()
  {
    // With no COLSIZE entry the width comes from getDefaultColumnSize, which here is 220 for hex
    // attributes and 80 otherwise.
    final Integer i = (Integer) Property.getProperty(Property.COLSIZE, this);
    return i == null ? getDefaultColumnSize() : i;
  }

  public boolean isHex()
  {
    final Boolean b = (Boolean) Property.getProperty(Property.HEX, this);
    return b != null && b;
  }

  public boolean isConfigAssignmentRef()
  {
    // Compares identity with the two SELECTED_REF constants, so an equal but distinct instance
    // does not count.
    return this == ConfigurableVersionPart.SELECTED_REF || this == Element.SELECTED_REF;
  }

  public boolean isRelationRef()
  {
    return false;
  }

  protected int getDefaultColumnSize()
  {
    return isHex() ? 220 : 80;
  }

}
