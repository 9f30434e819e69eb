package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Export of a bit field parameter: the base type (BAP) goes into the BasisDataType child, the
 * length into the Length attribute, and each bit position becomes a TBoolField.
 */
public class ParameterBitFieldPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected String getBaseTypeString() {
		// Takes the base type from the bit field property itself, so the BasisDataType child names
		// the bit field's own base type.
		return getBitFieldProperty().getBaseTypeString();
	}

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element typeNode = super.createTailXml(root, context);
		// Length is written only when set.
		if (getBitFieldProperty().getLength() != null) {
			typeNode.setAttribute("Length", getBitFieldProperty().getLength().toString()); //$NON-NLS-1$
		}
		// Reuses the boolean layout, so a bit field's TBoolField children have the same form as a
		// boolean's.
		ParameterBooleanPropertyExport.addBoolFields(typeNode, getBitFieldProperty());
		return typeNode;
	}

	protected ParameterBitFieldProperty getBitFieldProperty() {
		return (ParameterBitFieldProperty) getProperty();
	}
}
