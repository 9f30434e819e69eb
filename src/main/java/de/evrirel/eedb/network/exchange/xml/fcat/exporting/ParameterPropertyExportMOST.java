/*
 * Builds the XML type description for a MOST or BAP parameter property: the local element is named
 * after getXmlParamType(), and the tail step appends a type node under the given root. isMOST()
 * selects whether the type, and an optional base subtype, are resolved through the MOST or the BAP
 * lookup. When a subtype is found, its reference is written inside a BasisDataType wrapper instead
 * of on the type node. Subclasses call this tail step first and then add their own attributes to
 * the node it returns.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterPropertyExport;
import de.evrirel.eedb.network.util.DevelopmentError;

import org.jdom.Element;

public class ParameterPropertyExportMOST extends ParameterPropertyExport {
	@Override
	protected Element createLocalXml(ExportContext context) {
		return new Element(getXmlParamType());
	}

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		try {
			XmlParameterType subType = null;
			XmlParameterType type;
			if(isMOST()) {
				type = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType());
				// A subtype is looked up only when the property type has base types and a base
				// type string is set; otherwise subType stays null and the type node carries the
				// reference itself.
				if(getProperty().getType().getBaseTypes() != null && getBaseTypeString() != null) {
					subType = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType(), getBaseTypeString());
				}
			} else {
				type = XmlParameterTypeBAP.forBAPParameterType(getProperty().getType());
				if(getProperty().getType().getBaseTypes() != null && getBaseTypeString() != null) {
					subType = XmlParameterTypeBAP.forBAPParameterType(getProperty().getType(), getBaseTypeString());
				}
			}

			// The type node is created under root and returned in both branches, so subclasses add
			// their attributes to it even when the reference sits on the nested subtype node.
			Element typeNode = addChildNode(root, type.getTypeTag());
			if(subType != null) {
				Element subtypeNode = addChildNode(addChildNode(typeNode, "BasisDataType"), subType.getTypeTag()); //$NON-NLS-1$
				subtypeNode.setAttribute("TypeRef", subType.getTypeID());
			} else {
				typeNode.setAttribute("TypeRef", type.getTypeID());
				// Record name and description are written only for record properties without a
				// base subtype, and a null or empty text produces no child element.
				if (getProperty() instanceof ParameterRecordProperty) {
					ParameterRecordProperty parameterRecordProperty = (ParameterRecordProperty)getProperty();
					Element recordNameElement = new Element("TRecordName"); //$NON-NLS-1$
					String  recordName = parameterRecordProperty.getRecordName();
					if(recordName != null && recordName.length() != 0) {
						recordNameElement.setText(recordName);
						typeNode.addContent(recordNameElement);
					}
					Element recordDescriptionElement = new Element("TRecordDesc"); //$NON-NLS-1$
					String recordDescription = parameterRecordProperty.getRecordDescription();
					if(recordDescription != null && recordDescription.length() != 0 ) {
						recordDescriptionElement.setText(recordDescription);
						typeNode.addContent(recordDescriptionElement);
					}
				}
			}
			return typeNode;
		} catch (Exception e) {
			// Any exception from the lookups or node building, checked or unchecked, is rethrown
			// as DevelopmentError, so callers see no checked exception.
			throw new DevelopmentError(e);
		}
	}
}
