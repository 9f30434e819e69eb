/*
 * Holds the DBC text spellings for signal send types and value types, plus an enum whose constants
 * print as those same spellings. INFO lists the send type spellings in the same order as the enum
 * constants, so the array, the list and values() line up one to one. The enum's toString and
 * fromString form a pair: fromString scans values() and compares each constant's toString, so a
 * keyword read from a DBC file maps back to the constant that prints it.
 */
package de.evrirel.eedb.network.businessobjects.can;

import java.util.Arrays;
import java.util.List;

/**
 * MISC CONSTANTS for CAN-Signal related to DBC export and import
 */
public final class SignalDBC {

	// DBC related send types
	public static final String DBC_CYCLIC = "Cyclic";
	public static final String DBC_UNDEF = "undef";
	public static final String DBC_FLOAT = "float";
	public static final String DBC_INT = "int";

	public static final String DBC_ON_WRITE = "OnWrite";
	public static final String DBC_ON_WRITE_WITH_REPETITION = "OnWriteWithRepetition";
	public static final String DBC_ON_CHANGE = "OnChange";
	public static final String DBC_ON_CHANGE_WITH_REPETITION = "OnChangeWithRepetition";
	public static final String DBC_IF_ACTIVE = "IfActive";
	public static final String DBC_IF_ACTIVE_WITH_REPETITION = "IfActiveWithRepetition";
	public static final String DBC_NO_SIG_SEND_TYPE = "NoSigSendType";

	public static final String DBC_ON_CHANGE_AND_IF_ACTIVE = "OnChangeAndIfActive";
	public static final String DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION = "OnChangeAndIfActiveWithRepetition";

	/**
	 * Value type keywords, listed in the order int, float, undef.
	 */
	public static final String[] DBC_INT_FLOAT_UNDEF = new String[] { DBC_INT, DBC_FLOAT, DBC_UNDEF };

	public static class INFO {
		public static final String[] ALL_DBC_SIG_SEND_TYPES = new String[] { DBC_CYCLIC, DBC_ON_WRITE,
				DBC_ON_WRITE_WITH_REPETITION, DBC_ON_CHANGE, DBC_ON_CHANGE_WITH_REPETITION, DBC_IF_ACTIVE,
				DBC_IF_ACTIVE_WITH_REPETITION, DBC_NO_SIG_SEND_TYPE, DBC_ON_CHANGE_AND_IF_ACTIVE,
				DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION };

		/**
		 * Returns a fixed-size list view over ALL_DBC_SIG_SEND_TYPES: set writes through to the
		 * array, while add or remove throw UnsupportedOperationException.
		 */
		public static List getAllDBCGenSigSendTypes() {
			return Arrays.asList(ALL_DBC_SIG_SEND_TYPES);
		}
	}

	/**
	 * enum DbcSigSend TYPE like seen in DBC file
	 */
	public enum CANSigDbcSendType {
		DBC_CYCLIC, DBC_ON_WRITE, DBC_ON_WRITE_WITH_REPETITION, DBC_ON_CHANGE, DBC_ON_CHANGE_WITH_REPETITION,
		DBC_IF_ACTIVE, DBC_IF_ACTIVE_WITH_REPETITION, DBC_NO_SIG_SEND_TYPE, DBC_ON_CHANGE_AND_IF_ACTIVE,
		DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION;

		@Override
		public String toString() {
			switch (this) {
			case DBC_CYCLIC:
				// Qualified with SignalDBC because inside the enum the bare name DBC_CYCLIC
				// resolves to the enum constant, not to the string.
				return SignalDBC.DBC_CYCLIC;
			case DBC_ON_WRITE:
				return SignalDBC.DBC_ON_WRITE;
			case DBC_ON_WRITE_WITH_REPETITION:
				return SignalDBC.DBC_ON_WRITE_WITH_REPETITION;
			case DBC_ON_CHANGE:
				return SignalDBC.DBC_ON_CHANGE;
			case DBC_ON_CHANGE_WITH_REPETITION:
				return SignalDBC.DBC_ON_CHANGE_WITH_REPETITION;
			case DBC_IF_ACTIVE:
				return SignalDBC.DBC_IF_ACTIVE;
			case DBC_IF_ACTIVE_WITH_REPETITION:
				return SignalDBC.DBC_IF_ACTIVE_WITH_REPETITION;
			case DBC_NO_SIG_SEND_TYPE:
				return SignalDBC.DBC_NO_SIG_SEND_TYPE;
			case DBC_ON_CHANGE_AND_IF_ACTIVE:
				return SignalDBC.DBC_ON_CHANGE_AND_IF_ACTIVE;
			case DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION:
				return SignalDBC.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION;
			default:
				return "";
			}
		}

		/**
		 * True for the four constants whose keyword contains OnChange, with or without repetition
		 * or IfActive; the Cyclic, OnWrite, plain IfActive and NoSigSendType constants give false.
		 */
		public boolean isOnChange() {
			switch (this) {
			case DBC_ON_CHANGE:
			case DBC_ON_CHANGE_WITH_REPETITION:
			case DBC_ON_CHANGE_AND_IF_ACTIVE:
			case DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Case-insensitive lookup, so "onchange" yields DBC_ON_CHANGE; null or an unknown keyword
		 * returns null instead of throwing as valueOf would.
		 */
		public static CANSigDbcSendType fromString(final String s) {
			if (s != null) {
				for (final CANSigDbcSendType sorting : values()) {
					if (s.equalsIgnoreCase(sorting.toString()))
						return sorting;
				}
			}
			return null;
		}
	}

}
