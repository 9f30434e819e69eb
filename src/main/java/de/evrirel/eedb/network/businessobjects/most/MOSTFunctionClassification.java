/*
 * Defines the fixed set of MOST function classifications: eighteen named instances, fifteen
 * properties and three methods. For each one it registers which parameters every operation type
 * may carry. On class load, the shared functionClassifications list is filled first, and then
 * initConstraints calls the addConstraint helpers. Each helper resolves the classification through
 * named and the optype through MOSTOptype.named, then puts a parameter constraint collection under
 * that optype in the classification's inherited constraints. Name lookups, the default instance
 * and deserialization all read that one list. addXSDConstraintAlwaysTrue also fills a name set,
 * which containsUnsupportedErrorAckClassification later checks against a function's classification
 * and optype names.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraint;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArbitraryParameterType;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollection;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionAlwaysTrue;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionEmpty;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionMultiple;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollectionSingle;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintNumberBaseType;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintType;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintTypes;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class MOSTFunctionClassification extends AbstractFunctionClassification {

	// names (identifiers) of the valid MOST function classifications
	public static final String TRIGGER = "Trigger";

	/**
	 * named compares these strings with String.equals, so each value used in initInstances and in
	 * every addConstraint call must match one of them exactly, including case and spaces.
	 */
	public static final String UNCLASSIFIED_METHOD = "Unclassified Method";

	public static final String SEQUENCE_METHOD = "Sequence Method";

	public static final String MAP = "Map";

	public static final String BITSET = "Bitset";

	public static final String BOOLFIELD = "Boolfield";

	public static final String SEQUENCE_PROPERTY = "Sequence Property";

	public static final String ARRAY_WINDOW = "ArrayWindow";

	public static final String CONTAINER = "Container";

	public static final String TEXT = "Text";

	public static final String ENUMERATION = "Enumeration";

	public static final String NUMBER = "Number";

	public static final String SWITCH = "Switch";

	public static final String RECORD = "Record";

	public static final String LONG_ARRAY = "Long Array";

	public static final String DYNAMIC_ARRAY = "Dynamic Array";

	public static final String ARRAY = "Array";

	public static final String UNCLASSIFIED_PROPERTY = "Unclassified Property";

	public static final String COLLECTION = "Collection";

	/** Container of the valid instances of this class. */
	protected static final List<MOSTFunctionClassification> functionClassifications = new ArrayList<>();

	/**
	 * Holds the names of classifications whose ErrorAck optype went through
	 * addXSDConstraintAlwaysTrue. Because it is a HashSet, a repeated name keeps one entry. After
	 * class initialization it holds the fourteen property classifications other than Collection,
	 * and none of the three method classifications.
	 */
	protected static final Collection<String> unsupportedDTDErrorAckClassifications = new HashSet<>();

	/*
	 * *********************** Static Initialization ***********************
	 */

	static {

		// Order matters here. Every constraint helper finds its classification with named, which
		// throws for a name not yet in the list, so all instances must be registered before any
		// constraint.
		initInstances();
		try {
			// A static initializer cannot throw checked exceptions, so a
			// MOSTSpecificationException from registration is rethrown unchecked. The class then
			// fails to initialize and cannot be used in this JVM.
			initConstraints();
		} catch (MOSTSpecificationException ex) {
			throw new RuntimeException(ex);
		}
	}

	/*
	 * **************************** Constructors ****************************
	 */

	/**
	 * Creates a new instance of the MOSTFunctionClassification with specified
	 * name and isMethod.
	 *
	 * @param name
	 *            Name of the new MOSTFunctionClassification.
	 * @param isMethod
	 *            If true the newly created MOSTFunctionClassification is a
	 *            method otherwise it is a property.
	 */
	private MOSTFunctionClassification(final String name, final boolean isMethod) {

		// Private, so the eighteen objects made in initInstances are the only instances; named and
		// readResolve depend on that.
		super(name, isMethod);
	}

	/*
	 * *************************** Class Inits ***************************
	 */

	/**
	 * Registers the parameter constraints of each function classification per
	 * optype.
	 */
	private static void initConstraints() throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		// Each row names a parameter and gives "*" as its type, so it becomes an arbitrary-type
		// constraint. The array is reused for the Error optype of most classifications, and each
		// call builds new constraint objects from it.
		final String[][] errorConstraints = { { "ErrorCode", "*" }, { "ErrorInfo", "*" } };

		// Switch
		addConstraintSingleType(SWITCH, "Set", "Boolean");
		addConstraintSingleType(SWITCH, "SetGet", "Boolean");
		// Get and GetInterface take no parameters and get a new empty collection built for that
		// optype. Interface and Status accept anything through the shared always-true instance.
		addConstraintEmpty(SWITCH, "Get");
		addConstraintEmpty(SWITCH, "GetInterface");
		addConstraintAlwaysTrue(SWITCH, "Interface");
		addConstraintAlwaysTrue(SWITCH, "Status");
		addConstraintMultipleNameType(SWITCH, "Error", errorConstraints);
		// Registers ErrorAck as always true and also adds Switch to
		// unsupportedDTDErrorAckClassifications. The same call ends every property block except
		// Collection.
		addXSDConstraintAlwaysTrue(SWITCH, "ErrorAck");

		// Number
		addConstraintSingleNumber(NUMBER, "Set");
		// Set, Status and SetGet take one parameter checked by ParameterConstraintNumberBaseType
		// rather than by a named parameter type.
		addConstraintEmpty(NUMBER, "Get");
		addConstraintSingleNumber(NUMBER, "Status");
		addConstraintSingleNumber(NUMBER, "SetGet");
		// Five String arguments select the addConstraintSingleTypeName overload that takes a base
		// type, so the one parameter must be of type Number with base type UnsignedByte.
		addConstraintSingleTypeName(NUMBER, "Increment", "Number", "UnsignedByte", "NSteps");
		addConstraintSingleTypeName(NUMBER, "Decrement", "Number", "UnsignedByte", "NSteps");
		addConstraintEmpty(NUMBER, "GetInterface");
		addConstraintAlwaysTrue(NUMBER, "Interface");
		addConstraintMultipleNameType(NUMBER, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(NUMBER, "ErrorAck");

		// Text
		addConstraintSingleType(TEXT, "Set", new String[] { "String", "LCString" });
		addConstraintEmpty(TEXT, "Get");
		addConstraintSingleType(TEXT, "Status", new String[] { "String", "LCString" });
		addConstraintSingleType(TEXT, "SetGet", new String[] { "String", "LCString" });
		addConstraintEmpty(TEXT, "GetInterface");
		addConstraintAlwaysTrue(TEXT, "Interface");
		addConstraintMultipleNameType(TEXT, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(TEXT, "ErrorAck");

		// Enumeration
		addConstraintSingleType(ENUMERATION, "Set", "Number", "Void", "Enumeration");
		addConstraintSingleType(ENUMERATION, "Status", "Number", "Void", "Enumeration");
		addConstraintSingleType(ENUMERATION, "SetGet", "Number", "Void", "Enumeration");
		addConstraintEmpty(ENUMERATION, "Get");
		addConstraintSingleTypeName(ENUMERATION, "Increment", "Number", "UnsignedByte", "NSteps");
		addConstraintSingleTypeName(ENUMERATION, "Decrement", "Number", "UnsignedByte", "NSteps");
		addConstraintEmpty(ENUMERATION, "GetInterface");
		addConstraintAlwaysTrue(ENUMERATION, "Interface");
		addConstraintMultipleNameType(ENUMERATION, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(ENUMERATION, "ErrorAck");

		// Rows are {name, type, base type}. addConstraintMultipleNameType reads index 1 and, when
		// present, index 2, and makes one constraint per row in row order. For example, {"Pos",
		// "Number", "UnsignedWord"} becomes a Number type constraint with base type UnsignedWord.
		final String[][] posNStepsConstraints = { { "Pos", "Number", "UnsignedWord" }, { "NSteps", "Number", "UnsignedByte" } };
		// { "Data", RECORD } has no third entry, so the Data constraint is type Record with a null
		// base type.
		final String[][] posDataConstraintsRecord = { { "Pos", "Number", "UnsignedWord" }, { "Data", RECORD } };

		// Record
		addConstraintMultipleNameType(RECORD, "Set", posDataConstraintsRecord);
		// Get carries only the Pos word; the Data row is dropped.
		addConstraintSingleTypeName(RECORD, "Get", "Number", "UnsignedWord", "Pos");
		addConstraintMultipleNameType(RECORD, "Status", posDataConstraintsRecord);
		addConstraintMultipleNameType(RECORD, "SetGet", posDataConstraintsRecord);
		addConstraintMultipleNameType(RECORD, "Increment", posNStepsConstraints);
		addConstraintMultipleNameType(RECORD, "Decrement", posNStepsConstraints);
		addConstraintEmpty(RECORD, "GetInterface");
		addConstraintAlwaysTrue(RECORD, "Interface");
		addConstraintMultipleNameType(RECORD, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(RECORD, "ErrorAck");

		// Array

		final String[][] posDataConstraintsArray = { { "Pos", "Number", "UnsignedWord" }, { "Data", ARRAY } };

		addConstraintMultipleNameType(ARRAY, "Set", posDataConstraintsArray);
		addConstraintSingleTypeName(ARRAY, "Get", "Number", "UnsignedWord", "Pos");
		addConstraintMultipleNameType(ARRAY, "Status", posDataConstraintsArray);
		addConstraintMultipleNameType(ARRAY, "SetGet", posDataConstraintsArray);
		addConstraintMultipleNameType(ARRAY, "Increment", posNStepsConstraints);
		addConstraintMultipleNameType(ARRAY, "Decrement", posNStepsConstraints);
		addConstraintEmpty(ARRAY, "GetInterface");
		addConstraintAlwaysTrue(ARRAY, "Interface");
		addConstraintMultipleNameType(ARRAY, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(ARRAY, "ErrorAck");

		// Dynamic Array
		final String[][] tagPosDataConstraintsDynamicArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" },
				{ "Data", ARRAY, ARRAY } };

		final String[][] tagPosConstraintsDynamicArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" } };

		final String[][] tagPosNStepsConstraintsDynamicArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" },
				{ "NSteps", "Number", "UnsignedByte" } };

		// The Data row {"Data", ARRAY, ARRAY} resolves to type Array with base type "Array". Set,
		// Status and SetGet share the three-row Tag, PosY, Data layout, and Get keeps only Tag and
		// PosY.
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Set", tagPosDataConstraintsDynamicArray);
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Get", tagPosConstraintsDynamicArray);
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Status", tagPosDataConstraintsDynamicArray);
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "SetGet", tagPosDataConstraintsDynamicArray);

		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Increment", tagPosNStepsConstraintsDynamicArray);
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Decrement", tagPosNStepsConstraintsDynamicArray);
		addConstraintEmpty(DYNAMIC_ARRAY, "GetInterface");
		addConstraintAlwaysTrue(DYNAMIC_ARRAY, "Interface");
		addConstraintMultipleNameType(DYNAMIC_ARRAY, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(DYNAMIC_ARRAY, "ErrorAck");

		final String[][] tagPosDataConstraintsLongArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" },
				{ "Data", ARRAY, ARRAY } };

		final String[][] tagPosConstraintsLongArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" } };

		// Used only for Long Array Status, which carries five parameters in this order: Tag, PosY,
		// CurrentSize, AbsolutPosition, Data. The other Long Array optypes use the shorter
		// layouts.
		final String[][] tagPosSizeAbsposDataConstraintsDynamicArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" },
				{ "CurrentSize", "Number", "UnsignedWord" }, { "AbsolutPosition", "Number", "UnsignedWord" }, { "Data", ARRAY, ARRAY } };

		final String[][] tagPosNStepsConstraintsLongArray = { { "Tag", "Number", "UnsignedWord" }, { "PosY", "Number", "UnsignedByte" },
				{ "NSteps", "Number", "UnsignedByte" } };

		addConstraintMultipleNameType(LONG_ARRAY, "Set", tagPosDataConstraintsLongArray);
		addConstraintMultipleNameType(LONG_ARRAY, "Get", tagPosConstraintsLongArray);
		addConstraintMultipleNameType(LONG_ARRAY, "Status", tagPosSizeAbsposDataConstraintsDynamicArray);
		addConstraintMultipleNameType(LONG_ARRAY, "SetGet", tagPosDataConstraintsLongArray);

		addConstraintMultipleNameType(LONG_ARRAY, "Increment", tagPosNStepsConstraintsLongArray);
		addConstraintMultipleNameType(LONG_ARRAY, "Decrement", tagPosNStepsConstraintsLongArray);
		addConstraintEmpty(LONG_ARRAY, "GetInterface");
		addConstraintAlwaysTrue(LONG_ARRAY, "Interface");
		addConstraintMultipleNameType(LONG_ARRAY, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(LONG_ARRAY, "ErrorAck");

		// Unclassified Property
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Set");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Get");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "SetGet");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Increment");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Decrement");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "GetInterface");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Status");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Interface");
		addConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "Error");
		addXSDConstraintAlwaysTrue(UNCLASSIFIED_PROPERTY, "ErrorAck");

		// Shared by Trigger and Sequence Method for ErrorAck: a SenderHandle word followed by two
		// parameters of any type.
		final String[][] senderErrorConstraintsTrigger = { { "SenderHandle", "Number", "UnsignedWord" }, { "ErrorCode", "*" }, { "ErrorInfo", "*" } };

		// Trigger
		addConstraintEmpty(TRIGGER, "Start");
		addConstraintEmpty(TRIGGER, "Processing");
		addConstraintEmpty(TRIGGER, "Result");
		addConstraintEmpty(TRIGGER, "StartResult");
		addConstraintSingleTypeName(TRIGGER, "StartAck", "Number", "UnsignedWord", "SenderHandle");
		addConstraintSingleTypeName(TRIGGER, "StartResultAck", "Number", "UnsignedWord", "SenderHandle");
		addConstraintSingleTypeName(TRIGGER, "ProcessingAck", "Number", "UnsignedWord", "SenderHandle");
		addConstraintAlwaysTrue(TRIGGER, "ResultAck");
		// Trigger's ErrorAck is checked against three parameters instead of going through
		// addXSDConstraintAlwaysTrue. As a result Trigger never enters
		// unsupportedDTDErrorAckClassifications.
		addConstraintMultipleNameType(TRIGGER, "ErrorAck", senderErrorConstraintsTrigger);
		addConstraintEmpty(TRIGGER, "GetInterface");
		addConstraintAlwaysTrue(TRIGGER, "Interface");
		addConstraintMultipleNameType(TRIGGER, "Error", errorConstraints);

		// Unclassified Method
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Start");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Abort");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "StartResult");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "GetInterface");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "StartResultAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "AbortAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "StartAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "ErrorAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "ProcessingAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Processing");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Result");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "ResultAck");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Interface");
		addConstraintAlwaysTrue(UNCLASSIFIED_METHOD, "Error");

		// Container
		addConstraintSingleType(CONTAINER, "Set", "CStream", "Stream", "ShortStream");
		addConstraintEmpty(CONTAINER, "Get");
		addConstraintSingleType(CONTAINER, "SetGet", "CStream", "Stream", "ShortStream");
		addConstraintEmpty(CONTAINER, "GetInterface");
		addConstraintSingleType(CONTAINER, "Status", "CStream", "Stream", "ShortStream");
		addConstraintAlwaysTrue(CONTAINER, "Interface");
		addConstraintMultipleNameType(CONTAINER, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(CONTAINER, "ErrorAck");

		// Sequence Property
		addConstraintSingleType(SEQUENCE_PROPERTY, "Set", "*", true);
		addConstraintEmpty(SEQUENCE_PROPERTY, "Get");
		addConstraintSingleType(SEQUENCE_PROPERTY, "SetGet", "*", true);
		addConstraintEmpty(SEQUENCE_PROPERTY, "GetInterface");
		addConstraintSingleType(SEQUENCE_PROPERTY, "Status", "*", true);
		addConstraintAlwaysTrue(SEQUENCE_PROPERTY, "Interface");
		addConstraintMultipleNameType(SEQUENCE_PROPERTY, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(SEQUENCE_PROPERTY, "ErrorAck");

		// Sequence Method
		final String[][] serverHandleConstraintsSequenceMethod = { { "SenderHandle", "Number", "UnsignedWord" }, { "*", "*" } };

		// The single {"*","*"} row becomes one arbitrary-type constraint. Start, StartResult and
		// Result pass true for lengthUnlimited.
		final String[][] arbitraryParameterConstraintsSequenceMethod = { { "*", "*" } };
		addConstraintMultipleNameType(SEQUENCE_METHOD, "Start", arbitraryParameterConstraintsSequenceMethod, true);
		addConstraintEmpty(SEQUENCE_METHOD, "Abort");
		addConstraintMultipleNameType(SEQUENCE_METHOD, "StartResult", arbitraryParameterConstraintsSequenceMethod, true);
		addConstraintEmpty(SEQUENCE_METHOD, "GetInterface");
		// StartResultAck and StartAck expect a SenderHandle word and then an arbitrary-type entry,
		// with lengthUnlimited set.
		addConstraintMultipleNameType(SEQUENCE_METHOD, "StartResultAck", serverHandleConstraintsSequenceMethod, true);
		addConstraintSingleTypeName(SEQUENCE_METHOD, "AbortAck", "Number", "UnsignedWord", "SenderHandle");
		addConstraintMultipleNameType(SEQUENCE_METHOD, "StartAck", serverHandleConstraintsSequenceMethod, true);
		addConstraintMultipleNameType(SEQUENCE_METHOD, "ErrorAck", senderErrorConstraintsTrigger);
		addConstraintSingleTypeName(SEQUENCE_METHOD, "ProcessingAck", "Number", "UnsignedWord", "SenderHandle");
		addConstraintEmpty(SEQUENCE_METHOD, "Processing");
		addConstraintMultipleNameType(SEQUENCE_METHOD, "Result", arbitraryParameterConstraintsSequenceMethod, true);
		addConstraintAlwaysTrue(SEQUENCE_METHOD, "ResultAck");
		addConstraintAlwaysTrue(SEQUENCE_METHOD, "Interface");
		addConstraintMultipleNameType(SEQUENCE_METHOD, "Error", errorConstraints);

		// Map
		addConstraintMultipleNameType(MAP, "Set", tagPosDataConstraintsDynamicArray);
		addConstraintMultipleNameType(MAP, "Get", tagPosConstraintsDynamicArray);
		addConstraintMultipleNameType(MAP, "Status", tagPosDataConstraintsDynamicArray);
		addConstraintMultipleNameType(MAP, "SetGet", tagPosDataConstraintsDynamicArray);

		addConstraintMultipleNameType(MAP, "Increment", tagPosNStepsConstraintsDynamicArray);
		addConstraintMultipleNameType(MAP, "Decrement", tagPosNStepsConstraintsDynamicArray);

		addConstraintEmpty(MAP, "GetInterface");
		addConstraintAlwaysTrue(MAP, "Interface");
		addConstraintMultipleNameType(MAP, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(MAP, "ErrorAck");

		// Boolfield
		final String[][] booleanContentConstraints = { { "Boolean", "UnsignedWord" }, { "Boolean", "UnsignedByte" }, { "Boolean", "UnsignedLong" } };
		// The String[][] overload reads this boolean as dtdOnly. It sets onlyValidForDTD on each
		// type constraint and does not touch lengthUnlimited.
		addConstraintSingleType(BOOLFIELD, "Set", booleanContentConstraints, true);
		addConstraintEmpty(BOOLFIELD, "Get");
		addConstraintSingleType(BOOLFIELD, "Status", booleanContentConstraints, true);
		addConstraintSingleType(BOOLFIELD, "SetGet", booleanContentConstraints, true);

		addConstraintEmpty(BOOLFIELD, "GetInterface");
		addConstraintAlwaysTrue(BOOLFIELD, "Interface");
		// Here true is the lengthUnlimited flag of the Error collection. This makes Boolfield the
		// only classification whose Error registration passes true.
		addConstraintMultipleNameType(BOOLFIELD, "Error", errorConstraints, true);
		addXSDConstraintAlwaysTrue(BOOLFIELD, "ErrorAck");

		// The null base type means a BitField constraint with no base type. Five String arguments
		// select the addConstraintSingleTypeName overload that takes a base type.
		addConstraintSingleTypeName(BITSET, "Set", "BitField", null, "SetOfBits");
		addConstraintEmpty(BITSET, "Get");
		addConstraintSingleTypeName(BITSET, "Status", "BitField", null, "SetOfBits");
		addConstraintSingleTypeName(BITSET, "SetGet", "BitField", null, "SetOfBits");
		addConstraintEmpty(BITSET, "GetInterface");
		addConstraintAlwaysTrue(BITSET, "Interface");
		addConstraintMultipleNameType(BITSET, "Error", errorConstraints);
		addXSDConstraintAlwaysTrue(BITSET, "ErrorAck");

		// Collection
		final String[][] errorConstraintsCollection = { { "ErrorCode", "*" }, { "ErrorInfo", "*" } };

		final String[][] posDataConstraintsCollection = { { "Pos", "*" }, { "Data", "*" } };
		final String[][] tagPosDataConstraintsCollection = { { "Tag", "*" }, { "Pos", "*" }, { "Data", "*" } };
		// Three String arguments select the fixed-arity three-argument overload ahead of varargs,
		// so "*" becomes an arbitrary-type constraint. Collection registers only six optypes: Get,
		// Set, SetGet, Status, ErrorAck and Error. Because its ErrorAck expects Tag, Pos and Data
		// of any type, Collection stays out of unsupportedDTDErrorAckClassifications.
		addConstraintSingleType(COLLECTION, "Get", "*");
		addConstraintMultipleNameType(COLLECTION, "Set", posDataConstraintsCollection);
		addConstraintMultipleNameType(COLLECTION, "SetGet", posDataConstraintsCollection);
		addConstraintMultipleNameType(COLLECTION, "Status", posDataConstraintsCollection);
		addConstraintMultipleNameType(COLLECTION, "ErrorAck", tagPosDataConstraintsCollection);

		addConstraintMultipleNameType(COLLECTION, "Error", errorConstraintsCollection);
	}

	/**
	 * Insertion order fixes each instance's index, and index 0 must stay Unclassified Property
	 * because getDefault returns get(0). The second constructor argument is false for the fifteen
	 * properties and true for the three methods.
	 */
	private static void initInstances() {

		// add the instances
		functionClassifications.add(new MOSTFunctionClassification(UNCLASSIFIED_PROPERTY, false));
		functionClassifications.add(new MOSTFunctionClassification(SWITCH, false));
		functionClassifications.add(new MOSTFunctionClassification(NUMBER, false));
		functionClassifications.add(new MOSTFunctionClassification(TEXT, false));
		functionClassifications.add(new MOSTFunctionClassification(ENUMERATION, false));
		functionClassifications.add(new MOSTFunctionClassification(ARRAY, false));
		functionClassifications.add(new MOSTFunctionClassification(DYNAMIC_ARRAY, false));
		functionClassifications.add(new MOSTFunctionClassification(LONG_ARRAY, false));
		functionClassifications.add(new MOSTFunctionClassification(RECORD, false));
		functionClassifications.add(new MOSTFunctionClassification(SEQUENCE_PROPERTY, false));
		functionClassifications.add(new MOSTFunctionClassification(BOOLFIELD, false));
		functionClassifications.add(new MOSTFunctionClassification(BITSET, false));
		functionClassifications.add(new MOSTFunctionClassification(CONTAINER, false));
		functionClassifications.add(new MOSTFunctionClassification(MAP, false));
		functionClassifications.add(new MOSTFunctionClassification(COLLECTION, false));

		functionClassifications.add(new MOSTFunctionClassification(UNCLASSIFIED_METHOD, true));
		functionClassifications.add(new MOSTFunctionClassification(TRIGGER, true));
		functionClassifications.add(new MOSTFunctionClassification(SEQUENCE_METHOD, true));
	}

	/**
	 * Returns the default Function Classification. DEFAULT = UNCLASSIFIED_PROPERTY.
	 * 
	 * @return default AbstractFunctionClassification
	 */
	public static MOSTFunctionClassification getDefault() {
		// Relies on initInstances adding Unclassified Property first. Reordering that list changes
		// the default.
		return functionClassifications.get(0);
	}

	/**
	 * Returns the MOSTFunctionClassification with the specified name.
	 *
	 * @param name
	 *            Name of the MOSTFunctionClassification to return.
	 *
	 * @return the AbstractFunctionClassification with the specified name.
	 *
	 * @throws AbstractFunctionClassificationException
	 *             Thrown if no AbstractFunctionClassification with specified name
	 *             exists.
	 */
	public static MOSTFunctionClassification named(final String name) throws AbstractFunctionClassificationException {

		// Linear scan that returns the first instance whose name equals the argument,
		// case-sensitively. For example, named("Map") returns the entry at index 13, while
		// named("map") throws. A null name throws NullPointerException at name.equals.
		for (Object element : functionClassifications) {
			MOSTFunctionClassification current = (MOSTFunctionClassification) element;

			if (name.equals(current.getName())) {
				return current;
			}
		}
		// Reached when no name matched. The checked exception forces callers, including every
		// addConstraint helper, to handle unknown names.
		throw new AbstractFunctionClassificationException("Unknown function classification: " + name);
	}

	/**
	 * Resolves the <code>de.evrirel.eedb.network.businessobjects.most.
	 * MOSTFunctionClassification</code> object on deserialization.
	 *
	 * @throws InvalidObjectException
	 *             Thrown if unknown object is deserialized.
	 *
	 * @return the Resolved object.
	 * @throws AbstractFunctionClassificationException
	 *             Thrown if no classification with this name exists.
	 */
	private Object readResolve() throws InvalidObjectException, AbstractFunctionClassificationException {

		// Java serialization calls this after reading a copy. Swapping the copy for the registered
		// instance with the same name keeps one object per classification, so identity comparisons
		// stay valid after deserialization. An unknown name surfaces as the
		// AbstractFunctionClassificationException thrown by named.
		MOSTFunctionClassification instance = named(getName());

		if (instance != null)
			return instance;

		throw new InvalidObjectException("unknown MOSTFunctionClassification: " + getName());
	}

	protected static void addConstraintAlwaysTrue(final String classificationName, final String optypeName)
			throws AbstractFunctionClassificationException, OptypeException {

		// Every always-true registration stores the one object returned by getInstance. The empty
		// collections, by contrast, are created per optype.
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), ParameterConstraintCollectionAlwaysTrue.getInstance());
	}

	protected static void addXSDConstraintAlwaysTrue(final String classificationName, final String optypeName)
			throws AbstractFunctionClassificationException, OptypeException {

		addConstraintAlwaysTrue(classificationName, optypeName);

		// Must run only for the ErrorAck optype: containsUnsupportedErrorAckClassification treats
		// membership in this set as meaning that ErrorAck was registered this way.
		unsupportedDTDErrorAckClassifications.add(classificationName);
	}

	protected static void addConstraintEmpty(final String classificationName, final String optypeName)
			throws AbstractFunctionClassificationException, OptypeException {

		// Resolves the optype twice, once for the collection and once as the key. Both calls must
		// name the same optype.
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), new ParameterConstraintCollectionEmpty(MOSTOptype.named(optypeName)));
	}

	protected static void addConstraintMultipleNameType(final String classificationName, final String optypeName, final String[][] nameTypeStrings,
			final boolean lengthUnlimited) throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		// Raw collection, filled in row order. The constraint collection therefore checks
		// parameters in the same positional order as the rows.
		Collection constraints = new ArrayList<>(nameTypeStrings.length);
		for (String[] nameTypeString : nameTypeStrings) {
			String type = nameTypeString[1];
			String baseType = null;
			if (nameTypeString.length > 2)
				baseType = nameTypeString[2];

			// "*" in the type column yields an arbitrary-type constraint, and any base type in
			// that row is ignored. Any other value is resolved by MOSTParameterType.named and
			// paired with the base type, which may be null.
			if ("*".equals(type))
				constraints.add(new ParameterConstraintArbitraryParameterType());
			else
				constraints.add(new ParameterConstraintType(MOSTParameterType.named(type), baseType));
		}

		// lengthUnlimited is handed to the collection; the three-argument overload below passes
		// false.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionMultiple(MOSTOptype.named(optypeName), constraints, lengthUnlimited);

		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintMultipleNameType(final String classificationName, final String optypeName, final String[][] nameTypeStrings)
			throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		// Defaults to a fixed-length parameter list.
		addConstraintMultipleNameType(classificationName, optypeName, nameTypeStrings, false);
	}

	protected static void addConstraintSingleNumber(final String classificationName, final String optypeName)
			throws OptypeException, AbstractFunctionClassificationException {

		// Uses the two-argument single-collection constructor, so no length flag is set here.
		ParameterConstraint constraint = new ParameterConstraintNumberBaseType();
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraint);

		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintSingleType(final String classificationName, final String optypeName, final String typeName,
			final boolean lengthUnlimited) throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		ParameterConstraint constraint;
		// "*" means any parameter type; any other name must be known to MOSTParameterType.named.
		if ("*".equals(typeName))
			constraint = new ParameterConstraintArbitraryParameterType();
		else
			constraint = new ParameterConstraintType(MOSTParameterType.named(typeName));

		// The flag comes from the caller. The three-argument overload passes false, and Sequence
		// Property passes true.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraint, lengthUnlimited);
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintSingleType(final String classificationName, final String optypeName, final String typeName)
			throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		addConstraintSingleType(classificationName, optypeName, typeName, false);
	}

	protected static void addConstraintSingleTypeName(final String classificationName, final String optypeName, final String type, final String name,
			final boolean lengthUnlimited) throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		ParameterConstraint constraint;
		if ("*".equals(type))
			constraint = new ParameterConstraintArbitraryParameterType();
		else
			constraint = new ParameterConstraintType(MOSTParameterType.named(type));
		// Builds the same single-parameter collection as the four-argument addConstraintSingleType
		// with a type name: no base type, and length taken from the flag.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraint, lengthUnlimited);
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintSingleType(final String classificationName, final String optypeName, final String... types)
			throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		// Each name is resolved in order into an array of the same length, so the constraint
		// accepts a parameter of any one of the listed types.
		AbstractParameterType[] paramTypes = new AbstractParameterType[types.length];
		for (int i = 0; i < types.length; i++)
			paramTypes[i] = MOSTParameterType.named(types[i]);

		ParameterConstraint constraint = new ParameterConstraintTypes(paramTypes);
		// No length flag is passed, unlike the single-type overloads.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraint);
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintSingleType(final String classificationName, final String optypeName, final String[][] typesSubtypes)
			throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		addConstraintSingleType(classificationName, optypeName, typesSubtypes, false);
	}

	protected static void addConstraintSingleType(final String classificationName, final String optypeName, final String[][] typesSubtypes,
			final boolean dtdOnly) throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		// One ParameterConstraintType per row, with index 0 as the type and index 1 as the base
		// type; both entries must be present.
		Collection<ParameterConstraintType> constraints = new ArrayList<>(typesSubtypes.length);
		for (String[] typesSubtype : typesSubtypes) {
			MOSTParameterType type = MOSTParameterType.named(typesSubtype[0]);
			String baseType = typesSubtype[1];
			ParameterConstraintType c = new ParameterConstraintType(type, baseType);
			// dtdOnly is applied to every constraint in the collection; the three-argument
			// overload passes false.
			c.setOnlyValidForDTD(dtdOnly);
			constraints.add(c);
		}

		// This constructor takes a collection of alternative type constraints for the single
		// parameter.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraints);
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	protected static void addConstraintSingleTypeName(final String classificationName, final String optypeName, final String type, final String baseType,
			final String name) throws OptypeException, AbstractFunctionClassificationException, ParameterTypeException {

		ParameterConstraint constraint;
		if ("*".equals(type))
			constraint = new ParameterConstraintArbitraryParameterType();
		else
			constraint = new ParameterConstraintType(MOSTParameterType.named(type), baseType);
		// The base type is kept, and the collection is always fixed-length.
		ParameterConstraintCollection constCollection = new ParameterConstraintCollectionSingle(MOSTOptype.named(optypeName), constraint, false);
		named(classificationName).constraints.put(MOSTOptype.named(optypeName), constCollection);
	}

	/**
	 * Returns all instances of the MOSTFunctionClassification.
	 *
	 * @return all instances of the MOSTFunctionClassification.
	 */
	public static List<MOSTFunctionClassification> getAllInstances() {

		// Returns the registry list itself rather than a copy, so any change a caller makes to it
		// changes what named, getDefault and readResolve see.
		return functionClassifications;
	}

	public static List getAllNames() {

		// A new raw list on each call, in registry order, so Unclassified Property comes first.
		List names = new ArrayList<>();

		for (Object element : functionClassifications) {

			AbstractFunctionClassification classification = (AbstractFunctionClassification) element;
			names.add(classification.getName());
		}

		return names;
	}

	public static boolean containsUnsupportedErrorAckClassification(final AbstractFunction mostFunction) {

		// True only when both conditions hold. For example, a Switch function whose optypes
		// include ErrorAck returns true. A Trigger or Collection function returns false even with
		// ErrorAck, because neither name is in the set.
		if (unsupportedDTDErrorAckClassifications.contains(mostFunction.getFunctionClassificationName()))
			return mostFunction.getOptypeNames().contains("ErrorAck");

		return false;
	}

}
