/*
 * Static checks run over MOST function blocks, functions, parameters and signals before XML
 * export, and report each problem by adding an error or warning to a ConstraintCheckResult as a
 * message key plus an argument array. The function-level DTD check matches the classification name
 * against the parameter property kinds it allows, then checks how discriminators are reused within
 * each optype call. The XSD checks cover identifier ranges, NCName validity, name uniqueness, and
 * rules specific to enumeration, boolean, bitfield, number, void and stream parameters.
 * Block-level checks group functions or blocks by protocol id to find duplicates. The class has no
 * fields, so no state is shared between calls, and most checks route through the checkMinMax and
 * checkNameAndUniqueness helpers.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.BitOrientedRange;
import de.evrirel.eedb.network.businessobjects.most.IParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeException;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterSimpleBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.errorhandling.ConstraintBundle;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.CompareTo;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Constraint checks for XML export.
 */
public class FunctionXMLConstraintMOST {

	/**
	 * Checks a given function and if any error occur writes it into the <code>result</code>.
	 * 
	 * @param f
	 *            the function under test
	 * @param r
	 *            the errors list
	 */
	public static void checkConstraint(MOSTFunction f, ConstraintCheckResult r) {
		// Both checks append to the same result and neither stops the other, so a function can
		// collect classification errors and discriminator errors in one pass.
		checkFunctionDTDConstraints(f, r);
		checkFunctionDiscriminatorParameter(f, r);
	}

	/**
	 * A thin wrapper, so the public entry point and the per-function check stay separately
	 * callable.
	 */
	private static void checkFunctionDiscriminatorParameter(MOSTFunction f, ConstraintCheckResult r) {
		getErrorListFunctionDiscriminatorParameter(f, r);
	}
	
	/**
	 * Utility method for checking consistency of {@link ParameterStreamProperty} discriminator parameter
	 * for a given function
	 * 
	 * @param function
	 * @param r
	 *            the errors list
	 */
	public static void getErrorListFunctionDiscriminatorParameter(MOSTFunction function, ConstraintCheckResult r) {
		// Uses getAllParameters, not getAllOptypeParameters as the DTD check does, so membership
		// is tested against the function's full parameter collection.
		Collection<? extends AbstractParameter> funcParams = function.getAllParameters();
		for (AbstractParameter curParam : funcParams) {
			if(curParam.getProperty() instanceof ParameterStreamProperty) {
				ParameterStreamProperty streamProp = (ParameterStreamProperty) curParam.getProperty();
				AbstractParameter discriminatorParam = streamProp.getDiscriminatorParameter();
				// Stream properties without a discriminator are skipped; only a discriminator that
				// is set can fail the membership test.
				if (discriminatorParam != null) {
					// Membership relies on the collection's contains, so the discriminator must be
					// one of this function's parameters; a same-named parameter owned by another
					// function still raises the error.
					if (!funcParams.contains(discriminatorParam)) {
						Object[] args = { function.getNameAndNumber(), discriminatorParam.getNameAndNumber() };
						r.addError("FunctionXMLConstraintMOST.constraint.DiscriminatorParameter", args);
					}
				}
			}
		}
	}	

