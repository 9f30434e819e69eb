/*
 * Turns a function catalog parsed by XMLBeans into business objects and adds each one to the
 * ImportContext's business-object list. importCatalog drives the import in a fixed order: catalog
 * attributes first, then the three static shared maps are cleared and filled with signals, then
 * parameters, then functions, and only then are the FBlocks built. Parameters are built
 * recursively by initParameter, which picks a property kind from the data type. Records, arrays
 * and streams name other parameters, and findParam resolves those names by looking first in the
 * shared map, then in a local set, then in every business object already created. Because the
 * shared maps are static, their contents carry over between calls until the next importCatalog
 * clears them.
 */
package de.evrirel.eedb.network.exchange.xml.fcat3.importing;

import com.mostcooperation.Array;
import com.mostcooperation.BitOriented;
import com.mostcooperation.BitValue;
import com.mostcooperation.CatalogVersion;
import com.mostcooperation.DataElement;
import com.mostcooperation.DataElementReference;
import com.mostcooperation.DataType;
import com.mostcooperation.DoubleValueRange;
import com.mostcooperation.FBlock;
import com.mostcooperation.FloatValueRange;
import com.mostcooperation.Function;
import com.mostcooperation.FunctionCatalog;
import com.mostcooperation.MethodClass;
import com.mostcooperation.Modification;
import com.mostcooperation.NamedSharedDataElementReference;
import com.mostcooperation.OPType;
import com.mostcooperation.ParamStreamCase;
import com.mostcooperation.ParameterSequence;
import com.mostcooperation.PropertyClass;
import com.mostcooperation.SByteValueRange;
import com.mostcooperation.SLongLongValueRange;
import com.mostcooperation.SLongValueRange;
import com.mostcooperation.SWordValueRange;
import com.mostcooperation.SharedDataElementReference;
import com.mostcooperation.SharedFunctionReference;
import com.mostcooperation.SharedSignalReference;
import com.mostcooperation.SignalSequence;
import com.mostcooperation.StreamContents;
import com.mostcooperation.StreamSignal;
import com.mostcooperation.StreamSignalReference;
import com.mostcooperation.StreamSignals;
import com.mostcooperation.TEnumReserved;
import com.mostcooperation.TEnumValue;
import com.mostcooperation.UByteValueRange;
import com.mostcooperation.ULongLongValueRange;
import com.mostcooperation.ULongValueRange;
import com.mostcooperation.UWordValueRange;
import com.mostcooperation.ValueRangeBase;
import com.mostcooperation.VersionEx;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibilityException;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.BitOrientedRange;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.Modification4FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.OptypeException;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterSimpleBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.exchange.xml.importing.ImportException;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

/**
 * A utility with static members only. The shared-element maps below hold state for the import that
 * is currently running.
 */
public final class ImportHelperXSD31 {

	/**
	 * Maps the schema's property class to its classification. It is filled once in the static
	 * block and read by getClassification for functions that have a property.
	 */
	private static final HashMap<PropertyClass.Enum, MOSTFunctionClassification> PROPERTY_MAP = new HashMap<PropertyClass.Enum, MOSTFunctionClassification>();

	/**
	 * The method counterpart of PROPERTY_MAP, read by getClassification for functions that have no
	 * property.
	 */
	private static final HashMap<MethodClass.Enum, MOSTFunctionClassification> METHOD_MAP = new HashMap<MethodClass.Enum, MOSTFunctionClassification>();

	/**
	 * Maps a shared function's name to the function built for it. When a name repeats, only the
	 * first one is kept, and importFBlock resolves SharedFunctionReference names here.
	 */
	private static final HashMap<String, MOSTFunction> SHARED_FUNCTION_MAP = new HashMap<String, MOSTFunction>();

	/**
	 * Maps a shared parameter's name to its parameter. findParam checks this map before anything
	 * else. A repeated name replaces the earlier entry.
	 */
	private static final HashMap<String, MOSTParameter> SHARED_PARAMETER_MAP = new HashMap<String, MOSTParameter>();

	/**
	 * Maps a shared signal's name to its signal. createSignals and findSignal consult it, and a
	 * repeated name replaces the earlier entry.
	 */
	private static final HashMap<String, Signal> SHARED_SIGNAL_MAP = new HashMap<String, Signal>();

