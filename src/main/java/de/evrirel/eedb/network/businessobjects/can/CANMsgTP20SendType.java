/*
 * TP2.0 send types. toString returns capitalised words such as "Static", with name() as the
 * fallback.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum CANMsgTP20SendType
{
	TP_STATIC,
	TP_DYNAMIC,
	TP_OPENING,
	;

	@Override
	public String toString() {
		switch (this) {
	    	case TP_STATIC: return "Static";
    	    case TP_DYNAMIC: return "Dynamic";
    	    case TP_OPENING: return "Opening";
		}
		return name();
	}
}
