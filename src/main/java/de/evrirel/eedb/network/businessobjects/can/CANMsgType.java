/*
 * Categories of CAN message. toString gives display text, for example "TransportProtocol ISO-TP"
 * for TYPE_TRANSPORTPROTOCOL_ISOTP.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum CANMsgType
{
	TYPE_APPLICATION,
	TYPE_NETWORKMANAGEMENT,
	TYPE_NETWORKMANAGEMENTHIGH,
	TYPE_TRANSPORTPROTOCOL_TP20,
	TYPE_TRANSPORTPROTOCOL_ISOTP,
	TYPE_BAP,
	TYPE_EID,
	TYPE_KS;

	@Override
	public String toString() {
		switch(this) {
		case TYPE_BAP: return "BAP";
		case TYPE_EID: return "EID";
		case TYPE_KS: return "KS";
		case TYPE_APPLICATION: return "Application";
		case TYPE_NETWORKMANAGEMENTHIGH: return "NetworkManagementHigh";
		case TYPE_TRANSPORTPROTOCOL_ISOTP: return "TransportProtocol ISO-TP";
		case TYPE_TRANSPORTPROTOCOL_TP20: return "TransportProtocol TP2.0";
		case TYPE_NETWORKMANAGEMENT: return "NetworkManagement";
		// Fallback for constants without a case; every current constant has one.
		default: return name();
	}	}
}
