package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;

/** Base class for ssw export classes. 
 * 
 */
abstract class SSWExport extends AbstractExport {

	/** Returns 0 or the given number.
	 * 
	 * @param aNumber
	 *            the number
	 * @return the string
	 */
	protected String valueOrZero(final Number aNumber) {
		// A null number becomes "0", so numeric attributes are never left out.
		return (aNumber == null) ? "0" : aNumber.toString() ;
	}

    /** Returns the given string representation or #NULL#.
     */
    protected String valueOrNullString(final Object aString) {
        // A null value is written as the literal marker "#NULL#" instead of leaving the attribute
        // out.
        return (aString == null) ? "#NULL#" : aString.toString();
    }

}
