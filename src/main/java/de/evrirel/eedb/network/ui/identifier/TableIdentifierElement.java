/*
 * Holds one table row: an element plus the bus and configuration it was found under. The
 * protocol-id methods forward to the element cast to ApplicationProtocolable, so the element must
 * implement that interface or a ClassCastException is thrown. getType and the protocol-id methods
 * require a non-null element. Bus and configuration stay null for rows built in the MOST editor.
 */
package de.evrirel.eedb.network.ui.identifier;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TableIdentifierElement implements ApplicationProtocolable {
  
  private Element element;
  
  private Bus bus;
  
  private Configuration config;
  
  public Element getElement() {
    return element;
  }

  public void setElement(Element element) {
    this.element = element;
  }

  public Bus getBus() {
    return bus;
  }

  public void setBus(Bus bus) {
    this.bus = bus;
  }

  public Configuration getConfiguration() {
    return config;
  }

  /**
   * Despite its name, this sets the configuration that getConfiguration returns.
   */
  public void setCategory(Configuration config) {
    this.config = config;
  }

  public Class getType() {
    // Returns the element's runtime class, which the table turns into a localized type name.
    return element.getClass();
  }

  @Override
  public Integer getProtocolId() {
    return ((ApplicationProtocolable)element).getProtocolId();
  }

  @Override
  public String getProtocolIdAsHexString() {
    return ((ApplicationProtocolable)element).getProtocolIdAsHexString();
  }

  @Override
  public void setProtocolId(Integer id) {
    ((ApplicationProtocolable)element).setProtocolId(id);    
  }

  @Override
  public void setProtocolIdAsHexString(String id) throws NumberFormatException {
    ((ApplicationProtocolable)element).setProtocolIdAsHexString(id);    
  }

}
