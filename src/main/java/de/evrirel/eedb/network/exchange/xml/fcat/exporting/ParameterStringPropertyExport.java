/*
 * Exports a string parameter property by adding a MaxSize attribute to the type node built by the
 * parent class.
 */
package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.IParameterStringProperty;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

public class ParameterStringPropertyExport extends
		ParameterPropertyExportMOST {

	/**
	 * Marker written as MaxSize when the property has no length, so every exported string type
	 * carries the attribute.
	 */
	private static final String NULL = "#NULL#";

	@Override
	protected Element createTailXml(Element root, ExportContext context) {
		Element stringNode = super.createTailXml(root, context);

		// A length of 32, for example, gives MaxSize="32".
		if(getStringProperty().getLength() != null) {
			stringNode.setAttribute("MaxSize", getStringProperty().getLength().toString()); //$NON-NLS-1$
		} else {
			stringNode.setAttribute("MaxSize", NULL); //$NON-NLS-1$
		}
		return stringNode;
	}

	protected IParameterStringProperty getStringProperty() {
		return (IParameterStringProperty)getProperty();
	}

}
