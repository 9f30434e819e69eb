/*
 * Exports a parameter's property as an XML type description. createLocalXml makes an element whose
 * name comes from the parent export. createTailXml then appends a type node under the given root,
 * looked up through the MOST or BAP type mapping as isMOST decides. If a subclass supplies a base
 * type string and the property's type has base types, TypeRef goes on a nested BasisDataType node.
 * Otherwise the type node carries TypeRef and, for record properties, the record name and
 * description. The parent export must implement ParameterPropertyParentExport.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.util.DevelopmentError;

import org.jdom.Element;

public class ParameterPropertyExport extends Export
{
	
	@Override
	protected Element createLocalXml(final ExportContext context)
	{
		return new Element(getXmlParamType());
	}

	/**
	 * Returns null here, which keeps createTailXml off the subtype branch; an override returning a
	 * string enables that branch whenever the property's type has base types.
	 */
	protected String getBaseTypeString()
	{
		return null;
	}
	
	@Override
	protected Element createTailXml(final Element root, final ExportContext context)
	{
		try
		{
			XmlParameterType subType = null;
			final XmlParameterType type;
			
			if (isMOST())
			{
				type = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType());
				if ((getProperty().getType().getBaseTypes() != null) && (getBaseTypeString() != null))
				{
					subType = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType(),
						getBaseTypeString());
				}
			}
			else
			{
				type = XmlParameterTypeBAP.forBAPParameterType(getProperty().getType());
				if ((getProperty().getType().getBaseTypes() != null) && (getBaseTypeString() != null))
				{
					subType = XmlParameterTypeBAP.forBAPParameterType(getProperty().getType(),
						getBaseTypeString());
				}
			}
			
			final Element typeNode = addChildNode(root, type.getTypeTag());
			// With a subtype, TypeRef goes only on the nested node, and the record name and
			// description are never written.
			if (subType != null)
			{
				final Element subtypeNode = addChildNode(addChildNode(typeNode, "BasisDataType"), subType.getTypeTag());
				subtypeNode.setAttribute("TypeRef", subType.getTypeID());
			}
			else
			{
				typeNode.setAttribute("TypeRef", type.getTypeID());
				
				if (getProperty() instanceof ParameterRecordProperty)
				{
					final ParameterRecordProperty parameterRecordProperty = (ParameterRecordProperty) getProperty();
					
					final Element recordNameElement = new Element("TRecordName");
					final String recordName = parameterRecordProperty.getRecordName();
					// A null or empty record name leaves the TRecordName element out of the tree;
					// the description below follows the same rule.
					if ((recordName != null) && (recordName.length() != 0))
					{
						recordNameElement.setText(recordName);
						typeNode.addContent(recordNameElement);
					}
					
					final Element recordDescriptionElement = new Element("TRecordDesc");
					final String recordDescription = parameterRecordProperty.getRecordDescription();
					if ((recordDescription != null) && (recordDescription.length() != 0))
					{
						recordDescriptionElement.setText(recordDescription);
						typeNode.addContent(recordDescriptionElement);
					}
				}
			}
			
			return typeNode;
		}
		catch (final Exception e)
		{
			// Any exception from the type lookup or node building, including a failed cast in
			// getParameter or getProperty, surfaces as a DevelopmentError.
			throw new DevelopmentError(e);
		}
	}
	
	@Override
	protected AbstractExport newChildExport(final Element parentXmlElement, final Object childElement)
	{
		return null;
	}
	
	protected AbstractFunctionClassification getFunctionClassification()
	{
		return getFunction().getFunctionClassification();
	}
	
	/**
	 * The exported element must be an AbstractParameter, or this cast throws.
	 */
	protected AbstractParameter getParameter()
	{
		return (AbstractParameter) getElement();
	}
	
	protected ParameterProperty getProperty()
	{
		return getParameter().getProperty();
	}
	
	protected ParameterPropertyParentExport getPropertyParent()
	{
		return (ParameterPropertyParentExport) getParent();
	}
	
	protected String getXmlParamType()
	{
		return getPropertyParent().getXmlParamTypeAsParent();
	}

}
