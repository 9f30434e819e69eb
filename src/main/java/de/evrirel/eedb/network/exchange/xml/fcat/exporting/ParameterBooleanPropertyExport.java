package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Export of a boolean parameter: the type node carries the TypeRef of the base type (for MOST,
 * e.g. "type_unsigned_byte" for an unsigned byte boolean) and holds one TBoolField per bit
 * position, ordered by position.
 */
public class ParameterBooleanPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element typeNode = super.createTailXml(root, context);
		// MOST booleans tell their base type by the TypeRef of the type node itself.
		if (isMOST() && getBooleanProperty().getBaseTypeString() != null) {
			XmlParameterType baseType = XmlParameterTypeMOST.forMOSTParameterType(getProperty().getType(),
					getBooleanProperty().getBaseTypeString());
			// An unknown base type string leaves TypeRef off instead of failing the export.
			if (baseType != null) {
				typeNode.setAttribute("TypeRef", baseType.getTypeID()); //$NON-NLS-1$
			}
		}
		// Fields are added to the same node that the superclass returned.
		addBoolFields(typeNode, getBooleanProperty());
		return typeNode;
	}

	/**
	 * Writes one TBoolField per bit position: BitPos is the position, e.g. "3" or "0..3", and the
	 * descriptions of the true and false state follow as children.
	 */
	static void addBoolFields(Element typeNode, ParameterBooleanProperty property) {
		for (ParameterPropertyCase propertyCase : property.getCasesOrderByIndicator()) {
			// Every case of a boolean must be a BitFieldPosition; any other kind of case throws
			// ClassCastException here.
			BitFieldPosition position = (BitFieldPosition) propertyCase;
			Element boolFieldNode = new Element("TBoolField"); //$NON-NLS-1$
			boolFieldNode.setAttribute("BitPos", position.getPosition().toString()); //$NON-NLS-1$
			Element trueNode = new Element("BitTrueDesc"); //$NON-NLS-1$
			trueNode.setText(position.getTrueDescription());
			boolFieldNode.addContent(trueNode);
			Element falseNode = new Element("BitFalseDesc"); //$NON-NLS-1$
			falseNode.setText(position.getFalseDescription());
			boolFieldNode.addContent(falseNode);
			// Appending in loop order keeps the TBoolField nodes in indicator order.
			typeNode.addContent(boolFieldNode);
		}
	}

	protected ParameterBooleanProperty getBooleanProperty() {
		return (ParameterBooleanProperty) getProperty();
	}
}
