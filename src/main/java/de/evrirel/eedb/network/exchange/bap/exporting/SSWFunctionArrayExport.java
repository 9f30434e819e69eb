package de.evrirel.eedb.network.exchange.bap.exporting;

/** Class used for exporting an array function of a BAP SSW configuration.
 * 
 * 
 */
public class SSWFunctionArrayExport extends SSWFunctionExport {

	/** {@inheritDoc} */
    protected String getType() {
		// This is the name of the type element under Fct.
		return "Array";
    }
}
