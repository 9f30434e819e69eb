package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

/**
 * Exports a <code>FunctionClassification</code> of the type SequenceProperty.
 * 
 */
class SequencePropertyFunctionClassificationExport extends
		FunctionClassificationExport {

	/**
	 * Returns unchanged the parameter <code>root</code>
	 */
	protected Element createTailXml(Element root, ExportContext context) {
		// Overrides the base method so that no position description is added.
		return root;
	}

}