	static {
		// If any named() lookup throws, the puts after it are skipped. The maps then hold only the
		// entries put before the failure, and getClassification returns null for the missing
		// classes.
		try {
			PROPERTY_MAP.put(PropertyClass.SWITCH, MOSTFunctionClassification.named("Switch"));
			PROPERTY_MAP.put(PropertyClass.NUMBER, MOSTFunctionClassification.named("Number"));
			PROPERTY_MAP.put(PropertyClass.TEXT, MOSTFunctionClassification.named("Text"));
			PROPERTY_MAP.put(PropertyClass.ENUMERATION, MOSTFunctionClassification.named("Enumeration"));
			PROPERTY_MAP.put(PropertyClass.BOOL_FIELD, MOSTFunctionClassification.named("Boolfield"));
			PROPERTY_MAP.put(PropertyClass.BIT_SET, MOSTFunctionClassification.named("Bitset"));
			PROPERTY_MAP.put(PropertyClass.CONTAINER, MOSTFunctionClassification.named("Container"));
			PROPERTY_MAP.put(PropertyClass.RECORD, MOSTFunctionClassification.named("Record"));
			PROPERTY_MAP.put(PropertyClass.ARRAY, MOSTFunctionClassification.named("Array"));
			PROPERTY_MAP.put(PropertyClass.DYNAMIC_ARRAY, MOSTFunctionClassification.named("Dynamic Array"));
			PROPERTY_MAP.put(PropertyClass.LONG_ARRAY, MOSTFunctionClassification.named("Long Array"));
			PROPERTY_MAP.put(PropertyClass.MAP, MOSTFunctionClassification.named("Map"));
			PROPERTY_MAP.put(PropertyClass.UNCLASSIFIED_PROPERTY, MOSTFunctionClassification.named("Unclassified Property"));
			PROPERTY_MAP.put(PropertyClass.SEQUENCE_PROPERTY, MOSTFunctionClassification.named("Sequence Property"));
			PROPERTY_MAP.put(PropertyClass.COLLECTION, MOSTFunctionClassification.named("Collection"));
			METHOD_MAP.put(MethodClass.TRIGGER_METHOD, MOSTFunctionClassification.named("Trigger"));
			METHOD_MAP.put(MethodClass.UNCLASSIFIED_METHOD, MOSTFunctionClassification.named("Unclassified Method"));
			METHOD_MAP.put(MethodClass.SEQUENCE_METHOD, MOSTFunctionClassification.named("Sequence Method"));
		} catch (AbstractFunctionClassificationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private so that no instances can be created.
	 */
	private ImportHelperXSD31() {
	}

	/**
	 * Entry point for one catalog. The order of the steps matters, because each later step
	 * resolves names against the objects the earlier steps registered.
	 */
	public static void importCatalog(FunctionCatalog catalog, ImportContext c) throws ImportException {
		if (catalog.getCatalogVersion() != null) {
			createCatalogVersion(catalog.getCatalogVersion(), c);
		}
		
		// The maps are cleared before any shared element is read, so names left over from a
		// previous import cannot resolve in this one.
		initSharedElements();
		
		// Shared signals come first because stream parameters, including shared ones, look up
		// signals by name in SHARED_SIGNAL_MAP.
		if (catalog.isSetSharedSignals()) {
			importSharedSignals(catalog, c);
		}
		
		// Shared parameters come before every function so that parameter references inside
		// functions and FBlocks find them in SHARED_PARAMETER_MAP.
		if (catalog.isSetSharedParameters()) {
			importSharedParameters(catalog, c);
		}
		
		if (catalog.isSetSharedFunctions()) {
			// createFunction registers each function in the business objects even when its name is
			// a duplicate that does not make it into the map.
			for (FunctionCatalog.SharedFunctions.SharedFunction sharedFunction : catalog.getSharedFunctions().getSharedFunctionArray()) {
				MOSTFunction function = createFunction(sharedFunction.getFunction(), c);
				function.setDirectlyShared(true);
				// The first function with a given name wins. A later one with the same name is
				// created but cannot be reached through a SharedFunctionReference.
				if (SHARED_FUNCTION_MAP.get(sharedFunction.getName()) == null) {
					SHARED_FUNCTION_MAP.put(sharedFunction.getName(), function);
				}
			}
		}
		
		// FBlocks come last, since their shared function references need SHARED_FUNCTION_MAP to be
		// complete.
		if (catalog.getFBlockArray() != null) {
			for (FBlock b : catalog.getFBlockArray()) {
				importFBlock(b, c);
			}
		}
	}

	/**
	 * Works in two passes. The first pass creates a shell for every shared parameter and registers
	 * it by name. The second pass fills in each shell's type. A shared parameter can therefore
	 * refer to one declared after it: a record A with a field referring to B, declared later,
	 * finds B in the map during the second pass.
	 */
	private static void importSharedParameters(FunctionCatalog catalog, ImportContext c) throws ImportException {
		// Links each shell to its XML element so that the second pass can read the element's data
		// type. Iteration order of a HashMap is unspecified, which does not matter here because
		// every name was registered in the first pass.
		Map<MOSTParameter, FunctionCatalog.SharedParameters.SharedParameter> sharedMap = new HashMap<MOSTParameter, FunctionCatalog.SharedParameters.SharedParameter>();
		FunctionCatalog.SharedParameters.SharedParameter[] sharedParameterArray = catalog.getSharedParameters().getSharedParameterArray();
		for (FunctionCatalog.SharedParameters.SharedParameter sharedParam : sharedParameterArray) {
			MOSTParameter param = createSharedParameter(sharedParam.getParameter(), c);
			SHARED_PARAMETER_MAP.put(sharedParam.getName(), param);
			sharedMap.put(param, sharedParam);
		}
		
		for (Map.Entry<MOSTParameter, FunctionCatalog.SharedParameters.SharedParameter> e : sharedMap.entrySet()) {
			initParameter(e.getValue().getParameter().getDataType(), c, e.getKey());
		}

	}

	/**
	 * Returns true for the data-type kinds whose contents can name other parameters: short
	 * streams, streams, records and arrays, in both their type and legacy forms.
	 */
	private static boolean mayContainParamReferences(DataType type) {
		return type.isSetTShortStream() || type.isSetTStream() || 
			type.isSetTRecordType() || type.isSetTRecordLegacy() ||
			type.isSetTArrayType() || type.isSetTArrayLegacy();
	}

	/**
	 * Each signal is created and added to the business objects. It is stored under its shared
	 * name, which can differ from the signal's own name.
	 */
	private static void importSharedSignals(FunctionCatalog catalog, ImportContext c) throws ImportException {
		for (FunctionCatalog.SharedSignals.SharedSignal signal : catalog.getSharedSignals().getSharedSignalArray()) {
			SHARED_SIGNAL_MAP.put(signal.getName(), createSignal(signal.getStreamSignal(), c));
		}
	}

	/**
	 * Called once per importCatalog, before any shared element is read.
	 */
	private static void initSharedElements() {
		SHARED_PARAMETER_MAP.clear();
		SHARED_SIGNAL_MAP.clear();
		SHARED_FUNCTION_MAP.clear();
	}

	/**
	 * Copies the catalog header into a FunctionCatalogAttributes object, hands it to the factory
	 * and adds it to the business objects.
	 */
	private static void createCatalogVersion(CatalogVersion catalogVersion, ImportContext c) throws ImportException {
		FunctionCatalogAttributes attributes = new FunctionCatalogAttributes();
		attributes.setAuthor(catalogVersion.getAuthor());
		attributes.setCompany(catalogVersion.getCompany());
		attributes.setNumber(catalogVersion.getRelease());
		attributes.setDate(createDate(catalogVersion.getDate(), catalogVersion.getTime()));
		
		if (catalogVersion.getModificationArray().length > 0) {
			for (Modification mod : catalogVersion.getModificationArray()) {
				// Each modification's date is always the context's new-element time. The
				// modification dates given in the XML are not read here, unlike in initVersion.
				Modification4FunctionCatalogAttributes modification = attributes.addModification(null);
				modification.setChange(mod.getChange());
				modification.setReason(mod.getReason());
				modification.setDate(c.getNewElementDateTime());
			}
		}
		((XMLFactory)c.getFactory()).setAttributes(attributes);
		c.getBusinessobjects().add(attributes);
	}

	/**
	 * Builds the FBlock, adds functions defined inline, then adds shared functions by name. The
	 * same shared MOSTFunction object is added to every FBlock that references it.
	 */
	private static void importFBlock(FBlock b, ImportContext c) throws ImportException {
		MOSTFBlock fBlock = createFBlock(b, c);
		if (b.getFunctionArray() != null) {
			for (Function f : b.getFunctionArray()) {
				fBlock.addFunction(createFunction(f, c));
			}
		}
		if (b.getSharedFunctionReferenceArray() != null) {
			for (SharedFunctionReference f : b.getSharedFunctionReferenceArray()) {
				MOSTFunction function = SHARED_FUNCTION_MAP.get(f.getName());
				// A missing shared function aborts the whole import instead of being skipped.
				if (function == null) {
					throw new ImportException("Invalid data: FBlock '" + fBlock.getName() + 
							"' references to missing SharedFunction '" + f.getName() + "'");
				}
				MOSTFunctionInstance inst = fBlock.addFunction(function);
				// The reference id is recorded only when the XML sets one and addFunction returned
				// an instance. It is stored on a SharedReference that ties the shared function to
				// this FBlock's instance.
				if (f.isSetId() && inst != null) {
					SharedReference ref = function.createSharedReference(inst);
					ref.setFctId(f.getId());
				}
			}
		}
	}

	/**
	 * Copies the FBlock header and version data and registers the block. The FBlockVersion element
	 * must be present, because it is dereferenced for access and version data.
	 */
	private static MOSTFBlock createFBlock(FBlock b, ImportContext c) {
		MOSTFBlock fBlock = new MOSTFBlock(b.getName());
		fBlock.setDescription(b.getDescription());
		// The narrowing cast keeps only the low 32 bits of the long id.
		fBlock.setProtocolId((int) b.getId());
		fBlock.setAccessVisibility(getAccess(b.getFBlockVersion().getAccess()));
		initVersion(fBlock, b.getFBlockVersion(), c);
		
		c.getBusinessobjects().add(fBlock);
		return fBlock;
	}

	/**
	 * Builds a function with its version data, parameters and op types. It is added to the
	 * business objects after its parameters, which createParamsAndOpTypes adds first.
	 */
	private static MOSTFunction createFunction(Function f, ImportContext c) throws ImportException {
		MOSTFunction function = new MOSTFunction(f.getName());
		function.setDescription(f.getDescription());
		function.setFunctionGroupName(f.getFunctionGroup());
		function.setProtocolId(f.getId());
		function.setAccessVisibility(getAccess(f.getFunctionVersion().getAccess()));
		// An occurrence value that is out of range leaves the occurrence unset instead of failing
		// the import. Unknown names are mapped to null by getOccurence.
		try {
			function.setOccurrence(getOccurence(f.getOccurrence()));
		} catch (XmlValueOutOfRangeException ex) {
		}
		function.setVirtual(f.getVirtual());
		function.setWellKnown(f.getWellknown());

		function.setFunctionClassification(getClassification(f));
		
		initVersion(function, f.getFunctionVersion(), c);
		
		// Parameters must exist before the op types, because each op-type argument is resolved
		// against the set returned by createParameters.
		createParamsAndOpTypes(function, f, c);
		c.getBusinessobjects().add(function);
		
		return function;
	}

	/**
	 * Combines the calendar day from date with the clock time from time into one Date. A null date
	 * yields null, whatever time holds.
	 */
	private static Date createDate(Calendar date, Calendar time) {
		if (date == null) {
			return null;
		}
		GregorianCalendar c = new GregorianCalendar();
		// Starting from date's own instant means every field that is not set below keeps that
		// instant's value.
		c.setTime(date.getTime());
		c.set(Calendar.YEAR, date.get(Calendar.YEAR));
		c.set(Calendar.MONTH, date.get(Calendar.MONTH));
		c.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
		c.setTimeZone(date.getTimeZone());
		if (time != null) {
			c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, time.get(Calendar.SECOND));
			c.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
		} else {
			// Without a time, only the millisecond field is forced to 987. Hour, minute and second
			// stay as they came from date's instant.
			c.set(Calendar.MILLISECOND, 987);
		}
		return c.getTime();
	}

	/**
	 * Copies author, company, date, release and modifications from v, which must not be null. The
	 * release overwrites the element's number only when present.
	 */
	private static void initVersion(Version element, VersionEx v, ImportContext c) {
		element.setAuthor(v.getAuthor());
		element.setCompany(v.getCompany());
		element.setDate(createDate(v.getDate(), v.getTime()));
		if (v.getRelease() != null) {
			element.setNumber(v.getRelease());
		}
		if (v.getModificationArray() != null) {
			for (Modification m : v.getModificationArray()) {
				Modification4Version mod = element.addModification(null);
				mod.setChange(m.getChange());
				mod.setReason(m.getReason());
				mod.setUserInfo(m.getAuthor());
				// A modification without a date of its own gets the context's new-element time.
				if (m.getDate() != null) {
					mod.setDate(createDate(m.getDate(), m.getTime()));
				} else {
					mod.setDate(c.getNewElementDateTime());
				}
			}
		}
	}

	/**
	 * Builds a named parameter from a data element and keeps its group name.
	 */
	private static MOSTParameter createParameter(DataElement p, ImportContext c) throws ImportException {
		MOSTParameter parameter = createParameter(p.getDataType(), p.getName(), p.getDescription(), c);
		parameter.setDataElementGroupName(p.getDataElementGroup());
		return parameter;
	}

	/**
	 * Creates only a shell without a property. The property is attached later, when
	 * importSharedParameters calls initParameter. The shell is marked directly shared and
	 * registered at once, so it can be found by name before its type is known.
	 */
	private static MOSTParameter createSharedParameter(DataElement p, ImportContext c) throws ImportException {
		MOSTParameter param = new MOSTParameter(p.getName());
		param.setDescription(p.getDescription());
		param.setDataElementGroupName(p.getDataElementGroup());
		param.setDirectlyShared(true);
		c.getBusinessobjects().add(param);
		
		return param;
	}

	/**
	 * The bit length is narrowed to int. Any signedness other than SIGNED, including an absent
	 * one, yields an unsigned signal.
	 */
	private static Signal createSignal(StreamSignal s, ImportContext c) throws ImportException {
		Signal sig = new Signal(s.getName());
		sig.setDescription(s.getDescription());
		sig.setLength((int) s.getBitLength());
		sig.setSigned(StreamSignal.Signedness.SIGNED.equals(s.getSignedness()));

		c.getBusinessobjects().add(sig);
		
		return sig;
	}

	/**
	 * Creates the element parameter of an array, named after the array element itself.
	 */
	private static MOSTParameter createParameter(Array p, ImportContext c) throws ImportException {
		return createParameter(p.getDataType(), p.getName(), p.getDescription(), c);
	}

	/**
	 * Returns null for a missing data type, and then registers nothing. The parameter is
	 * registered after initParameter, so any nested parameters built during that call appear
	 * earlier in the business-object list.
	 */
	private static MOSTParameter createParameter(DataType d, String name, String desc, ImportContext c) throws ImportException {
		if (d == null) {
			return null;
		}
		MOSTParameter param = new MOSTParameter(name);
		param.setDescription(desc);
		
		initParameter(d, c, param);
		
		c.getBusinessobjects().add(param);

		return param;
	}

	/**
	 * Picks a property kind from the data type. The first matching branch wins, in this order:
	 * array, record, boolean, bit field, CStream, enumeration, number, stream, string,
	 * length-coded string. If no branch matches, the void property set here is kept.
	 */
	private static void initParameter(DataType d, ImportContext c, MOSTParameter param) throws ImportException {
		ParameterProperty p = new ParameterVoidProperty();
		if (d.getTArrayLegacy() != null || d.getTArrayType() != null) {
			// When both forms are present, the legacy form is used.
			boolean legacy = d.getTArrayLegacy() != null;
			Long maxElemCount;
			if (legacy) {
				p = new ParameterArrayProperty(findMOSTParamType("Array"));
				// The maximum element count becomes the textual size, and it is null when the XML
				// leaves it out.
				maxElemCount = d.getTArrayLegacy().isSetMaxElementCount() ? Long.valueOf(d.getTArrayLegacy().getMaxElementCount()) : null;
			} else {
				p = new ParameterArrayTypeProperty(findMOSTParamType("ArrayType"));
				// Only the non-legacy array type carries an element-count byte length.
				maxElemCount = d.getTArrayType().isSetMaxElementCount() ? Long.valueOf(d.getTArrayType().getMaxElementCount()) : null;
				((AbstractParameterArrayProperty) p).setElementCount((int) d.getTArrayType().getElementCountByteLength());
			}
			p.setBaseTypeString("Array");
			((AbstractParameterArrayProperty) p).setSize(maxElemCount != null ? String.valueOf(maxElemCount) : null);

			// Both array forms are cast to Array, so either one must implement that interface.
			XmlObject o = legacy ? d.getTArrayLegacy() : d.getTArrayType();
			// An inline element type gets a new nested parameter. A reference is resolved with an
			// empty local set, so only the shared map and the business objects are searched. If
			// the array has neither, the sub-parameter is left untouched.
			if (((Array) o).isSetDataType()) {
				((AbstractParameterArrayProperty) p).resetSubParameter(createParameter((Array) o, c));
			} else if (((Array) o).getSharedDataElementReference() != null) {
				((AbstractParameterArrayProperty) p).resetSubParameter(findParam(((Array) o).getSharedDataElementReference().getName(), 
						new HashSet<MOSTParameter>(), c));
			}
		} else if (d.getTRecordLegacy() != null || d.getTRecordType() != null) {
			boolean legacy = d.getTRecordLegacy() != null;
			if (legacy) {
				p = new ParameterRecordProperty(findMOSTParamType("Record"));
			} else {
				p = new ParameterRecordTypeProperty(findMOSTParamType("RecordType"));
			}
			// The record property is attached to param before its fields are resolved. The
			// setProperty at the end attaches the same object again.
			param.setProperty(p);
			SharedDataElementReference[] refArray = legacy ? d.getTRecordLegacy().getSharedRecordFieldReferenceArray() : 
				d.getTRecordType().getSharedRecordFieldReferenceArray();
			NamedSharedDataElementReference[] namedRefs = legacy ? d.getTRecordLegacy().getNamedSharedRecordFieldReferenceArray() :
				d.getTRecordType().getNamedSharedRecordFieldReferenceArray();
			DataElement[] recFields = legacy ? d.getTRecordLegacy().getTRecordFieldArray() : 
				d.getTRecordType().getTRecordFieldArray();
			// Fields are added by kind, not in document order: plain shared references first, then
			// named shared references, then inline fields.
			for (SharedDataElementReference reference : refArray) {
				((AbstractParameterRecordProperty) p).addField(findParam(reference.getName(), new HashSet<MOSTParameter>(), c));
			}
			for (NamedSharedDataElementReference reference : namedRefs) {
				// For a named reference, the field is the shared parameter found through nameRef.
				// The local name and description are stored on a SharedReference attached to that
				// field position.
				AbstractRecordFieldPosition pos = ((AbstractParameterRecordProperty) p).addField(findParam(reference.getNameRef(), new HashSet<MOSTParameter>(), c));
				SharedReference sharedRef = ((MOSTParameter) pos.getField()).createSharedReference(pos);
				sharedRef.setName(reference.getName());
				sharedRef.setDescription(reference.getDescription());
			}
			// Each inline field becomes a new parameter registered in the business objects.
			for (DataElement field : recFields) {
				((AbstractParameterRecordProperty) p).addField(createParameter(field.getDataType(), field.getName(), 
						field.getDescription(), c));
			}
		} else if (d.getTBoolean() != null) {
			p = new ParameterSimpleBooleanProperty(findMOSTParamType("BooleanSimple"));
		} else if (d.getTBitField() != null) {
			p = new ParameterBitFieldProperty(findMOSTParamType("BitField"));
			((ParameterBitFieldProperty) p).setLength((int) d.getTBitField().getTotalByteLength());
			// Each bit becomes a case keyed by a single-position range (bitPos, null) and carries
			// the bit's true and false display names.
			for (BitValue f : d.getTBitField().getBitValueArray()) {
				((ParameterBooleanProperty) p).addCase(new IntegerRange(f.getBitPos(), null),
					new BitFieldPosition(f.getBitPos(), f.getTrueDisplayName(), f
						.getFalseDisplayName(), f.getName()));
			}
		} else if (d.getTCStream() != null) {
			// A missing maximum length is passed as null.
			Integer maxLength = d.getTCStream().isSetMaxLength() ? 
					Integer.valueOf(d.getTCStream().getMaxLength()) : null;
			p = new ParameterCStreamProperty(findMOSTParamType("CStream"), maxLength, 
					d.getTCStream().getMediaType(), null);
		} else if (d.getTEnum() != null) {
			p = new ParameterEnumerationProperty(findMOSTParamType("Enumeration"));
			// Plain values are added before reserved ranges, so the case order is all values
			// first, then all reserved ranges.
			for (TEnumValue e : d.getTEnum().getTEnumValueArray()) {
				ParameterEnumerationCase caseProp = new ParameterEnumerationCase();
				((ParameterEnumerationProperty) p).addCase(caseProp);
				caseProp.setDescription(e.getDescription());
				caseProp.setSymbolicName(e.getName());
				// A code of 3 gives the indicator lowest 3 and highest null, a single value. A
				// value without a code gets 0.
				caseProp.getIndicator().setLowestValue(e.getCode() != null ? e.getCode().intValue() : 0);
				caseProp.getIndicator().setHighestValue(null);
				caseProp.setReserved(false);
			}
			for (TEnumReserved e : d.getTEnum().getTEnumReservedArray()) {
				ParameterEnumerationCase caseProp = new ParameterEnumerationCase();
				((ParameterEnumerationProperty) p).addCase(caseProp);
				caseProp.setSymbolicName(e.getDisplayName());
				// A reserved range takes both ends. Start 10 and end 20, for example, give an
				// indicator of 10 to 20, marked reserved.
				caseProp.getIndicator().setLowestValue(e.getStartCode().intValue());
				caseProp.getIndicator().setHighestValue(e.getEndCode().intValue());
				caseProp.setReserved(true);
			}
		} else if (isNumberProperty(d)) {
			p = createNumberProperty(d, c);
		} else if (d.getTStream() != null || d.getTShortStream() != null) {
			// createStreamProperty attaches the property to param itself as well as returning it.
			p = createStreamProperty(param, d, c);
		} else if (d.getTString() != null) {
			p = new ParameterStringProperty(findMOSTParamType("String"));
			((ParameterStringProperty) p).setLength(BigInteger.valueOf(d.getTString().getMaxSize()));
		} else if (d.getTLengthCodedString() != null) {
			p = new ParameterLCStringProperty(findMOSTParamType("LCString"));
			((ParameterLCStringProperty) p).setLength(BigInteger.valueOf(d.getTLengthCodedString().getMaxSize()));
		}
		param.setProperty(p);
	}

	/**
	 * Creates the function's own parameters, then one op type for each operation present in the
	 * XML. The property branch is taken whenever a property exists, and any method is then
	 * ignored.
	 */
	private static void createParamsAndOpTypes(MOSTFunction function, Function f, ImportContext c) throws ImportException {
		Set<MOSTParameter> params = createParameters(f.getParameters(), c);

		if (f.getProperty() != null) {
			// findOpType returns null for a name it does not know, and createOpType passes that
			// value to addOptype unchanged.
			createOpType(function, params, f.getProperty().getSet(), findOpType("Set"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getGet(), findOpType("Get"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getSetGet(), findOpType("SetGet"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getIncrement(), findOpType("Increment"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getDecrement(), findOpType("Decrement"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getErrorAck(), findOpType("ErrorAck"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getStatus(), findOpType("Status"), f.getParameters(), c);
			createOpType(function, params, f.getProperty().getError(), findOpType("Error"), f.getParameters(), c);
		} else if (f.getMethod() != null) {
			createOpType(function, params, f.getMethod().getStart(), findOpType("Start"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getAbort(), findOpType("Abort"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getStartResult(), findOpType("StartResult"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getStartResultAck(), findOpType("StartResultAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getAbortAck(), findOpType("AbortAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getStartAck(), findOpType("StartAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getErrorAck(), findOpType("ErrorAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getProcessingAck(), findOpType("ProcessingAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getProcessing(), findOpType("Processing"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getResult(), findOpType("Result"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getResultAck(), findOpType("ResultAck"), f.getParameters(), c);
			createOpType(function, params, f.getMethod().getError(), findOpType("Error"), f.getParameters(), c);
		}
	}

	/**
	 * Adds the op-type call and its channel, then one argument per parameter reference, in
	 * reference order. An absent OPType adds nothing. A present one with no references still adds
	 * an argument-less call.
	 */
	private static void createOpType(MOSTFunction f, Set<MOSTParameter> params, OPType t, MOSTOptype o, Function.Parameters p, ImportContext c) throws ImportException {
		if (t == null) {
			return;
		}
		
		try {
			OptypeCall call = f.addOptype(o);
			call.setChannel(findOpTypeChannel(t));
			if (t.getParameterReferenceArray() == null) {
				return;
			}
			
			for (DataElementReference ref : t.getParameterReferenceArray()) {
				// A named shared reference is matched by its local name. When one matches, the
				// argument is taken straight from SHARED_PARAMETER_MAP under that reference's
				// nameRef.
				NamedSharedDataElementReference namedRef = findNamedSharedRef(p.getNamedSharedParameterReferenceArray(), ref.getName(), true);
				
				MOSTParameter param;
				
				if (namedRef != null) {
					param = SHARED_PARAMETER_MAP.get(namedRef.getNameRef());
				} else {
					param = findParam(ref.getName(), params, c);
				}
				
				// Unlike stream fields, which are skipped, an op-type argument that cannot be
				// resolved aborts the import.
				if (param == null) {
					throw new ImportException("Could not resolve parameter " + ref.getName());
				}
				OptypeCallPosition pos = f.addArgument(o, param);
				if (namedRef != null) {
					// The local name and the description from the named reference are kept on a
					// SharedReference tied to this argument position.
					SharedReference sharedRef = param.createSharedReference(pos);
					sharedRef.setName(ref.getName());
					sharedRef.setDescription(namedRef.getDescription());
				}
			}
		} catch (ModelViolation e1) {
			throw new ImportException(e1);
		} catch (IllegalOptypeCallTransformation e2) {
			throw new ImportException(e2);
		}
	}

	/**
	 * Returns the first reference whose local name (useName true) or target name (useName false)
	 * equals name. A null array yields null. Both callers in this class pass true.
	 */
	private static NamedSharedDataElementReference findNamedSharedRef(NamedSharedDataElementReference[] namedRefs, String name, boolean useName) {
		if (namedRefs == null) {
			return null;
		}
		for (NamedSharedDataElementReference ref : namedRefs) {
			if ((useName && ref.getName().equals(name)) ||
			 (!useName && ref.getNameRef().equals(name))) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * Maps the channel code 1 to CONTROL, 2 to MOST_HIGH, 3 to ETHERNET and 4 to OTHER. Any other
	 * code, or no channel at all, yields null.
	 */
	private static OptypeCall.Channel findOpTypeChannel(OPType optype) {
		if (optype.getChannel() != null) {
			switch (optype.getChannel().intValue()) {
				case 1:
					return OptypeCall.Channel.CONTROL;
				case 2:
					return OptypeCall.Channel.MOST_HIGH;
				case 3:
					return OptypeCall.Channel.ETHERNET;
				case 4:
					return OptypeCall.Channel.OTHER;
			}
		}
		return null;
	}

	/**
	 * Looks up the property class when a property exists, otherwise the method class. A function
	 * with neither dereferences a null method.
	 */
	private static AbstractFunctionClassification getClassification(Function f) {
		return f.getProperty() != null ? PROPERTY_MAP
				.get(f.getProperty().getClass1()) : METHOD_MAP.get(f
				.getMethod().getClass1());
	}

	/**
	 * Maps the access value by its text. A name AccessVisibility does not know falls back to
	 * PUBLIC.
	 */
	private static AccessVisibility getAccess(VersionEx.Access.Enum a) {
		try {
			return AccessVisibility.named(a.toString());
		} catch (AccessVisibilityException e) {
			return AccessVisibility.PUBLIC;
		}
	}

	/**
	 * Big endian is the result both for an explicit big-endian order and for a missing one. Every
	 * other value gives little endian.
	 */
	private static ParameterStreamCase.ByteOrder getByteOrder(SignalSequence.ByteOrder.Enum a) {
		return a == null || a.equals(SignalSequence.ByteOrder.BIG_ENDIAN) ? ParameterStreamCase.ByteOrder.BigEndian : ParameterStreamCase.ByteOrder.LittleEndian;
	}

	/**
	 * Looks up the occurrence by its text. A null input, or a name that lookup rejects, yields
	 * null.
	 */
	private static MOSTFunction.Occurrence getOccurence(Function.Occurrence.Enum o) {
		try {
			return o != null ? MOSTFunction.Occurrence.lookup(o.toString()) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isNumberProperty(DataType d) {
		return d.getTSByte() != null || 
			d.getTSLong() != null || 
			d.getTSWord() != null || 
			d.getTUByte() != null || 
			d.getTSLongLong() != null || 
			d.getTULongLong() != null || 
			d.getTULong() != null || 
			d.getTUWord() != null || 
			d.getTFloat() != null || 
			d.getTDouble() != null;
	}

	/**
	 * Integer kinds carry exponent, step, unit and value ranges, and the unsigned kinds also carry
	 * bit-oriented ranges. Float and double carry only unit and value ranges.
	 */
	private static ParameterNumberProperty createNumberProperty(DataType d, ImportContext c) throws ImportException {
		ParameterNumberProperty p = new ParameterNumberProperty(findMOSTParamType("Number"), false);
		if (d.getTSByte() != null) {
			initRanges(c, p, "SignedByte", d.getTSByte(), d.getTSByte().getValueRangeArray(), null);
		} else if (d.getTSLong() != null) {
			initRanges(c, p, "SignedLong", d.getTSLong(), d.getTSLong().getValueRangeArray(), null);
		} else if (d.getTSWord() != null) {
			initRanges(c, p, "SignedWord", d.getTSWord(), d.getTSWord().getValueRangeArray(), null);
		} else if (d.getTSLongLong() != null) {
			initRanges(c, p, "SignedLongLong", d.getTSLongLong(), d.getTSLongLong().getValueRangeArray(), null);
		} else if (d.getTULongLong() != null) {
			initRanges(c, p, "UnsignedLongLong", d.getTULongLong(), d
					.getTULongLong().getValueRangeArray(), d.getTULongLong().getBitOrientedArray());
		} else if (d.getTUByte() != null) {
			initRanges(c, p, "UnsignedByte", d.getTUByte(), d.getTUByte()
					.getValueRangeArray(), d.getTUByte().getBitOrientedArray());
		} else if (d.getTULong() != null) {
			initRanges(c, p, "UnsignedLong", d.getTULong(), d.getTULong()
					.getValueRangeArray(), d.getTULong().getBitOrientedArray());
		} else if (d.getTUWord() != null) {
			initRanges(c, p, "UnsignedWord", d.getTUWord(), d.getTUWord()
					.getValueRangeArray(), d.getTUWord().getBitOrientedArray());
		} else if (d.getTFloat() != null) {
			initRanges(c, p, "Float", d.getTFloat().getUnit(), d.getTFloat().getValueRangeArray());
		} else if (d.getTDouble() != null) {
			initRanges(c, p, "Double", d.getTDouble().getUnit(), d.getTDouble().getValueRangeArray());
		} else {
			throw new ImportException("Invalid number parameter property");
		}
		
		return p;
	}

	/**
	 * Handles the integer kinds. Exponent and step are null when absent. bitRanges is null for the
	 * signed kinds, which skips bit-oriented ranges.
	 */
	private static void initRanges(ImportContext c, ParameterNumberProperty p,
		String type, com.mostcooperation.Integer tInt, ValueRangeBase[] ranges, BitOriented[] bitRanges) throws ImportException {
		p.setBaseTypeString(type);
		p.setExponent(tInt.isSetExponent() ? BigInteger
				.valueOf(tInt.getExponent()) : null);
		p.setStep(tInt.isSetStep() ? BigInteger.valueOf(tInt.getStep())
				: null);
		if (tInt.getUnit() != null) {
			// The unit is matched by name against all units in the factory. With no match,
			// findUnit returns null and the unit is set to null.
			p.setUnit(findUnit(tInt.getUnit().toString(), c));
		}
		for (ValueRangeBase tRange : ranges) {
			p.addRange(initRange(tRange));
		}
		if (bitRanges != null) {
			for (BitOriented bitRange : bitRanges) {
				p.addBitRange(createBitRange(bitRange));
			}
		}
	}

	/**
	 * Copies a bit-oriented sub-range, given by bit position and bit length, together with its
	 * name and description.
	 */
	private static BitOrientedRange createBitRange(BitOriented bitRange) {
		BitOrientedRange range = new BitOrientedRange(bitRange.getBitPos(), bitRange.getBitLength());
		range.setName(bitRange.getName());
		range.setDescription(bitRange.getDescription());
		return range;
	}

	/**
	 * The float and double variant: no exponent and no step, only unit and value ranges.
	 */
	private static void initRanges(ImportContext c, ParameterNumberProperty p,
			String type, com.mostcooperation.Number.Unit.Enum tUnit, ValueRangeBase[] ranges) throws ImportException {
		p.setBaseTypeString(type);
		if (tUnit != null) {
			p.setUnit(findUnit(tUnit.toString(), c));
		}
		for (ValueRangeBase tRange : ranges) {
			p.addRange(initRange(tRange));
		}
	}

	/**
	 * Builds the min/max range and copies the range's name and description onto it.
	 */
	private static NumberBigIntegerRange initRange(ValueRangeBase tRange) throws ImportException {
		NumberBigIntegerRange range = createRange(tRange);
		range.setName(tRange.getName());
		range.setDescription(tRange.getDescription());
		return range;
	}

	/**
	 * Dispatches on the concrete range class and passes its min and max on. A range class not
	 * listed here aborts the import.
	 */
	private static NumberBigIntegerRange createRange(ValueRangeBase tRange) throws ImportException {
		if (tRange instanceof SByteValueRange) {
			return new NumberBigIntegerRange(((SByteValueRange) tRange).getMin(), ((SByteValueRange) tRange).getMax());
		} else if (tRange instanceof SLongLongValueRange) {
			return new NumberBigIntegerRange(((SLongLongValueRange) tRange).getMin(), ((SLongLongValueRange) tRange).getMax());
		} else if (tRange instanceof SLongValueRange) {
			return new NumberBigIntegerRange(((SLongValueRange) tRange).getMin(), ((SLongValueRange) tRange).getMax());
		} else if (tRange instanceof SWordValueRange) {
			return new NumberBigIntegerRange(((SWordValueRange) tRange).getMin(), ((SWordValueRange) tRange).getMax());
		} else if (tRange instanceof UByteValueRange) {
			return new NumberBigIntegerRange(((UByteValueRange) tRange).getMin(), ((UByteValueRange) tRange).getMax());
		} else if (tRange instanceof ULongLongValueRange) {
			return new NumberBigIntegerRange(((ULongLongValueRange) tRange).getMin(), ((ULongLongValueRange) tRange).getMax());
		} else if (tRange instanceof ULongValueRange) {
			return new NumberBigIntegerRange(((ULongValueRange) tRange).getMin(), ((ULongValueRange) tRange).getMax());
		} else if (tRange instanceof UWordValueRange) {
			return new NumberBigIntegerRange(((UWordValueRange) tRange).getMin(), ((UWordValueRange) tRange).getMax());
		} else if (tRange instanceof FloatValueRange) {
			return new NumberBigIntegerRange(((FloatValueRange) tRange).getMin(), ((FloatValueRange) tRange).getMax());
		} else if (tRange instanceof DoubleValueRange) {
			return new NumberBigIntegerRange(((DoubleValueRange) tRange).getMin(), ((DoubleValueRange) tRange).getMax());
		} else {
			throw new ImportException("Invalid number parameter property");
		}
	}

	/**
	 * A stream without a parameters element gives an empty set, which findParam then searches
	 * without result.
	 */
	private static Set<MOSTParameter> createParameters(StreamContents.Parameters parameters, ImportContext c) throws ImportException {
		if (parameters == null) {
			return new HashSet<MOSTParameter>();
		} else {
			return createParameters(parameters.getParameterArray(), c);
		}
	}

	/**
	 * Same null handling as above, for a function's parameters element.
	 */
	private static Set<MOSTParameter> createParameters(Function.Parameters parameters, ImportContext c) throws ImportException {
		if (parameters == null) {
			return new HashSet<MOSTParameter>();
		} else {
			return createParameters(parameters.getParameterArray(), c);
		}
	}

	/**
	 * Returns a HashSet, so callers get no order. The sort only fixes the order in which
	 * parameters are created and registered in the business objects.
	 */
	private static Set<MOSTParameter> createParameters(DataElement[] paramsArray, ImportContext c) throws ImportException {
		Set<MOSTParameter> params = new HashSet<MOSTParameter>();
		
		// Arrays.asList is backed by paramsArray, so the sort reorders the caller's array in
		// place.
		List<DataElement> sortedParamArray = Arrays.asList(paramsArray);
		Collections.sort(sortedParamArray, new Comparator<DataElement>() {
			@Override
			public int compare(DataElement o1, DataElement o2) {
				// Streams always last, even if they are not last in XML,
				// but only reliably when there is only one stream in the list
				if (o1.getDataType() != null && o2.getDataType() != null && 
						(o1.getDataType().isSetTStream() || o2.getDataType().isSetTStream()) ) {
					// With a stream S and a number N, compare(S, N) returns 1, so S sorts after N.
					// Collections.sort is stable, so items that are not streams keep their
					// relative order.
					return o1.getDataType().isSetTStream() ? 1 : o2.getDataType().isSetTStream() ? -1 : 1;
				} else {
					return 0;
				}
			}
		});
		
		if (paramsArray != null) {
			for (DataElement param : sortedParamArray) {
				params.add(createParameter(param, c));
			}
		}
		return params;
	}

	/**
	 * Collects locally defined signals, then shared signals by name. A shared reference whose name
	 * is not in SHARED_SIGNAL_MAP is skipped without error.
	 */
	private static Set<Signal> createSignals(StreamSignals s, ImportContext c) throws ImportException {
		Set<Signal> signals = new HashSet<Signal>();
		if (s != null && s.getStreamSignalArray() != null) {
			for (StreamSignal sig : s.getStreamSignalArray()) {
				signals.add(createSignal(sig, c));
			}
		}
		if (s != null && s.getSharedSignalReferenceArray() != null) {
			for (SharedSignalReference sig : s.getSharedSignalReferenceArray()) {
				if (SHARED_SIGNAL_MAP.get(sig.getName()) != null) {
					signals.add(SHARED_SIGNAL_MAP.get(sig.getName()));
				}
			}
		}
		return signals;
	}

	/**
	 * Builds a short-stream or stream property, attaches it to param, creates the stream's own
	 * parameters and signals, then adds cases. A stream switch takes precedence over a parameter
	 * or signal sequence.
	 */
	private static ParameterStreamProperty createStreamProperty(MOSTParameter param, DataType d, ImportContext c) throws ImportException {
		ParameterStreamProperty p;
		StreamContents contents;
		if (d.getTShortStream() != null) {
			contents = d.getTShortStream();
			MOSTParameterType type = findMOSTParamType("ShortStream");
			p = new ParameterShortStreamProperty(type);
			// A short stream has no minimum length. Its maximum length is used both as the length
			// and as the explicit maximum.
			p.setMinLength(null);
			p.setLength(d.getTShortStream().isSetMaxLength() ? Long.valueOf(d
					.getTShortStream().getMaxLength()) : null);
			if (d.getTShortStream().isSetMaxLength()) {
				((ParameterShortStreamProperty) p).setMaxLength((long) d
						.getTShortStream().getMaxLength());
			}
		} else {
			contents = d.getTStream();
			MOSTParameterType type = findMOSTParamType("Stream");
			p = new ParameterStreamProperty(type);
			p.setMinLength(d.getTStream().isSetMinLength() ? Long.valueOf(d.getTStream().getMinLength()) : null);
			p.setLength(d.getTStream().isSetLength() ? Long.valueOf(d.getTStream().getLength()) : null);
		}

		param.setProperty(p);

		Set<MOSTParameter> parameters = new HashSet<MOSTParameter>();
		Set<Signal> signals = new HashSet<Signal>();
		NamedSharedDataElementReference[] namedRefs = null;

		// The named references are kept so that switch cases can map local field names to shared
		// parameters.
		if (contents.isSetParameters()) {
			parameters = createParameters(contents.getParameters(), c);
			namedRefs = contents.getParameters().getNamedSharedParameterReferenceArray();
		}
		if (contents.isSetStreamSignals()) {
			signals = createSignals(contents.getStreamSignals(), c);
		}
		
		if (contents.isSetStreamSwitch()) {
			if (contents.getStreamSwitch().getParamStreamCaseArray() != null) {
				for (ParamStreamCase psc : contents.getStreamSwitch().getParamStreamCaseArray()) {
					ParameterStreamCase pCase = new ParameterStreamCase();
					pCase.setDescription(psc.getDescription());
	
					p.addCase(pCase);
					// The selector values in the XML become the case indicator, computed by
					// createIntegerRange.
					IntegerRange range = createIntegerRange(psc, psc.getMinSelectorValue(), psc.getMaxSelectorValue());
					pCase.setIndicator(range);
					// A case is range-editable only when both ends of its indicator are set.
					pCase.setRangeEditable(range != null && range.getLowestValue() != null && range.getHighestValue() != null);
					
					if (psc.getStreamParamReferenceArray() != null) {
						createFields(pCase, namedRefs, psc.getStreamParamReferenceArray(), parameters, c, false);
					}
				}
			}
	
			try {
				// The selector is resolved through findParam like any field. An unresolved name
				// passes null to resetDiscriminatorParameter.
				p.resetDiscriminatorParameter(findParam(contents.getStreamSwitch().getSelectorName(), parameters, c));
			} catch (IllegalOptypeCallTransformation e) {
				throw new ImportException(e);
			}
		} else if (contents.isSetParameterSequence() || contents.isSetSignalSequence()) {
			ParameterStreamCase pCase = new ParameterStreamCase();
			// The description prefers the parameter sequence, while the fields below prefer the
			// signal sequence when both are set.
			pCase.setDescription(contents.isSetParameterSequence() ? contents.getParameterSequence().getDescription() :
				contents.getSignalSequence().getDescription());
			p.addCase(pCase);
			if (contents.isSetSignalSequence()) {
				// Without an explicit byte order, the case keeps its default.
				if (contents.getSignalSequence().isSetByteOrder()) {
					pCase.setByteOrder(getByteOrder(contents.getSignalSequence().getByteOrder()));
				}
				createFields(pCase, contents.getSignalSequence(), signals, c);
			} else if (contents.isSetParameterSequence()) {
				createFields(pCase, contents, parameters, c);
			}
		}
		
		return p;
	}

	/**
	 * Without a minimum selector, the SelectorValue attribute is used, or "0" when that is absent.
	 * When max is missing or has the same text as min, a single value is built from min.
	 * Otherwise, min "2" and max "5" give the range 2 to 5. If parsing fails, the range falls back
	 * to the single value from min.
	 */
	private static final IntegerRange createIntegerRange(XmlObject o, XmlAnySimpleType min, XmlAnySimpleType max) {
		if (min == null) {
			//Value is in SelectorValue attribute
			XmlAnyTypeImpl selectorValue = (XmlAnyTypeImpl) o.selectAttribute(new QName("SelectorValue"));
			return IntegerRange.newFrom(selectorValue != null ? selectorValue.getStringValue() : "0");
		}
		if (max == null || StringUtilities.equals(min.getStringValue(), max.getStringValue())) {
			return IntegerRange.newFrom(min.getStringValue());
		}
		try {
			return new IntegerRange(Integer.parseInt(min.getStringValue()), Integer.parseInt(max.getStringValue()));
		} catch (NumberFormatException e) {
			return IntegerRange.newFrom(min.getStringValue());
		}
	}

	/**
	 * Plain signal references are added before repeated ones, and the repeated ones are marked
	 * cyclic.
	 */
	private static void createFields(ParameterStreamCase pCase, SignalSequence signalSequence, Set<Signal> signals, ImportContext c) {
		createFields(pCase, signalSequence.getStreamSignalReferenceArray(), signals, c, false);
		createFields(pCase, signalSequence.getStreamSignalReferenceRepeatedArray(), signals, c, true);
	}

	private static void createFields(ParameterStreamCase pCase, StreamContents contents, Set<MOSTParameter> params, ImportContext c) {
		// namedRefs stays null when the stream has no parameters element, as on the switch path.
		NamedSharedDataElementReference[] namedRefs = contents.isSetParameters() ? 
				contents.getParameters().getNamedSharedParameterReferenceArray() : null;
		// The parameter sequence must be set; the only caller checks isSetParameterSequence first.
		ParameterSequence paramSeq = contents.getParameterSequence();
		createFields(pCase, namedRefs, paramSeq.getStreamParamReferenceArray(), params, c, false);
		createFields(pCase, namedRefs, paramSeq.getStreamParamReferenceRepeatedArray(), params, c, true);
	}

	/**
	 * For each reference, a named shared reference is looked up by local name and the field is
	 * resolved through its nameRef; otherwise through the reference name itself. A name that
	 * cannot be resolved is skipped, not reported.
	 */
	private static void createFields(ParameterStreamCase pCase, NamedSharedDataElementReference[] nameRefs, DataElementReference[] refs, Set<MOSTParameter> params, ImportContext c, boolean cyclic) {
		if (refs == null) {
			return;
		}
		for (DataElementReference ref : refs) {
			String paramName = ref.getName();
			NamedSharedDataElementReference namedRef = findNamedSharedRef(nameRefs, paramName, true);
			MOSTParameter param = findParam(namedRef != null ? namedRef.getNameRef() : paramName, params, c);
			if (param != null) {
				StreamFieldPosition pos = pCase.addField(param);
				pos.setCyclic(cyclic);
				if (namedRef != null) {
					// The name and description of the named reference are kept on a
					// SharedReference for this stream position.
					SharedReference sharedRef = ((MOSTParameter) pos.getField()).createSharedReference(pos);
					sharedRef.setName(namedRef.getName());
					sharedRef.setDescription(namedRef.getDescription());
				}
			}
		}
	}

	/**
	 * Adds one field per resolvable signal reference and skips names that cannot be found.
	 */
	private static void createFields(ParameterStreamCase pCase, StreamSignalReference[] refs, Set<Signal> signals, ImportContext c, boolean cyclic) {
		if (refs == null) {
			return;
		}
		for (StreamSignalReference ref : refs) {
			Signal signal = findSignal(ref.getName(), signals, c);
			if (signal != null) {
				pCase.addField(signal).setCyclic(cyclic);
			}
		}
	}

	/**
	 * Resolves in this order: shared parameters, then the local set, then any MOSTParameter
	 * already among the business objects. If "Speed" is both a shared and a local parameter, the
	 * shared one wins.
	 */
	private static MOSTParameter findParam(String name, Set<MOSTParameter> params, ImportContext c) {
		if (SHARED_PARAMETER_MAP.get(name) != null) {
			return SHARED_PARAMETER_MAP.get(name);
		}
		for (MOSTParameter p : params) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return findParam(name, c);
	}

	/**
	 * Returns the first match in business-object order, so an earlier-registered parameter with
	 * the same name hides later ones.
	 */
	private static MOSTParameter findParam(String name, ImportContext c) {
		for (Object o : c.getBusinessobjects()) {
			if (o instanceof MOSTParameter && ((MOSTParameter) o).getName().equals(name)) {
				return (MOSTParameter) o;
			}
		}
		return null;
	}

	/**
	 * Same precedence as findParam: shared signals, then the local set, then the first signal with
	 * that name among the business objects.
	 */
	private static Signal findSignal(String name, Set<Signal> signals, ImportContext c) {
		if (SHARED_SIGNAL_MAP.get(name) != null) {
			return SHARED_SIGNAL_MAP.get(name);
		}
		for (Signal s : signals) {
			if (s.getName().equals(name)) {
				return s;
			}
		}
		for (Object o : c.getBusinessobjects()) {
			if (o instanceof Signal && ((Signal) o).getName().equals(name)) {
				return (Signal) o;
			}
		}
		return null;
	}

	/**
	 * Reads every unit from the factory on each call and returns the first whose name matches, or
	 * null.
	 */
	private static MOSTUnit findUnit(String name, ImportContext c) {
		for (MOSTUnit unit : c.getFactory().readAllObjects(MOSTUnit.class)) {
			if (unit.getName().equals(name)) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Maps a type name to its parameter type. Callers get null for a name the type does not know.
	 */
	public static MOSTParameterType findMOSTParamType(String type) {
		try {
			return MOSTParameterType.named(type);
		} catch (ParameterTypeException e) {
			return null;
		}
	}

	/**
	 * Maps an op-type name to its MOSTOptype, or null when the name is unknown.
	 */
	private static MOSTOptype findOpType(String type) {
		try {
			return MOSTOptype.named(type);
		} catch (OptypeException e) {
			return null;
		}
	}
}
