/*
 * Overrides the inherited tail step so that it returns the given node unchanged and adds nothing
 * after it.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import org.jdom.Element;

class ContainerFunctionClassificationExport extends FunctionClassificationExport {

	protected Element createTailXml( Element paramCollectionNode, ExportContext context ) {
		return paramCollectionNode;
	}
}
