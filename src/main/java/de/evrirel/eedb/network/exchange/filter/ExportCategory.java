/*
 * Lists the export categories and groups the three AUTOSAR ones; AUTOSAR41 is displayed as
 * AUTOSAR42.
 */
package de.evrirel.eedb.network.exchange.filter;

public enum ExportCategory {
	CAN, LIN, FlexRay, Ethernet, MOST, BAP, Gateway, AUTOSAR32, AUTOSAR41, AUTOSAR43, VSDE, Review, Empfangsbeziehungen, Kennungsfolgen, Checks, Service;

	public String getDisplayString() {
		// Every other constant shows its own name.
		return (this == AUTOSAR41 ? "AUTOSAR42" : toString());
	}

	public boolean isAutosar() {
		return (this == AUTOSAR32 || this == AUTOSAR41 || this == AUTOSAR43);
	}
	

}