	/**
	 * Creates a list of actual fData DTD-related constraints.
	 * 
	 * @param f
	 * @param r
	 */
	public static void checkFunctionDTDConstraints(AbstractFunction f, ConstraintCheckResult r) {
		// The classification is matched by exact, case-sensitive string equality. A name that
		// matches no branch, including null, skips the type checks and only reaches the
		// discriminator-usage check at the end.
		String fc = f.getFunctionClassificationName();
		Collection<? extends AbstractParameter> parameters = f.getAllOptypeParameters();
		
		// Each branch follows the same pattern: the first parameter whose property kind is not
		// allowed produces one error, and break stops the loop. A function therefore gets at most
		// one classification error here, however many parameters are wrong.
		if ("Boolfield".equals(fc)) {
			for (AbstractParameter param : parameters) {
				// Number properties are only accepted for Boolfield when they support bit ranges.
				// A plain number parameter without bit-range support fails the function.
				if (!(param.getProperty() instanceof ParameterBooleanProperty ||
						param.getProperty() instanceof ParameterBitFieldProperty ||
						param.getProperty() instanceof ParameterVoidProperty
						|| (param.getProperty() instanceof ParameterNumberProperty && ((ParameterNumberProperty) param.getProperty())
								.isBitRangeSupported()))) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Boolfield", args);
					break;
				}
			}
		} else if ("Switch".equals(fc) || "Boolfield".equals(fc) || "Bitset".equals(fc)) {
			// no parameter restrictions checked
		} else if ("Number".equals(fc)) {
			// Number functions accept only number or void parameters; any string, enumeration or
			// stream parameter triggers the error.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterNumberProperty ||
						param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Number", args);
					break;
				}
			}
		} else if ("Text".equals(fc)) {
			// Any property implementing IParameterStringProperty passes, so every string flavour
			// that implements that interface is accepted without being listed.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof IParameterStringProperty ||
						param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Text", args);
					break;
				}
			}
		} else if ("Enumeration".equals(fc)) {
			// Enumeration functions also accept plain numbers besides enumeration and void
			// properties.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterEnumerationProperty ||
						param.getProperty() instanceof ParameterNumberProperty ||
						param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Enumeration", args);
					break;
				}
			}
		} else if ("Container".equals(fc)) {
			// Container functions accept only the three stream property kinds and void; records
			// and arrays are rejected.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterVoidProperty
						|| param.getProperty() instanceof ParameterStreamProperty
						|| param.getProperty() instanceof ParameterCStreamProperty
						|| param.getProperty() instanceof ParameterShortStreamProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Container", args);
					break;
				}
			}
		} else if ("Record".equals(fc)) {
			// Record functions accept record, number and void properties, but not the record type
			// property, which only the sequence and unclassified branches list.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterRecordProperty ||
						param.getProperty() instanceof ParameterNumberProperty ||
						param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Record", args);
					break;
				}
			}
		} else if ("Dynamic Array".equals(fc) || "Array".equals(fc) || "Map".equals(fc) || "Long Array".equals(fc)) {
			// Four array-like classifications share this branch and report under one message key.
			// Anything derived from AbstractParameterArrayProperty counts as an array here.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof AbstractParameterArrayProperty ||
						param.getProperty() instanceof ParameterNumberProperty ||
						param.getProperty() instanceof ParameterVoidProperty))
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Array", args);
					break;
				}
			}
		} else if ("Sequence Property".equals(fc)) {
			// Sequence Property accepts the array-type and record-type properties but neither
			// ParameterRecordProperty nor AbstractParameterArrayProperty, unlike Unclassified
			// Property below.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterBooleanProperty
						|| param.getProperty() instanceof ParameterSimpleBooleanProperty
						|| param.getProperty() instanceof ParameterBitFieldProperty
						|| param.getProperty() instanceof ParameterNumberProperty
						|| param.getProperty() instanceof ParameterEnumerationProperty
						|| param.getProperty() instanceof IParameterStringProperty
						|| param.getProperty() instanceof ParameterStreamProperty
						|| param.getProperty() instanceof ParameterCStreamProperty
						|| param.getProperty() instanceof ParameterShortStreamProperty
						|| param.getProperty() instanceof ParameterArrayTypeProperty
						|| param.getProperty() instanceof ParameterRecordTypeProperty
						|| param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.SequenceProperty", args);
					break;
				}
			}
		} else if ("Unclassified Property".equals(fc)) {
			// Unclassified Property has the widest allowed set, adding record properties and all
			// array properties to what Sequence Property allows.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterBooleanProperty
						|| param.getProperty() instanceof ParameterSimpleBooleanProperty
						|| param.getProperty() instanceof ParameterNumberProperty
						|| param.getProperty() instanceof IParameterStringProperty
						|| param.getProperty() instanceof ParameterEnumerationProperty
						|| param.getProperty() instanceof ParameterBitFieldProperty
						|| param.getProperty() instanceof ParameterStreamProperty
						|| param.getProperty() instanceof ParameterCStreamProperty
						|| param.getProperty() instanceof ParameterShortStreamProperty
						|| param.getProperty() instanceof ParameterRecordProperty
						|| param.getProperty() instanceof ParameterArrayTypeProperty
						|| param.getProperty() instanceof ParameterRecordTypeProperty
						|| param.getProperty() instanceof AbstractParameterArrayProperty
						|| param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.UnclassifiedProperty", args);
					break;
				}
			}
		} else if ("Trigger".equals(fc)) {
			// Trigger is restricted to numbers and void, like Number, but reports under its own
			// message key.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterNumberProperty ||
						param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.Trigger", args);
					break;
				}
			}
		} else if ("Sequence Method".equals(fc)) {
			// The same set as Sequence Property, listed in a different order; record and general
			// array properties are again excluded.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterBooleanProperty
						|| param.getProperty() instanceof ParameterSimpleBooleanProperty
						|| param.getProperty() instanceof ParameterBitFieldProperty
						|| param.getProperty() instanceof ParameterNumberProperty
						|| param.getProperty() instanceof ParameterEnumerationProperty
						|| param.getProperty() instanceof IParameterStringProperty
						|| param.getProperty() instanceof ParameterStreamProperty
						|| param.getProperty() instanceof ParameterCStreamProperty
						|| param.getProperty() instanceof ParameterArrayTypeProperty
						|| param.getProperty() instanceof ParameterRecordTypeProperty
						|| param.getProperty() instanceof ParameterShortStreamProperty
						|| param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.SequenceMethod", args);
					break;
				}
			}
		} else if ("Unclassified Method".equals(fc)) {
			// The same allowed set as Unclassified Property, reported under the method-specific
			// key.
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterBooleanProperty
						|| param.getProperty() instanceof ParameterSimpleBooleanProperty
						|| param.getProperty() instanceof ParameterNumberProperty
						|| param.getProperty() instanceof IParameterStringProperty
						|| param.getProperty() instanceof ParameterEnumerationProperty
						|| param.getProperty() instanceof ParameterBitFieldProperty
						|| param.getProperty() instanceof ParameterStreamProperty
						|| param.getProperty() instanceof ParameterCStreamProperty
						|| param.getProperty() instanceof ParameterShortStreamProperty
						|| param.getProperty() instanceof ParameterRecordProperty
						|| param.getProperty() instanceof ParameterArrayTypeProperty
						|| param.getProperty() instanceof ParameterRecordTypeProperty
						|| param.getProperty() instanceof AbstractParameterArrayProperty
						|| param.getProperty() instanceof ParameterVoidProperty)) 
				{
					Object[] args = { f.getNameAndNumber() };
					r.addError("FunctionXMLConstraintMOST.constraint.UnclassifiedMethod", args);
					break;
				}
			}
		} else if ("Collection".equals(fc)) {
			for (AbstractParameter param : parameters) {
				if (!(param.getProperty() instanceof ParameterArrayProperty)) 
				{
					break;
				}
			}
		}
		
		
		// Runs after the classification chain for every function, whether or not a branch matched.
		checkUniqueDiscriminatorUsage(f, r);
	}
	
	/**
	 * Checks the xsd constraints on the fblock.
	 * 
	 * @param f
	 *            the fblock under test
	 * @param r
	 *            the errors list
	 */
	public static void checkFBlockXSDConstraints(MOSTFBlock f, ConstraintCheckResult r) {
		// A block without a protocol id gets the missing-id error; otherwise the id must lie in
		// 0..0xFF inclusive. For example, 0x100 (256) is reported as out of range.
		if (f.getProtocolId() == null) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.FblockIdMissing", new Object[] { f.getName() });
		} else {
			checkMinMax(f, f.getProtocolId(), 0, 0xFF, r, "Identifier");
		} 
	}	
	
	/**
	 * Checks the xsd constraints on the function.
	 * 
	 * @param f
	 *            the function under test
	 * @param r
	 *            the errors list
	 */
	public static void checkFunctionXSDConstraints(AbstractFunction f, ConstraintCheckResult r) {
		// Function ids are checked against 0..0xFFF (4095) inclusive; a null id on a MOSTFunction
		// is reported separately and skips the range, sharing and duplicate checks.
		if (f instanceof MOSTFunction && ((MOSTFunction) f).getProtocolId() == null) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.NullId", new Object[] { f.getName() });
		} else {
			checkMinMax(f, f.getProtocolId(), 0, 0xFFF, r, "Identifier");
			
			// The function id of each shared reference must fit the same 12-bit range as the
			// function's own id.
			if (((MOSTFunction) f).isShared()) {
				for (SharedReference ref : ((MOSTFunction) f).getSharedReferences()) {
					checkMinMax(f, ref.getFctId(), 0, 0xFFF, r, "Identifier");
				}
			}
			
			// A function can belong to several blocks; each block where its id collides with
			// another function adds its own DuplicateId error.
			for (AbstractFBlock fblock : ((MOSTFunction) f).getFBlocks()) {
				if (hasDuplicateId(f.getProtocolId(), fblock)) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.DuplicateId", new Object[]{ f.getName() });
				}
			}
		}
		
		// The occurrence check runs whether or not the id checks above ran.
		if (f instanceof MOSTFunction && ((MOSTFunction) f).getOccurrence() == null) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Occurence", new Object[] { f.getName() });
		}
		
		if (!XMLChar.isValidNCName(f.getName())) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { f.getName(), "Name" });
		}
		
		// Parameter names may form an empty set and single empty names are tolerated, but
		// duplicate names raise NotUnique. Only in that case is the result's
		// hasDuplicateParameters flag set.
		Collection<? extends AbstractParameter> parameters = f.getAllOptypeParameters();
		if (checkNameAndUniqueness(f, parameters, r, true, false, true)) {
			r.hasDuplicateParameters = true;
		}
	}

	/**
	 * Helper method to check if a given object was initialized.
	 * 
	 * @param i
	 *            the object to be tested (used to get the value)
	 * @param min
	 *            the minimum limit
	 * @param max
	 *            the maximum limit
	 * @param r
	 *            the errors list
	 * @param messageKey
	 *            the message key in the resources
	 * @param messageValue
	 *            the message value in the resources
	 */
	public static void checkNotNull(Integer i, final int min, final int max, ConstraintCheckResult r, String messageKey, String messageValue) {
		// Only nullness is tested; the error carries messageValue as its single argument.
		if (i == null) {
			r.addError(messageKey, new Object[] { messageValue });
		}
	}

	/**
	 * Helper method to check if a given object was initialized within a minimum
	 * and maximum value, to be used when DTD exports only support a certain
	 * range.
	 * 
	 * @param o
	 *            the object under test
	 * @param i
	 *            the object to be tested (used to get the value)
	 * @param min
	 *            the minimum limit
	 * @param max
	 *            the maximum limit
	 * @param r
	 *            the errors list
	 * @param messageValue
	 *            the attribute name shown in the message
	 */
	public static void checkMinMax(Nameable o, Integer i, final int min, final int max, ConstraintCheckResult r, String messageValue) {
		// A null value passes silently, and both bounds are inclusive. For example, with min 0 and
		// max 0xFFF, 4095 passes and 4096 adds an error. The message arguments are the object's
		// class label from the bundle key "Diff.Class." plus its simple class name, then the
		// object's name, the value and the attribute label.
		if (i != null && (i.compareTo(min) < 0 || i.compareTo(max) > 0)) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] {
				ConstraintBundle.getBundle().getString("Diff.Class." + o.getClass().getSimpleName()), o.getName(), i, messageValue });
		}
	}
	
	/**
	 * Checks that each discriminator parameter is used at most once among the (sub)parameters
	 * of a given opType call.
	 * 
	 * @param f
	 * @param r
	 */
	public static void checkUniqueDiscriminatorUsage(AbstractFunction f, ConstraintCheckResult r){
		// Each optype call is judged on its own; the usage counts and the discriminator set start
		// empty for every call.
		for(OptypeCall call : f.getOptypeCalls()) {
			HashMap<String, Integer> nKeySharedUsage = new HashMap<String, Integer>();
			Collection<AbstractParameter> discriminators = new HashSet<AbstractParameter>();
			// Arguments are walked in position order, and each argument's whole subparameter tree
			// is flattened, so a discriminator can be counted whether it appears at top level or
			// nested.
			for(AbstractParameter p : call.getArgumentsOrderByPosition()) {
				for(AbstractParameter sp : p.getAllSubparametersWithRecursionCheck()) {
					// Every subparameter that names a discriminator contributes that discriminator
					// to the set; the HashSet keeps one entry per discriminator.
					if(sp.getProperty().getDiscriminatorParameter() != null ) {
						discriminators.add(sp.getProperty().getDiscriminatorParameter());
					}
					// Counts are keyed by parameter name rather than identity, so two distinct
					// parameters with the same name add to one count. For example, if "Len" occurs
					// in two argument trees its count becomes 2.
					int t = nKeySharedUsage.get(sp.getName()) == null ? 0 : nKeySharedUsage.get(sp.getName());
					nKeySharedUsage.put(sp.getName(), ++t);
				}
			}


			// A discriminator whose name was counted more than once in this call produces one
			// warning for the call. A discriminator that never appears among the call's
			// subparameters has no count and is ignored.
			for(AbstractParameter d : discriminators) {
				if(nKeySharedUsage.get(d.getName()) != null){
					if(nKeySharedUsage.get(d.getName()) > 1) {
						r.addWarning("FunctionXMLConstraintMOST.constraint.UniqueParamUsage", new Object[] { f.getName(), d.getName(), call.getName() });
					}
				}				
			}
		}
	}

	/**
	 * Checks whether more than one function under an FBlock has the given ID.
	 * 
	 * @param id
	 *            the ID to look for
	 * @param f
	 *            the FBlock under test
	 * @return true if more than one function has the ID
	 */
	private static boolean hasDuplicateId(Integer id, AbstractFBlock f) {
		// A null id never matches, so functions without an id are never reported as duplicates.
		// The set collapses the same function listed twice, and a lexCompareTo result of 0 is
		// treated as equality.
		Set<MOSTFunction> s = new HashSet<MOSTFunction>();
		for (AbstractFunction lf : f.getFunctions()) {
			if (id != null && CompareTo.lexCompareTo(id, lf.getProtocolId()) == 0) {
				s.add((MOSTFunction) lf);
			}
		}
		// The queried function itself is among the matches, so a single match is not a duplicate;
		// at least two distinct functions must share the id.
		return s.size() >  1;
	}

	/**
	 * Returns the functions under an FBlock which (according to the xsd) have
	 * the same ID.
	 * 
	 * @param f
	 *            the FBlock under test
	 * @return the functions having duplicate IDs (can be up to n)
	 */
	public static Collection<MOSTFunction> findFunctionsWithDuplicateIds(MOSTFBlock f) {
		// Each function's id is tested against the whole block, which is quadratic in the number
		// of functions. For example, if three functions share id 0x010, each query finds three
		// matches and all three are returned.
		Collection<MOSTFunction> duplicateIDs = new HashSet<MOSTFunction>();
		for (AbstractFunction lf : f.getFunctions()) {
			if (hasDuplicateId(lf.getProtocolId(), f)) {
				duplicateIDs.add((MOSTFunction) lf);
			}
		}
		return duplicateIDs;
	}	
	
	/**
	 * Checks the XSD constraints on the parameter, uniqueness of the nested
	 * components.
	 * 
	 * @param f
	 *            the function under test
	 * @param p
	 *            the parameter under test
	 * @param r
	 *            the errors list
	 */
	public static void checkParameterXSDConstraints(AbstractFunction f, AbstractParameter p, ConstraintCheckResult r) {

		// The type-specific checks run first, then name uniqueness inside the parameter's stream
		// cases or record fields.
		checkParameterXSDConstraint(f, p, r);

		checkDuplicateSharedRefs(p, r);

	}

	/**
	 * Checks the XSD warnings.
	 * 
	 * @param f
	 *            the function under test
	 * @param r
	 *            the warning list
	 */
	public static void checkFunctionXSDWarnings(AbstractFunction f, ConstraintCheckResult r) {
		// Optypes named exactly "Interface" or "GetInterface" are gathered first, and each one
		// then gets a warning naming the optype and the function.
		HashSet<AbstractOptype> interfaceOptypes = new HashSet<AbstractOptype>();
		for (AbstractOptype o : f.getOptypes()) {
			if (o.getName().equals("Interface") || o.getName().equals("GetInterface")) {
				interfaceOptypes.add(o);
			}
		}
		for (AbstractOptype o : interfaceOptypes) {
			r.addWarning("FunctionXMLConstraintMOST.warning.xsd30.Interface", new Object[] { o.getName(), f.getName() });
		}

		// Runs the function-level duplicate check over shared parameter names and their aliases,
		// with the same overloaded name as the parameter-level variant.
		checkDuplicateSharedRefs(f, r);
	}

	/**
	 * do not call this method directly, use
	 * {@link FunctionXMLConstraintMOST#checkParameterXSDConstraints(AbstractFunction, AbstractParameter, ConstraintCheckResult)}
	 * instead<br>
	 * 
	 * Checks the xsd constraints specific to a parameter<br>
	 * Warnings are generated if some values are restricted or not supported
	 * by the given parameter<br>
	 * Bitfield parameters: check if maximumValue is available and inside the
	 * valid range<br>
	 * Bitfield parameters: check for empty bitfields<br>
	 * 
	 * TODO: different parameter types should have different warnings<br>
	 * 
	 * @param f
	 *            the function
	 * @param p
	 *            the parameter under test
	 * @param r
	 *            the warnings list
	 */
	private static void checkParameterXSDConstraint(AbstractFunction f, AbstractParameter p, ConstraintCheckResult r) {
		// Without a function the check is being run for a standalone parameter, so the
		// missing-name error, which quotes the function name, is skipped.
		if (f != null) { // not checked on parameter level
			if (!StringUtilities.notEmpty(p.getName())) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.ParamNameMissing", new Object[] { f.getName() });
			}
		}

		Object[] logMessageParameter = new Object[] { p.getName() };
		// With no function the classification is an empty string, so the Boolfield-specific
		// warnings further down cannot fire.
		String fcn = (f != null ? f.getFunctionClassificationName() : "");
		if (!XMLChar.isValidNCName(p.getName())) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { p.getName(), "Name" });
		}

		// Each shared reference name must also be a valid NCName; the error quotes the parameter's
		// name, not the reference's.
		if (p.isShared()) {
			for (SharedReference sharedRef : p.getSharedReferences()) {
				if (!XMLChar.isValidNCName(sharedRef.getName())) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { p.getName(), "Name" });
				}
			}
		}

		// Only the first property branch whose instanceof test matches runs, so the order of these
		// branches decides which checks a property gets.
		if (p.getProperty() instanceof ParameterArrayProperty) {
			if (((ParameterArrayProperty) p.getProperty()).getProperty() == null) {
				String message = "ParameterConstraintArrayParameterWithoutSubparameter.constraint.Array";
				r.addError(message, logMessageParameter);
			}
		} else if (p.getProperty() instanceof ParameterArrayTypeProperty) {
			// An array type needs an element property, and a stream element is rejected with the
			// RecordArrayType error.
			AbstractParameterArrayProperty prop = (AbstractParameterArrayProperty) p.getProperty();
			if (prop.getProperty() == null) {
				String message = "ParameterConstraintArrayParameterWithoutSubparameter.constraint.Array";
				r.addError(message, logMessageParameter);
			} else if (prop.getProperty() instanceof ParameterStreamProperty) {
				Object[] arguments = { p.getName() };
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.RecordArrayType", arguments);
			}
			// A size of "NMax" gets a warning whether or not the element checks above failed.
			if ("NMax".equals(prop.getSize())) {
				Object[] arguments = { p.getName() };
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.ArrayTypeNMaxDiscarded", arguments);
			}
		} else if (p.getProperty() instanceof ParameterRecordTypeProperty) {
			// nothing to do
		} else if (p.getProperty() instanceof ParameterEnumerationProperty) {
			// Only cases that are neither reserved nor ranges are collected. A missing symbolic
			// name becomes "" and a missing lowest value becomes "", so such cases reach the
			// uniqueness check as empty values.
			ParameterEnumerationProperty prop = (ParameterEnumerationProperty) p.getProperty();
			Collection<String> names = new ArrayList<String>();
			Collection<String> codes = new ArrayList<String>();

			for (ParameterPropertyCase official : prop.getCasesOrderByIndicator()) {
				if (official instanceof ParameterEnumerationCase && !(((ParameterEnumerationCase) official).isReserved())) {
					ParameterEnumerationCase ec = (ParameterEnumerationCase) official;
					if (!ec.isReserved() && !ec.isRange()) {
						names.add(ec.getSymbolicName() != null ? ec.getSymbolicName() : "");
						codes.add(ec.getLowestValue() == null ? "" : ec.getLowestValue().toString());
					}
				}
			}

			// The names are checked as NCNames, must not form an empty set, and must be unique.
			// Empty entries produce the EmptySubElements warning instead of counting toward
			// duplicates.
			checkNameAndUniqueness(p, names, r, false, false, false);
			// The codes use the same rules but skip NCName validation and are reported under the
			// attribute label "Code". Two cases sharing a lowest value therefore produce a
			// NotUnique error.
			checkNameAndUniqueness(p, codes, r, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), false, "Code");
		} else if (p.getProperty() instanceof ParameterBooleanProperty || p.getProperty() instanceof ParameterBitFieldProperty) {

			ParameterBooleanProperty prop = (ParameterBooleanProperty) p.getProperty();
			// A missing length counts as 0 and is reported. Only 1, 2, 4 or 8 bytes pass, so a
			// length of 3 adds an outsideRange error quoting 3.
			int l = (prop.getLength() == null ? 0 : prop.getLength().intValue());
			if (l != 1 && l != 2 && l != 4 && l != 8) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] { "Parameter", p.getName(), l, "TotalByteLength" });
			}
			// Each case is read as a BitFieldPosition, and its maximum position must lie in
			// 0..0xFF. A case without a position or maximum value gets the BitPos error instead.
			for (ParameterPropertyCase official : prop.getCasesOrderByIndicator()) {
				if (((BitFieldPosition) official).getPosition() != null && ((BitFieldPosition) official).getPosition().getMaximumValue() != null) {
					checkMinMax(p, ((BitFieldPosition) official).getPosition().getMaximumValue(), 0, 0xFF, r, "BitPos");
				} else {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitPos", logMessageParameter);
				}
			}

			// A bitfield with no cases is an error; a plain boolean property with no cases is not.
			if (p.getProperty() instanceof ParameterBitFieldProperty && prop.getCasesOrderByIndicator().isEmpty()) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitFieldsEmpty", logMessageParameter);
			}

			// A legacy boolean type used in a Boolfield function gets a warning, not an error.
			if (p.isTypeBooleanLegacy() && "Boolfield".equals(fcn)) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.TBoolUsedForBoolField", new Object[] { p.getName() });
			}
		} else if (p.getProperty() instanceof ParameterSimpleBooleanProperty) {

			if ("Boolfield".equals(fcn)) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.TBoolUsedForBoolField", logMessageParameter);
			}
		} else if (p.getProperty() instanceof ParameterNumberProperty) {
			ParameterNumberProperty prop = (ParameterNumberProperty) p.getProperty();
			if (prop.getExponent() != null) {
				// The exponent must fit a signed 16-bit value, -32768..32767, and is reported
				// against the owning parameter.
				checkMinMax(prop.getParameter(), prop.getExponent().intValue(), Short.MIN_VALUE, Short.MAX_VALUE, r, "Exponent");
			}
			if (prop.getStep() != null) {
				// The upper bound is 2^16 - 1 = 65535, the largest unsigned 16-bit value, and the
				// step is compared as an int after intValue.
				BigInteger uWordMax = new BigInteger("2");
				uWordMax = uWordMax.pow(16).subtract(BigInteger.ONE); // leads to 65535 if 2^16-1
				checkMinMax(prop.getParameter(), prop.getStep().intValue(), 0, uWordMax.intValue(), r, "Step");
			}
			// Value ranges are always checked; bit ranges only when the property supports them.
			checkRanges(prop, r);

			// check for bit ranges
			if (prop.isBitRangeSupported()) {
				// f may be null here; checkBitRanges only uses it for the optype-call scan.
				checkBitRanges(f, prop, r);
			}
		} else if (p.getProperty() instanceof ParameterVoidProperty) {
			// A void parameter always gets a warning in the XSD check.
			r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.ImproperVoidParam", logMessageParameter);
		} else if (p.getProperty() instanceof ParameterStreamProperty) {
			ParameterStreamProperty prop = (ParameterStreamProperty) p.getProperty();
			// These stream warnings quote only the parameter name; the non-preceding discriminator
			// warnings also name each offending discriminator.
			if (prop.hasIncompatibleDiscriminator()) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.InvalidStreamDiscriminator", logMessageParameter);
			}
			Collection<String> nonPrecedingDiscriminatorNames = prop.getNonPrecedingDiscriminatorErrors(f);
			for (String discriminatorName : nonPrecedingDiscriminatorNames) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.NonPrecedingStreamDiscriminator", new Object[] { discriminatorName, p.getName() });
			}
			// Ensures at most one RepetitionDiscarded warning per parameter, and only when the
			// stream has more than one case.
			boolean repeatedInfo = true;
			for (ParameterPropertyCase officialCase : prop.getCases()) {
				ParameterStreamCase streamCase = (ParameterStreamCase) officialCase;
				if (streamCase.hasInvalidShortStreamValue()) {
					r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.InvalidShortStreamValue", logMessageParameter);
				}
				if (streamCase.hasInvalidEnumValue()) {
					r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.InvalidEnumValue", logMessageParameter);
				}
				if (streamCase.hasInvalidNumberValue()) {
					r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.InvalidNumberValue", logMessageParameter);
				}

				// Any cyclic field must be followed only by cyclic fields. For example, fields A,
				// B*, C (with B cyclic) set cyclic at B, and C then clears cyclicLast, giving an
				// error; A, B*, C* passes.
				boolean cyclic = false;
				boolean cyclicLast = true;
				for (AbstractFieldPosition field : streamCase.getAllFields()) {
					if (field.isCyclic()) {
						cyclic = true;
						// The case count is read from getCases, which is also what the loop
						// iterates.
						if (repeatedInfo && prop.getCases().size() > 1) {
							r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.RepetitionDiscarded", logMessageParameter);
							repeatedInfo = false;
						}
					} else if (cyclic) {
						cyclicLast = false;
					}
				}

				if (cyclic && !cyclicLast) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.RepeatedParametersNotAtTheEnd", logMessageParameter);
				}
			}

			// Every signal reachable from the stream needs a length; signals checked on their own
			// report the same key in checkSignalXSDConstraints.
			for (Signal s : prop.getAllSignals()) {
				if (s.getLength() == null) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.SignalHasNoLength", new Object[] { s.getName() });
				}
			}
		}
	}

	/**
	 * Checks the range limits against the base type and the range names.<br>
	 * Bit ranges are checked separately, @see {@link #checkBitRanges(AbstractFunction f, ParameterNumberProperty p, ConstraintCheckResult r)}.
	 * 
	 * @param prop
	 * @param r
	 */
	private static void checkRanges(ParameterNumberProperty prop, ConstraintCheckResult r) {
		AbstractParameter param = prop.getParameter();
		String pName = param.getName();

		for (NumberBigIntegerRange range : prop.getRanges()) {
			// The localized class label is looked up per range, so every message names the owning
			// parameter the same way.
			String name = ConstraintBundle.getBundle().getString("Diff.Class.MOSTParameter");
			// A range with both bounds null is skipped entirely. If only one bound is set, the
			// missing side is reported as "NULL"; for example, a lowest value with no highest
			// value adds one Max error.
			if (range.getLowestValue() != null || range.getHighestValue() != null) {
				if (range.getLowestValue() == null) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] { name, pName, "NULL", "Range -> Min" });
				} else if (prop.isOutsideRange(range.getLowestValue())) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] { name, pName, range.getLowestValue(), "Range -> Min" });
				}

				if (range.getHighestValue() == null) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] { name, pName, "NULL", "Range -> Max" });
				} else if (prop.isOutsideRange(range.getHighestValue())) {
					r.addError("FunctionXMLConstraintMOST.constraint.xsd30.outsideRange", new Object[] { name, pName, range.getHighestValue(), "Range -> Max" });
				}
			}

			// A range name is optional, but when present it must be a valid NCName.
			if (!StringUtilities.isEmpty(range.getName()) && !XMLChar.isValidNCName(range.getName())) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { range.getName(), "Range->Name" });
			}
		}
	}

	/**
	 * Check bit ranges for valid names and total bit length, according to the base type length.<br>
	 * Multiple ranges must be sorted and positions consecutive from 0. Gaps, overlaps and duplications are not allowed.<br>
	 * <br>
	 * If bit ranges are defined, the parameter unit must be "none".<br>
	 * 
	 * @param f
	 *            may be null
	 * @param p
	 * @param r
	 */
	private static void checkBitRanges(AbstractFunction f, ParameterNumberProperty p, ConstraintCheckResult r) {
		String pName = p.getParameter().getName();
		// The available bits come from the base type's byte length; a 2-byte base gives 16.
		int max = p.getBaseType().getByteLength() * 8;
		// pos holds the next bit position expected, starting at 0, and the ranges are visited in
		// sorted order.
		int pos = 0;

		Iterator<BitOrientedRange> iterator = p.getSortedBitRanges().iterator();
		while (iterator.hasNext()) {
			BitOrientedRange range = iterator.next();
			String name = pName;
			// An empty or non-NCName range name is an error; the message quotes the parameter
			// name, not the range name.
			if (StringUtilities.isEmpty(range.getName()) || !XMLChar.isValidNCName(range.getName())) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.Name", new Object[] { name });
			}
			if (range.getBitLength() != null && range.getBitLength().compareTo(max) > 0) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.BitLength", new Object[] { name });
			}
			if (range.isOutsideBaseTypeRange()) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.Limit", new Object[] { name });
			}
			// A missing position is invalid, a position above pos leaves a gap, and one below pos
			// overlaps. For example, ranges at (0,4), (4,4), (10,2) advance pos to 4 and then 8,
			// so the third range reports a gap.
			if (range.getBitPosition() == null) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.BitPosInvalid", new Object[] { name });
			} else if (range.getBitPosition().compareTo(pos) > 0) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.Gaps", new Object[] { name });
			} else if (range.getBitPosition().compareTo(pos) < 0) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.Overlapping", new Object[] { name });
			}
			if (range.getBitPosition() != null) {
				// A missing bit length counts as one bit, and a null position leaves pos
				// unchanged, so the next range is measured from the last valid end.
				pos = range.getBitPosition().intValue() + (range.getBitLength() == null ? 1 : range.getBitLength().intValue());
			}
		}

		// The unit and optype checks only apply when the property actually has bit ranges.
		if (!p.getBitRanges().isEmpty()) {
			// The unit must exist and be named exactly "none"; otherwise only a warning is raised.
			if (p.getUnit() == null || p.getUnit().getName().equals("none") != true) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.Unit", new Object[] { pName });
			}

			// check for IncrementDecrement
			try {
				if (f != null) {
					for (OptypeCall o : f.getOptypeCalls()) {
						// Optypes are compared by reference with ==, so this relies on named
						// returning the same instance for a name. If named throws, the catch ends
						// the whole scan after logging it.
						if (o.getOptype() == MOSTOptype.named("Increment") || o.getOptype() == MOSTOptype.named("Decrement")) {
							if (o.getAllParameters().contains(p.getParameter()) == true) {
								r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.BitRange.UnsupportedOpType", new Object[] { pName });
							}
						}
					}
				}
			} catch (OptypeException ex) {
				LOG.logger().info("unsupported optype", ex);
			}
		}
	}

	/**
	 * checks uniqueness in the sense of the xsd
	 * 
	 * @param p
	 *            the object under test
	 * @param values
	 *            the values to be tested
	 * @param r
	 *            the errors list
	 */
	private static boolean checkNameAndUniqueness(IVersion p, Collection<?> values, ConstraintCheckResult r, boolean emptySetAllowed, boolean duplicateNamesAllowed, boolean singleValueEmptyAllowed) {
		// Defaults to validating NCNames and labelling the attribute "Name".
		return checkNameAndUniqueness(p, values, r, emptySetAllowed, duplicateNamesAllowed, singleValueEmptyAllowed, true, "Name");
	}

	private static boolean checkNameAndUniqueness(IVersion p, Collection<?> values, ConstraintCheckResult r, boolean emptySetAllowed, boolean duplicateNamesAllowed, boolean singleValueEmptyAllowed,
			boolean validateNCName, String attributeName) {
		boolean hasDuplicates = false;
		// The TreeSet keeps each distinct name once, and the duplicates set collects every name
		// seen again.
		Set<String> names = new TreeSet<String>();
		Set<String> duplicates = new HashSet<String>();
		for (String name : collectNames(values)) {
			// Unless empty values are allowed, each empty value gets a warning and is left out of
			// both the uniqueness check and the emptiness test.
			if (!singleValueEmptyAllowed && StringUtilities.isEmpty(name)) {
				r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.EmptySubElements", new Object[] { p.getName(), attributeName });
			} else {
				// NCName validation is skipped for empty names and for callers that pass
				// validateNCName as false, such as the enumeration codes.
				if (!StringUtilities.isEmpty(name) && validateNCName) {
					if (!XMLChar.isValidNCName(name)) {
						r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { p.getName(), attributeName });
					}
				}
				if (!names.add(name)) {
					duplicates.add(name);
				}
			}
		}

		// The set is judged after filtering, so a collection holding only empty values counts as
		// empty.
		if (!emptySetAllowed && names.isEmpty()) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.NoNames", new Object[] { p.getName() });
		}

		// Sizes differ both for duplicates and for filtered empty values; the duplicates check
		// makes sure only real repeats raise NotUnique.
		if (!duplicateNamesAllowed && names.size() != values.size()) {
			if (!duplicates.isEmpty()) {
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.NotUnique",
						new Object[] { p.getName(), attributeName, CollectionsOps.commaSeparatedList(duplicates) });
				hasDuplicates = true;
			}
		}
		
		// Returns true only when a NotUnique error was added; callers use this to set the
		// duplicate-parameter flag.
		return hasDuplicates;
	}

	/**
	 * Nameable objects contribute their name and any other object its toString, so strings pass
	 * through as themselves. Elements are expected to be non-null.
	 */
	private static Collection<String> collectNames(Collection<?> coll) {
		Collection<String> names = new ArrayList<String>();
		for (Object o : coll) {
			if (o instanceof INameable) {
				names.add(((INameable) o).getName());
			} else {
				names.add(o.toString());
			}
		}
		return names;
	}

	/**
	 * Checks the general fData DTD constraints.<br>
	 * Unsupported parameter types are determined by type (array types, record
	 * types, length-coded strings) or value (Boolean). Raises errors.<br>
	 * Warnings are generated if some values are restricted or not supported by
	 * the given parameter.
	 * 
	 * @param f
	 *            the function
	 * @param p
	 *            the parameter under test
	 * @param r
	 *            the warnings list
	 */
	public static void checkParameterDTDConstraint(AbstractFunction f, AbstractParameter p, ConstraintCheckResult r) {
		
		// The first four branches report one UnsupportedType error and return, so no further check
		// runs for array types, record types, length-coded strings or booleans.
		if (p.getProperty() instanceof ParameterArrayTypeProperty) {
			String type = "Array Type";
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.UnsupportedType", new Object[] { p.getName(), type });
			return;
		} else if (p.getProperty() instanceof ParameterRecordTypeProperty) {
			String type = "Record Type";
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.UnsupportedType", new Object[] { p.getName(), type });
			return;
		} else if (p.getProperty() instanceof ParameterLCStringProperty) {
			String type = "Length-Coded String";
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.UnsupportedType", new Object[] { p.getName(), type });
			return;
		} else if (p.isTypeBoolean()) {
			String type = "Boolean";
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.UnsupportedType", new Object[] { p.getName(), type });
			return;
		} else if (p.getProperty() instanceof ParameterNumberProperty) {
			ParameterNumberProperty prop = (ParameterNumberProperty) p.getProperty();
			// The base type is resolved from its string form; types flagged isOnly31Exportable are
			// reported as unsupported.
			ParameterNumberProperty.NumberBaseType baseType = ParameterNumberProperty.NumberBaseType.valueOf(prop.getBaseTypeString());
			if (baseType.isOnly31Exportable()) {
				String type = baseType.getName();
				r.addError("FunctionXMLConstraintMOST.constraint.xsd30.UnsupportedType", new Object[] { p.getName(), type });
			}
			// Non-empty bit ranges are an error in a Boolfield function and only a warning
			// otherwise; f must be non-null when this branch is reached.
			if (prop.isBitRangeSupported()) {
				if (!prop.getBitRanges().isEmpty()) {
					if ("Boolfield".equals(f.getFunctionClassificationName())) {
						r.addError("FunctionXMLConstraintMOST.constraint.xsd30.BitOrientedUnsupported", new Object[] { p.getName() });
					} else {
						r.addWarning("FunctionXMLConstraintMOST.constraint.xsd30.BitOrientedUnsupported", new Object[] { p.getName() });
					}
				}
			}
		}
	}

	/**
	 * Checks for functions having the same id under a fblock.
	 * 
	 * @param f
	 *            the fblock under test
	 * @param r
	 *            the errors list
	 */
	public static void checkDuplicateIDs(MOSTFBlock f, ConstraintCheckResult r) {
		// The message starts with the hex id of the first function the result set yields, followed
		// by a comma-separated list of all functions found.
		Collection<MOSTFunction> duplicateFunctions = findFunctionsWithDuplicateIds(f);
		if (!duplicateFunctions.isEmpty()) {
			String duplicatesMessage = duplicateFunctions.iterator().next().getProtocolIdAsHexString() + " "
					+ CollectionsOps.commaSeparatedList(duplicateFunctions);
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.FBlockWithFunctionsHavingTheSameId",
					new Object[] { f.getExtendedName(), duplicatesMessage });
		}
	}
	
	/**
	 * Checks for fBlocks having the same id.
	 * 
	 * @param fBlocks
	 *            the fBlocks set under test
	 * @param r
	 *            the errors list
	 */
	public static void checkDuplicateFBlockIDs(Collection<MOSTFBlock> fBlocks, ConstraintCheckResult r) {
		// Blocks are grouped by their hex id string, and blocks without an id are left out.
		Map<String, Collection<MOSTFBlock>> protocolIdAsHexStringToFBlocks = new HashMap<String, Collection<MOSTFBlock>>();
		
		for (MOSTFBlock fb : fBlocks) {
			if(fb.getProtocolId() != null) {
				Collection<MOSTFBlock> fbs = protocolIdAsHexStringToFBlocks.get(fb.getProtocolIdAsHexString());
				if(fbs == null) {
					fbs = new HashSet<MOSTFBlock>();
					protocolIdAsHexStringToFBlocks.put(fb.getProtocolIdAsHexString(), fbs);
				}
				fbs.add(fb);
			}
		}
		
		for (Map.Entry<String, Collection<MOSTFBlock>> entry : protocolIdAsHexStringToFBlocks.entrySet()) {
			// Each id shared by two or more blocks gives one error listing them; for example, two
			// blocks with id 0x52 produce a single error naming both.
			if (entry.getValue().size() > 1){
				String s = entry.getValue().iterator().next().getProtocolIdAsHexString() + " " +
						CollectionsOps.commaSeparatedList(entry.getValue());
				r.addError("FunctionXMLConstraintMOST.constraint.FBlocksHavingTheSameId",
						new Object[] { s });
			}
		}
	}
	
	/**
	 * Checks a given function block for exportability: duplicate function IDs and names, and the
	 * constraints of each function's classification.
	 * 
	 * @param block
	 * @param result
	 */
	public static void checkFunctionalExportability(AbstractFBlock block, ConstraintCheckResult result) {
		// Only MOST blocks are checked; any other block returns with no result entries.
		if (block instanceof MOSTFBlock == false) {
			return;
		}
		
		// A HashSet merges functions that appear both directly in the block and inside a function
		// group, so each is checked once.
		Set<AbstractFunction> functions = new HashSet<AbstractFunction>(block.getFunctions());
		checkDuplicateIDs((MOSTFBlock) block, result);
		if (((MOSTFBlock) block).hasFunctionsWithTheSameName()) {
			Object[] logMessageParameter = new Object[] { ((MOSTFBlock) block).getNameAndNumber() };
			result.addError("FunctionXMLConstraintMOST.constraint.xsd30.FBlockWithFunctionsHavingTheSameName", logMessageParameter);
		}
		for (Object obj : ((MOSTFBlock) block).getFunctionGroups()) {
			// Every function group entry is cast to MOSTFunctionGroup and its functions are cast
			// to MOSTFunction below.
			MOSTFunctionGroup f = (MOSTFunctionGroup) obj;
			functions.addAll(f.getFunctions());
		}

		for (AbstractFunction f1 : functions) {
			MOSTFunction f = (MOSTFunction) f1;

			try {
				// Each function is checked by the classification named by its classification name.
				// A MOSTSpecificationException is rethrown unchecked, which stops the checks for
				// the remaining functions.
				MOSTFunctionClassification functionClassification = MOSTFunctionClassification.named(f.getFunctionClassificationName());
				functionClassification.checkConstraints(f, result);
			} catch (MOSTSpecificationException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Checks the signal constraints by xsd.
	 * 
	 * @param s
	 *            the signal under test
	 * @param r
	 *            the errors list
	 */
	public static void checkSignalXSDConstraints(Signal s, ConstraintCheckResult r) {

		// Both checks always run, so a signal can get both errors.
		if (!XMLChar.isValidNCName(s.getName())) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.Nmtoken", new Object[] { s.getName(), "Name" });
		}
		if (s.getLength() == null) {
			r.addError("FunctionXMLConstraintMOST.constraint.xsd30.SignalHasNoLength", new Object[] { s.getName() });
		}

	}
	
	private static void checkDuplicateSharedRefs(AbstractFunction f, ConstraintCheckResult r) {
		// Collecting into a set keeps a shared parameter that occurs in several optypes from being
		// counted as a duplicate of itself.
		HashSet<AbstractParameter> sharedParams = new HashSet<AbstractParameter>();

		for (AbstractParameter p : f.getAllOptypeParameters()) {
			if (p.isShared()) {
				sharedParams.add(p);
			}
		}

		Collection<String> names = new ArrayList<String>();
		for (AbstractParameter p : sharedParams) {
			names.add(p.getName());
			// Only reference names whose target version is this function are added, so aliases
			// used elsewhere do not count here.
			for (SharedReference sharedRef : p.getSharedReferences()) {
				if (sharedRef.getTargetVersion() == f) {
					names.add(sharedRef.getName());
				}
			}
		}
		// The parameter names and their aliases must be unique together. For example, a shared
		// parameter "Speed" with a reference also named "Speed" targeting this function raises
		// NotUnique.
		checkNameAndUniqueness(f, names, r, true, false, true);
	}

	private static void checkDuplicateSharedRefs(AbstractParameter p, ConstraintCheckResult r) {
		if (p.getProperty() instanceof ParameterStreamProperty) {
			// Each stream case is checked on its own, so the same field name may repeat across
			// cases but not within one case.
			for (ParameterPropertyCase officialCase : ((ParameterCasedProperty) p.getProperty()).getCasesOrderByIndicator()) {
				Collection<String> names = new ArrayList<String>();
				for (StreamFieldPosition pos : ((ParameterStreamCase) officialCase).getFieldPositions()) {
					// A field placed through a shared reference is identified by the reference
					// name; otherwise the field's own name is used.
					names.add(pos.getSharedReference() != null ? pos.getSharedReference().getName() : pos.getField().getName());
				}
				checkNameAndUniqueness(p, names, r, true, false, true, true, "Parameter/Signal");
			}
		} else if (p.getProperty() instanceof AbstractParameterRecordProperty) {
			Collection<String> names = new ArrayList<String>();
			// Record fields are walked in position order and named the same way as stream fields,
			// under the attribute label "Fields".
			for (AbstractRecordFieldPosition pos : ((AbstractParameterRecordProperty) p.getProperty()).getFieldPositionsOrderByPosition()) {
				names.add(pos.getSharedReference() != null ? pos.getSharedReference().getName() : pos.getField().getName());
			}
			checkNameAndUniqueness(p, names, r, true, false, true, true, "Fields");
		}
	}

}
