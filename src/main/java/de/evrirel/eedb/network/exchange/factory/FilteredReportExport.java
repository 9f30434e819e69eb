package de.evrirel.eedb.network.exchange.factory;

import de.evrirel.eedb.network.factory.Factory;

/**
 * Context class for code that is acutally executing report export filter.
 * 
 */
public class FilteredReportExport extends FilterContext {
	/**
	 * Protected constructor, which is called by subclasses.
	 * 
	 * @param pProxiedFactory
	 *            factory used by filter execution
	 */
	protected FilteredReportExport(Factory pProxiedFactory) {
		// Adds nothing beyond the base class; the type itself tells filter code it runs a report
		// export.
		super(pProxiedFactory);
	}

}
