package de.evrirel.eedb.network.businessobjects.tp;

/**
 * <p>
 * Defines the transport-protocol software type
 * </p>
 */
public enum TPSoftwareType {
	CDD,
	DCM;

	/**
	 * Returns a String representation of the given TP software type
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		// The texts double as the parse format for fromString, so changing them changes what
		// fromString accepts.
		switch (this) {
			case CDD:
				return "CDD (Complex Device Driver)";
			case DCM:
				return "DCM (Diagnostic Control Module)";
			default:
				return "";
		}
	}

	/**
	 * @param s
	 *            string to convert
	 * @return enum representation of a string
	 */
	public static TPSoftwareType fromString(String s) {
		for (TPSoftwareType type : TPSoftwareType.values()) {
			if (type.toString().equals(s)) {
				return type;
			}
		}
		return null;
	}
}
