/*
 * Imports enumeration parameter types by resolving their XML type under the Enumeration name for
 * MOST or BAP, and falls back to the enumeration default type when the lookup fails. The base
 * import creates the property through getXMLType and getTypeId, both overridden here.
 * createBusinessObject then sets the base type string from the BasisDataType reference. For BAP
 * the type ID is that reference rather than the element's own TypeRef attribute.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class ParameterTypeEnumerationImport extends ParameterTypeImport
{
    public ParameterTypeEnumerationImport()
    {
        super();
    }

    public Object createBusinessObject(ImportContext importContext)
    {
        // The base call assigns xmlType, which is read below, so it has to come first.
        Object propertyObj = super.createBusinessObject(importContext);
        if (propertyObj instanceof ParameterEnumerationProperty)
        {
            ParameterEnumerationProperty property = (ParameterEnumerationProperty) propertyObj;

            String baseTypeRef = getBaseTypeRef();
            AbstractParameterType type = xmlType.asParameterType();

            // If BasisDataType is missing, holds no known base type element, or that element has
            // no TypeRef, no base type string is set here.
            if (baseTypeRef != null)
            {
                if (isMOST())
                {
                    String baseType = XmlParameterTypeMOST.baseTypeForTypeID(type.getName(), baseTypeRef);
                    property.setBaseTypeString(baseType);
                }
                else
                {
                    String baseType = XmlParameterTypeBAP.baseTypeForTypeID(type.getName(), baseTypeRef);
                    property.setBaseTypeString(baseType);
                }
            }

            return property;
        }
        else
        {
            // Any other property kind is recorded as an error, and a fresh, unconfigured
            // enumeration property is returned instead.
            addModelViolation(importContext, new XMLModelViolation(
                    "Parameter.EnumerationProperty", ModelViolation.Severity.Error, (ElementWithPosition) getDocumentNode()));
        }

        return new ParameterEnumerationProperty();
    }

    /**
     * MOST takes the TypeRef attribute of this element. BAP uses the TypeRef of the first known
     * base type element under BasisDataType, which is null when there is none.
     */
    @Override
    protected String getTypeId()
    {
        if (isMOST())
        {
            return super.getTypeId();
        }
        else
        {
            return getBaseTypeRef();
        }
    }

    /**
     * A failed lookup is recorded as a warning with the document element attached, and the
     * protocol's enumeration default is used rather than null.
     */
    @Override
    protected XmlParameterType getXMLType(ImportContext importContext)
    {
        XmlParameterType xmlType = null;
        try
        {
            if (isMOST())
            {
                xmlType = XmlParameterTypeMOST.forTypeID("Enumeration", getBaseTypeName(), getTypeId());
            }
            else
            {
                xmlType = XmlParameterTypeBAP.forTypeID("Enumeration", getBaseTypeName(), getTypeId());
            }
        }
        catch (ModelViolation mv)
        {
            final XMLModelViolation modelViolation = new XMLModelViolation(mv);
            modelViolation.setSeverity(ModelViolation.Severity.Warning);
            addModelViolation(importContext, modelViolation);
            modelViolation.setElement((ElementWithPosition) getDocumentNode());
            if (isMOST())
            {
                xmlType = getDefaultXmlParameterTypeMOST();
            }
            else
            {
                xmlType = getDefaultXmlParameterTypeBAP();
            }
        }
        return xmlType;
    }

    /**
     * If the enumeration type cannot be found by name, this throws IllegalStateException, which
     * aborts the import instead of becoming a model violation.
     */
    @Override
    protected XmlParameterType getDefaultXmlParameterTypeMOST()
    {
        try
        {
            return XmlParameterTypeMOST.forName("Enumeration");
        }
        catch (ModelViolation e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same as the MOST default, but for the BAP enumeration type.
     */
    @Override
    protected XmlParameterType getDefaultXmlParameterTypeBAP()
    {
        try
        {
            return XmlParameterTypeBAP.forName("Enumeration");
        }
        catch (ModelViolation e)
        {
            throw new IllegalStateException(e);
        }
    }
}
