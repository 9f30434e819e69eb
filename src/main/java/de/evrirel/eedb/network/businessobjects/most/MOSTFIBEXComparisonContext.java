/*
 * Comparison context that reports FIBEX for MOST as the active format and both MOST DTD and MOST
 * XSD as inactive.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;

public class MOSTFIBEXComparisonContext extends AbstractComparisonContext {

	@Override
	public boolean isFIBEX4MOST() {
		return true;
	}

	@Override
	public boolean isMOSTDTD() {
		return false;
	}

	@Override
	public boolean isMOSTXSD() {
		return false;
	}
}
