/*
 * Lists the kinds of PDU constant and gives each one a German display label through toString.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum PDUConstantType {
    UNDEFINED,
    STATIC,
    DYNAMIC,
    ZERO,
    NONE;

	@Override
	public String toString() {
		switch (this)
		{
			case STATIC:
				return "statisch";
			case DYNAMIC:
				return "dynamisch";
			case ZERO:
				return "Nullfolge";
			case NONE:
				return "keine";
			// UNDEFINED reaches this branch, so it is shown as an empty label.
			default:
				return "";
		}
	}
}
