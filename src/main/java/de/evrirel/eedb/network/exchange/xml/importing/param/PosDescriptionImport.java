package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.exchange.xml.importing.Import;

/**
 * Import for the PosDescription element, which holds the "PosX" and "PosY" attributes.
 */
public class PosDescriptionImport extends Import
{

	/**
	 * PosDescription contains PosX
	 */
	protected String getPosX() {
		return getAttributeValue("PosX");
	}

	/**
	 * PosDescription contains PosY
	 */
	protected String getPosY() {
		return getAttributeValue("PosY");
	}

	@Override
	public boolean isPosDescription() {
		return true;
	}

	/**
	 * PosXnegative is true if PosX is 0 or =0
	 */
	public boolean isPosXnegative() {
		// Only "0" and "=0" count as negative; a missing "PosX" causes a NullPointerException
		// here.
		return getPosX().equals("0") || getPosX().equals("=0");
	}

	/**
	 * PosXpositive is true if PosX is not negative
	 */
	public boolean isPosXpositive() {
		return !isPosXnegative();
	}

	/**
	 * PosYnegative is true if PosY is 0 or =0
	 */
	public boolean isPosYnegative() {
		// Only "0" and "=0" count as negative; a missing "PosY" causes a NullPointerException
		// here.
		return getPosY().equals("0") || getPosY().equals("=0");
	}

	/**
	 * PosYpositive is true if PosY is not negative
	 */
	public boolean isPosYpositive() {
		return !isPosYnegative();
	}
}
