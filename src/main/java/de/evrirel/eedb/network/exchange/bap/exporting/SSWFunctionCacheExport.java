package de.evrirel.eedb.network.exchange.bap.exporting;

/** Class used for exporting a cache function of a BAP SSW configuration.
 * 
 * 
 */
public class SSWFunctionCacheExport extends SSWFunctionExport {


	/** {@inheritDoc} */
    protected String getType() {
		// This is the name of the type element under Fct.
		return "Cache";
    }
}
