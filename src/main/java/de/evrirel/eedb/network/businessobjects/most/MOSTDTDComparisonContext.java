/*
 * A comparison context that marks the MOST DTD format as active and answers false for the
 * FIBEX4MOST and MOST XSD checks.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;

public class MOSTDTDComparisonContext extends AbstractComparisonContext {

	@Override
	public boolean isFIBEX4MOST() {
		return false;
	}

	@Override
	public boolean isMOSTDTD() {
		return true;
	}

	@Override
	public boolean isMOSTXSD() {
		return false;
	}

}
