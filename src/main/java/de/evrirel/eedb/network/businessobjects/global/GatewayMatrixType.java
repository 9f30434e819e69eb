/*
 * Gateway matrix kinds with display labels from toString; NONE shows as a single space.
 */
package de.evrirel.eedb.network.businessobjects.global;

public enum GatewayMatrixType {

	/** keine matrix define */
	NONE,

	BAP,

	SWITCH;

	@Override
	public String toString() {

		switch (this) {
		case NONE:
			return " ";
		case BAP:
			return "BAP";
		case SWITCH:
			return "Switch";
		default:
			return "";
		}
	}

}
