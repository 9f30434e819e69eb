/*
 * Builds a fixed set of sample MOST parameters on demand and caches each one in its own static
 * field, so every later call returns the same object. Build, Major, Minor and ErrorInfo carry only
 * a name. ErrorCode gets an enumeration property with three cases, and DeviceId and FktID get
 * unsigned-word number properties. FktIDList gets a stream property whose single case holds the
 * cached FktID parameter as its field, which links the two getters.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.util.IntegerRange;

public class MOSTParameterExample {

    /**
     * One cached instance per getter; each field stays null until its getter first runs and is
     * never cleared afterwards.
     */
    private static MOSTParameter mostParameter_Build;
    private static MOSTParameter mostParameter_Major;
    private static MOSTParameter mostParameter_Minor;
    private static MOSTParameter mostParameter_ErrorCode;
    private static MOSTParameter mostParameter_DeviceID;
    private static MOSTParameter mostParameter_FktIDList;
    private static MOSTParameter mostParameter_FktID;
    private static MOSTParameter mostParameter_ErrorInfo;

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_Build() {

	// Lazy creation: the first call builds a parameter holding only the name, and later calls
	// return that same object.
	if (mostParameter_Build == null) {
	    mostParameter_Build = new MOSTParameter("Build");
	}
	return mostParameter_Build;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_Major() {

	if (mostParameter_Major == null) {
	    mostParameter_Major = new MOSTParameter("Major");
	}
	return mostParameter_Major;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_Minor() {

	if (mostParameter_Minor == null) {
	    mostParameter_Minor = new MOSTParameter("Minor");
	}
	return mostParameter_Minor;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_ErrorCode() {

	MOSTParameterType mostParameterType;
	ParameterEnumerationProperty paramProperty_ErrorCode;
	ParameterEnumerationCase enumCase1, enumCase2, enumCase3;

	if (mostParameter_ErrorCode == null) {
	    // The parameter is stored in the field before its property is built, so if the type lookup
	    // throws, the field already holds a parameter without the enumeration property and later
	    // calls return it without trying again.
	    mostParameter_ErrorCode = new MOSTParameter("ErrorCode");

	    try {

		// named throws ParameterTypeException for names not registered in MOSTParameterType;
		// Enumeration is registered there and is paired with ParameterEnumerationProperty.
		mostParameterType = MOSTParameterType.named("Enumeration");
		paramProperty_ErrorCode = new ParameterEnumerationProperty(mostParameterType);

		// The property is attached first, and its cases are added to the same property object
		// afterwards.
		mostParameter_ErrorCode.resetProperty(paramProperty_ErrorCode);

		enumCase1 = new ParameterEnumerationCase();
		enumCase1.setIndicator(new IntegerRange());
		// The first case's indicator is given the range string "1".
		enumCase1.getIndicator().setRange("1");
		enumCase1.setDescription("FBlockId not available");
		paramProperty_ErrorCode.addCase(enumCase1);

		enumCase2 = new ParameterEnumerationCase();
		enumCase2.setIndicator(new IntegerRange());
		enumCase2.setDescription("InstId not available");
		paramProperty_ErrorCode.addCase(enumCase2);

		enumCase3 = new ParameterEnumerationCase();
		enumCase3.setIndicator(new IntegerRange());
		enumCase3.setDescription("FktId not available");
		paramProperty_ErrorCode.addCase(enumCase3);

	    } // Ende try
	    catch (ParameterTypeException e) {
		// A failed lookup is only printed, and the method still returns the parameter.
		e.printStackTrace();
	    } // Ende catch
	} // Ende if

	return mostParameter_ErrorCode;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_DeviceId() {

	MOSTParameterType mostParameterType;
	ParameterNumberProperty paramProperty_DeviceID = null;

	if (mostParameter_DeviceID == null) {

	    mostParameter_DeviceID = new MOSTParameter("DeviceId");

	    try {

		// Number type with base type UnsignedWord, one of the number subtypes that
		// MOSTParameterType lists in SUBTYPES_BASE.
		mostParameterType = MOSTParameterType.named("Number");
		paramProperty_DeviceID = new ParameterNumberProperty(mostParameterType);

		paramProperty_DeviceID.setBaseTypeString("UnsignedWord");
		// The unit constant is reused from CANMessageExample; FktID uses UNIT_S from the same
		// class.
		paramProperty_DeviceID.setUnit(CANMessageExample.UNIT_D);
		mostParameter_DeviceID.resetProperty(paramProperty_DeviceID);

	    } // Ende try
	    catch (ParameterTypeException e) {
		e.printStackTrace();
	    } // Ende catch
	} // Ende if

	return mostParameter_DeviceID;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_FktIDList() {

	MOSTParameterType mostParameterType;
	ParameterStreamProperty parameterProperty_FktIDList;
	ParameterStreamCase parameterStreamCase_FktIDList;

	if (mostParameter_FktIDList == null) {
	    // Assigned before the try, like ErrorCode, so a failed lookup leaves a cached parameter
	    // without the stream property.
	    mostParameter_FktIDList = new MOSTParameter("FktIDList");

	    try {

		mostParameterType = MOSTParameterType.named("Stream");
		parameterProperty_FktIDList = new ParameterStreamProperty(mostParameterType);

		mostParameter_FktIDList.resetProperty(parameterProperty_FktIDList);

		parameterStreamCase_FktIDList = new ParameterStreamCase();

		parameterProperty_FktIDList.addCase(parameterStreamCase_FktIDList);

		// getParameter_FktID returns the cached FktID instance, so this field is the very object
		// other callers of that getter receive; if FktID was not built yet, this call creates it.
		parameterStreamCase_FktIDList.addField(getParameter_FktID());

	    } // Ende try
	    catch (ParameterTypeException e) {
		e.printStackTrace();
	    } // Ende catch
	} // Ende if

	return mostParameter_FktIDList;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_FktID() {

	MOSTParameterType mostParameterType;
	ParameterNumberProperty paramProperty_FktID = null;

	if (mostParameter_FktID == null) {

	    // Built the same way as DeviceId, with the same unsigned-word base type but a different
	    // unit.
	    mostParameter_FktID = new MOSTParameter("FktID");

	    try {

		mostParameterType = MOSTParameterType.named("Number");
		paramProperty_FktID = new ParameterNumberProperty(mostParameterType);

		paramProperty_FktID.setBaseTypeString("UnsignedWord");
		paramProperty_FktID.setUnit(CANMessageExample.UNIT_S);
		mostParameter_FktID.resetProperty(paramProperty_FktID);

	    } // Ende try
	    catch (ParameterTypeException e) {
		e.printStackTrace();
	    } // Ende catch
	} // Ende if

	return mostParameter_FktID;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------

    public static MOSTParameter getParameter_ErrorInfo() {

	if (mostParameter_ErrorInfo == null) {
	    // Like Build, Major and Minor, this parameter gets no property here, only its name.
	    mostParameter_ErrorInfo = new MOSTParameter("ErrorInfo");
	}
	return mostParameter_ErrorInfo;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
}
