package de.evrirel.eedb.network.exchange.xml.exporting.param;

/**
 * This is the default exporter subclass for functions without an array or record classification property.
 * 
 */
class PosDescriptionDefaultExport extends PosDescriptionExport {

	/**
	 * <FunctionClassUsage>
	 *   <FunctionClassDesc>$FunctionClassification</FunctionClassDesc>
	 *
	 *   @see PosDescriptionExport#addFunctionClassDesc
	 */
	public void addFunctionClassDesc() {
		// Default exporters emit the function's own classification name; no PosDescription is
		// written.
		addTextedChildNode(getElement(), "FunctionClassDesc", getXmlFunctionClassification()
				.getName());
	}

	/**
	 * <FunctionClassUsage>
	 *   </FunctionClassUsage>
	 *
	 *   @see PosDescriptionExport#addPosDecription
	 */
	public void addPosDecription() {
	}
}
