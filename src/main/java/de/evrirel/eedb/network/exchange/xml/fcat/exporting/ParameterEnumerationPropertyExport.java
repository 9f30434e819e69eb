package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Export of an enumeration parameter: the base type goes into the BasisDataType child where the
 * protocol knows it, and each case becomes a TEnumValue, ordered by code.
 */
public class ParameterEnumerationPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected String getBaseTypeString() {
		return getEnumerationProperty().getBaseTypeString();
	}

	/**
	 * Each TEnumValue holds the code in hex, e.g. "0x01" or "0x02..0x05", the symbolic name when
	 * there is one, and the description as text.
	 */
	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element typeNode = super.createTailXml(root, context);
		for (ParameterPropertyCase propertyCase : getEnumerationProperty().getCasesOrderByIndicator()) {
			// Every case must be a ParameterEnumerationCase, or this cast throws.
			ParameterEnumerationCase enumerationCase = (ParameterEnumerationCase) propertyCase;
			Element valueNode = new Element("TEnumValue"); //$NON-NLS-1$
			// Code is always written, even when the name and description are missing.
			valueNode.setAttribute("Code", enumerationCase.getIndicator().toHexString()); //$NON-NLS-1$
			if (enumerationCase.getSymbolicName() != null) {
				valueNode.setAttribute("SymbolicName", enumerationCase.getSymbolicName()); //$NON-NLS-1$
			}
			// A case without a description becomes an empty TEnumValue element.
			if (enumerationCase.getDescription() != null) {
				valueNode.setText(enumerationCase.getDescription());
			}
			// Appending in loop order keeps the values in indicator order.
			typeNode.addContent(valueNode);
		}
		return typeNode;
	}

	protected ParameterEnumerationProperty getEnumerationProperty() {
		return (ParameterEnumerationProperty) getProperty();
	}
}
