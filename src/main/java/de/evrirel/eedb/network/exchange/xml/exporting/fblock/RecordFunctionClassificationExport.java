package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.PosDescriptionRecordExport;

import org.jdom.Element;

/**
 * Exports a <code>FunctionClassification</code> of the type Record.
 * 
 */
public class RecordFunctionClassificationExport extends
		FunctionClassificationExport {

	/**
	 * Adds the attribute <code>"NElements"</code> to the <code>paramCollectionNode</code>
	 * with the value of the number of elements of this function classification.
	 */
	protected Element createLocalXml(ExportContext context) {
		Element paramCollectionNode = super.createLocalXml(context);
		
		// The count comes from the position description export, for example 3 elements gives
		// NElements="3".
		int nElements = PosDescriptionRecordExport.getNElements(getFunction());
		paramCollectionNode.setAttribute("NElements", String.valueOf(nElements));
		
		return paramCollectionNode;
	}

}
