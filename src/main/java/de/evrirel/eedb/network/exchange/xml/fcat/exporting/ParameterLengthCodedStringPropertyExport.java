package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Export of a length coded string parameter, always writing MaxSize on the type node.
 */
public class ParameterLengthCodedStringPropertyExport extends ParameterPropertyExportMOST {

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element stringNode = super.createTailXml(root, context);
		// Without a length the MaxSize attribute holds the null marker.
		if (getLCStringProperty().getLength() != null) {
			stringNode.setAttribute("MaxSize", getLCStringProperty().getLength().toString()); //$NON-NLS-1$
		} else {
			// NULL_STRING keeps the attribute present; leaving it out would drop MaxSize from the
			// node entirely.
			stringNode.setAttribute("MaxSize", NULL_STRING); //$NON-NLS-1$
		}
		return stringNode;
	}

	protected ParameterLCStringProperty getLCStringProperty() {
		return (ParameterLCStringProperty) getProperty();
	}
}
