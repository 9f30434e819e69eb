/*
 * Base import for parameter types. It resolves an XmlParameterType from the element's TypeRef
 * attribute and its BasisDataType child, creates the matching ParameterProperty, and later hands
 * that property to a parameter found through a named lookup. createBusinessObject must run before
 * any code reads xmlType, because that field is only assigned there; subclasses rely on this by
 * calling super first. Subclasses change the lookup by overriding getXMLType, getTypeId and the
 * two default-type methods.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertied;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import org.jdom.Element;

public class ParameterTypeImport extends Import
{
	/**
	 * Candidate child names under BasisDataType for MOST, checked in this order; the first one
	 * present supplies both the base type name and its TypeRef.
	 */
	private static final String[] BASETYPES_MOST = new String[]
	{
		"TVoid",
		"TUByte",
		"TSByte",
		"TUWord",
		"TSWord",
		"TULong",
		"TSLong",
		"TULongLong",
		"TSLongLong"
	};

/**
 * BAP candidates, checked in order. Unlike the MOST list, it includes the nibble and string types
 * and omits the long long types.
 */
private static final String[] BASETYPES_BAP = new String[]
{
	"TVoid",
	"TUByte",
	"TSByte",
	"TUWord",
	"TSWord",
	"TULong",
	"TSLong",
	"TUNibble",
	"TSNibble",
	"TString",
	"TString_6Bytes",
	"TString_8Bytes",

};






	/**
	 * Set by createBusinessObject and read afterwards by subclasses; it is null until then.
	 */
	protected XmlParameterType xmlType;

	public ParameterTypeImport()
	{
		super();
	}

	/**
	 * Acts only when the object found for "..:.." is ParameterPropertied and the one found for "."
	 * is not null; that property is then passed to the parameter's resetProperty.
	 */
	public void appendToParent(ImportContext pImportContext)
	{
		Object namedBusinessObject = getNamedBusinessObject("..:..");
		if (namedBusinessObject instanceof ParameterPropertied)
		{
			ParameterPropertied parameter = (ParameterPropertied) namedBusinessObject;

			ParameterProperty property = (ParameterProperty) getNamedBusinessObject(".");

			if(property != null)
			{
				parameter.resetProperty(property);
				if (property instanceof ParameterBitFieldProperty)
				{
					final ParameterBitFieldProperty parameterBitFieldProperty = (ParameterBitFieldProperty) property;
					try
					{
						// A missing Length attribute makes Integer.valueOf throw
						// NumberFormatException, just as a non-numeric one does, so both leave the
						// length unchanged; Length="8" sets 8.
						Integer length = Integer.valueOf(getAttributeValue("Length"));
						parameterBitFieldProperty.setLength(length);
					}
					catch (NumberFormatException ex)
					{
						// ignore
					}
				}
			}
		}
	}

	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		return XmlParameterTypeMOST.getDefault();
	}

	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		return XmlParameterTypeBAP.getDefault();
	}

	/**
	 * A failed lookup is recorded as a violation without changing its severity, and the protocol's
	 * default type is used instead of null.
	 */
	protected XmlParameterType getXMLType(ImportContext importContext)
	{
		XmlParameterType currentXMLType = null;
		try
		{
			if (isMOST())
			{
				currentXMLType = XmlParameterTypeMOST.forTypeID(getBaseTypeName(), getTypeId());
			}
			else
			{
				currentXMLType = XmlParameterTypeBAP.forTypeID(getBaseTypeName(), getTypeId());
			}
		}
		catch (final ModelViolation mv)
		{
			final XMLModelViolation modelViolation = new XMLModelViolation(mv);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			if (isMOST())
			{
				currentXMLType = getDefaultXmlParameterTypeMOST();
			}
			else
			{
				currentXMLType = getDefaultXmlParameterTypeBAP();
			}
		}
		return currentXMLType;
	}

	public Object createBusinessObject(ImportContext importContext)
	{
		this.xmlType = getXMLType(importContext);

		AbstractParameterType type = xmlType.asParameterType();

		String baseTypeRef = getBaseTypeRef();

		// The concrete property class comes from the resolved type, and subclasses test that class
		// with instanceof.
		final ParameterProperty property = type.newParameterProperty();

		// The base type string is resolved from the type's name together with the TypeRef found
		// under BasisDataType.
		if(baseTypeRef != null)
		{
			if(!isMOST())
			{
				String baseType = XmlParameterTypeBAP.baseTypeForTypeID(type.getName(), baseTypeRef);
				property.setBaseTypeString(baseType);
			}
			else
			{
				String baseType = XmlParameterTypeMOST.baseTypeForTypeID(type.getName(), baseTypeRef);
				property.setBaseTypeString(baseType);
			}
		}

		return property;
	}

	/**
	 * Returns the TypeRef attribute of the first candidate element present. It returns null if
	 * BasisDataType is missing, if no candidate is present, or if that first element has no
	 * TypeRef; later candidates are not checked once one is found.
	 */
	protected String getBaseTypeRef()
	{
		final Element basisDataType = getDocumentNode().getChild("BasisDataType");
		if(basisDataType != null)
		{
      		final String[] dataTypeNames =  (isMOST()) ? BASETYPES_MOST : BASETYPES_BAP;
			for(String dataTypeName : dataTypeNames)
			{
				Element subType = basisDataType.getChild(dataTypeName);
				if(subType != null)
				{
					return subType.getAttributeValue("TypeRef");
				}
			}
		}
		return null;
	}

	protected String getTypeId()
	{
		return getAttributeValue("TypeRef");
	}

	/**
	 * Returns the element name itself, for example TSWord when BasisDataType contains a TSWord
	 * child. A child named only in the other protocol's list, such as TUNibble under MOST, is not
	 * found and yields null.
	 */
	protected String getBaseTypeName()
	{
		final Element basisDataType = getDocumentNode().getChild("BasisDataType");
		if(basisDataType != null)
		{
      		final String[] dataTypeNames =  (isMOST()) ? BASETYPES_MOST : BASETYPES_BAP;
			for(String dataTypeName : dataTypeNames)
			{
				Element baseType = basisDataType.getChild(dataTypeName);
				if(baseType != null)
				{
					return dataTypeName;
				}
			}
		}
		return null;
	}
}
