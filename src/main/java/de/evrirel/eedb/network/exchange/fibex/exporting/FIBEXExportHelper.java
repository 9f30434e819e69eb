package de.evrirel.eedb.network.exchange.fibex.exporting;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Helping methods for FIBEX export
 * 
 * 
 */
public final class FIBEXExportHelper {
	/** illegal chars in shorname */
	public static final char[] ILLEGALCHARS = new char[] {220, 252, 214, 246, 196, 228, 223};
	/**
	 * strings to replace illegal characters with, array must have the same size than ILLEGALCHARS is have
	 */
	public static final String[] REPLACEMENTS = new String[] {"UE", "ue", "OE", "oe", "AE", "ae", "ss"};
	/** string to replace every other character with */
	public static final String UNDERSCORE = "_";
	/**
	 * Maximum length of FIBEX short names
	 */
	public static final int SHORT_NAME_MAX_LENGTH = 128;
	/**
	 * Returned for application PDUs in place of their stored transport layer frame type.
	 */
	private static final String APPLICATION = "APPLICATION";

	private FIBEXExportHelper() {
		// central place for helping methods, do not need an instance of this class
	}

	/**
	 * converts given name to be compilant with FIBEX short name standard. Creates a new
	 * resulting string without changing pName
	 * 
	 * @param pName
	 *            to convert to short name
	 * @return converted String withoud illegal characters and also not longer than SHORT_NAME_MAX_LENGTH
	 */
	public static String convertShortName(final String pName) {
		return convertName(pName, SHORT_NAME_MAX_LENGTH);
	}

	/**
	 * converts given name to be compliant with FIBEX ID and cuts string to max length of maxSize.
	 * Creates a new resulting string without changing name
	 * 
	 * @param name
	 *            to be compliant with FIBEX ID
	 * @param maxSize
	 *            max size of string
	 * @return converted name also not longer than maxSize
	 */
	public static String convertName(final String name, int maxSize) {
		// if no name, it can not be used to generate id for example
		if (null == name) {
			// Null gives an empty string without the leading underscore that an empty non-null
			// name receives below.
			return "";
		}

		StringBuffer resultName = new StringBuffer(name);
		int i = 0;
		while (i < resultName.length()) {
			char currentChar = resultName.charAt(i);
			boolean charProcessed = false;
			// ILLEGALCHARS and REPLACEMENTS are matched by index, so both arrays must stay the
			// same length and order.
			for (int j = 0; j < ILLEGALCHARS.length; j++) {
				if (currentChar == ILLEGALCHARS[j]) {
					// A two-letter replacement lengthens the buffer; i still advances by one, so
					// the second letter is checked next and passes as a plain letter.
					resultName.replace(i, i + 1, REPLACEMENTS[j]);
					charProcessed = true;
					break;
				}
			}
			// Only ASCII letters, digits and underscore survive; e.g. "Motor-Temp 2" becomes
			// "Motor_Temp_2".
			if (!charProcessed
					&& !(currentChar >= '0' && currentChar <= '9' || currentChar >= 'A' && currentChar <= 'Z'
							|| currentChar >= 'a' && currentChar <= 'z' || currentChar == '_')) {
				resultName.replace(i, i + 1, UNDERSCORE);
			}
			i++;
		}

		// A leading underscore is added when the result is empty or starts with a digit, e.g.
		// "2Bus" becomes "_2Bus".
		if ((resultName.length() == 0) || Character.isDigit(resultName.charAt(0))) {
			resultName.insert(0, '_');
		}

		// Truncation happens after replacement and prefixing, so expanded characters and the added
		// underscore count toward maxSize.
		if (resultName.length() > maxSize) {
			return resultName.substring(0, maxSize);
		} else {
			return resultName.toString();
		}
	}

	/**
	 * Create string for PDU instance id as defined in FIBEX by PDUInstanceID_NUMBER
	 * 
	 * @param pduInstanceNum
	 *            sequentially ascending number
	 * @return string created
	 */
	public static String getPDUInstanceId(int pduInstanceNum) {
		return "PDUInstanceID_" + pduInstanceNum;
	}

	/**
	 * Gets the TLFrameType of this PDU.
	 * 
	 * @param pPDU
	 *            to get TLFrame Type of
	 * @return the transport layer frame type, "APPLICATION" for application PDUs.
	 */
	public static String getTLFrameType(final PDU pPDU) {
		return pPDU.isApplicationDev() ? APPLICATION : pPDU.getTLFrameType();
	}

	/**
	 * this method sorts the parameter a by its ID. A list is sorted in place, any other collection is copied into a
	 * new list first.
	 * 
	 * @param <T>
	 * @param a
	 *            list/collection to sort
	 * @return a sorted list
	 */
	public static <T extends IDBObject> List<T> sort(Collection<T> a) {
		// A List argument is sorted in place and returned, so the caller's list order changes;
		// other collections are copied first.
		List<T> sorted = a instanceof List<?> ? (List<T>) a : new ArrayList<T>(a);
		Collections.sort(sorted, new Comparator<T>() {
			public int compare(T lhs, T rhs) {
				// Ordering comes from the library's lexCompareTo on the ids.
				return CompareTo.lexCompareTo(lhs.getId(), rhs.getId());
			}
		});
		return sorted;
	}

}
