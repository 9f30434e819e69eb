/*
 * Builds the array-typed parameter property from an array type element, for MOST or BAP models.
 * getXMLType resolves the XML type metadata and falls back to a fixed Array type with a warning
 * when the lookup fails. createBusinessObject takes the property from the superclass and reads the
 * inherited xmlType field for its base type. It then attaches a new sub-parameter that is also
 * registered in the import context's business object collection. The name and size come straight
 * from the TArrayName child and the NMax attribute.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import java.util.Collection;

import org.jdom.Element;

/**
 * Represents an import of parameter of array parameter type.
 * 
 */
public class ParameterTypeArrayImport extends ParameterTypeCollectionImport {

  /**
   * Get the xml metadata describing the parameters.
   * 
   * @param importContext can be used to collect {@link XMLModelViolation}s
   * @return the xml type representation of this parameter
   */
  @Override
  protected XmlParameterType getXMLType(ImportContext importContext) {
    XmlParameterType xmlType = null;
    try {
      if (isMOST()) {
        xmlType = XmlParameterTypeMOST.forTypeID("Array", getBaseTypeName(), getTypeId());
      } else {
        xmlType = XmlParameterTypeBAP.forTypeID("Array", getBaseTypeName(), getTypeId());
      }
    } catch (ModelViolation mv) {
      XMLModelViolation modelViolation = new XMLModelViolation(mv);
      // A failed type lookup is downgraded to a warning because the import continues with the
      // default type chosen below.
      modelViolation.setSeverity(ModelViolation.Severity.Warning);
      addModelViolation(importContext, modelViolation);
      modelViolation.setElement((ElementWithPosition) getDocumentNode());
      if (isMOST()) {
        xmlType = getDefaultXmlParameterTypeMOST();
      } else {
        xmlType = getDefaultXmlParameterTypeBAP();
      }
    }
    return xmlType;
  }

  /**
   * {@inheritDoc}
   * 
   * @return ParameterArrayProperty
   */
  @Override
  public Object createBusinessObject(ImportContext importContext) {
    // inherited from ParameterTypeCollectionImport
    Object propertyObj = super.createBusinessObject(importContext);

    if (propertyObj instanceof ParameterArrayProperty) {
      ParameterArrayProperty property = (ParameterArrayProperty) propertyObj;
      // Reads the inherited xmlType field rather than calling getXMLType again; with the default
      // type from getDefaultXmlParameterTypeMOST or getDefaultXmlParameterTypeBAP this yields
      // "Array".
      String baseType = xmlType.getBaseType();
      if (baseType != null) {
        property.setBaseTypeString(baseType);
      } else {
        // Using XML string representation of type instead.
        property.setBaseTypeString("Array");
      }
      try {
        // The sub-parameter is added to the context's business object collection before
        // resetSubParameter runs, so it stays there even if that call throws; the violation is
        // then recorded and the property is still returned.
        property.resetSubParameter(createUniqueSubparameter(importContext.getBusinessobjects()));
      } catch (ModelViolation mv) {
        XMLModelViolation modelViolation = new XMLModelViolation(mv);
        modelViolation.setElement((ElementWithPosition) getDocumentNode());
        addModelViolation(importContext, modelViolation);
      }
      property.setName(getUnqualifiedName());
      // NMax is passed on as the raw attribute string, which may be null when the attribute is
      // absent.
      property.setSize(getSize());
      return property;
    }
    // Reached when the superclass produced some other kind of object: an Error is recorded and a
    // bare property with base type "Array" is returned, with no sub-parameter, name or size.
    addModelViolation(importContext, new XMLModelViolation("Parameter.TypeArray", ModelViolation.Severity.Error, (ElementWithPosition) getDocumentNode()));
    ParameterArrayProperty property = new ParameterArrayProperty();
    property.setBaseTypeString("Array");
    return property;
  }

  AbstractParameter createUniqueSubparameter(Collection<Object> businessobjects) throws ModelViolation {
    AbstractParameter subParameter;
    if (isMOST()) {
      subParameter = new MOSTParameter();
    } else {
      subParameter = new BAPParameter();
    }
    businessobjects.add(subParameter);
    return subParameter;
  }

  protected String getSize() {
    return getAttributeValue("NMax");
  }

  /**
   * Return the name of the array type.
   * 
   * @return the text of the TArrayName element, or an empty string if there is none.
   */
  @Override
  public String getUnqualifiedName() {
    Element nameNode = getDocumentNode().getChild("TArrayName");
    if (nameNode != null) {
      return nameNode.getText();
    }
    // An element without a TArrayName child yields an empty name rather than null.
    return "";
  }

  @Override
  protected XmlParameterType getDefaultXmlParameterTypeMOST() {
    XmlParameterType result = null;
    try {
      result = XmlParameterTypeMOST.forName("Array");
      // The base type is forced to "Array" so that createBusinessObject finds a non-null base type
      // after a failed lookup; a ModelViolation for this built-in name is treated as an impossible
      // state and rethrown unchecked.
      result.setBaseType("Array");
      return result;
    } catch (ModelViolation e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected XmlParameterType getDefaultXmlParameterTypeBAP() {
    XmlParameterType result = null;
    try {
      result = XmlParameterTypeBAP.forName("Array");
      result.setBaseType("Array");
      return result;
    } catch (ModelViolation e) {
      throw new IllegalStateException(e);
    }
  }
}
