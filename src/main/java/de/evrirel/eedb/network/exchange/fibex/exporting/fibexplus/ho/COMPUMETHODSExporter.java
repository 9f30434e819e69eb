/*
 * Builds the compu methods of one signal's coding from three optional inputs: physical ranges,
 * logical values and an error value. export picks a case from which inputs are present and appends
 * methods to the coding's COMPUMETHODS container, which it creates only when there is something to
 * write. Each physical range becomes a LINEAR method, and all logical values share one TEXTTABLE
 * method. The error value goes into the internal constraints of the only kind present, or into its
 * own IDENTICAL method when neither kind or both kinds are present.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.COMPUMETHODDocument;
import fibexplus.net.asam.xml.COMPUMETHODSDocument;
import fibexplus.net.asam.xml.INTERVALTYPE;
import fibexplus.net.asam.xml.SCALECONSTRTYPE;
import fibexplus.net.asam.xml.UNITREFDocument;
import fibexplus.net.asam.xml.fbx.CODINGTYPE;

import java.util.Collection;
import java.util.Iterator;

public class COMPUMETHODSExporter {
	/**
	 * Adds a closed single-value constraint marking the given value as error value.
	 */
	private void exportErrorValue (Double pErrorValue, SCALECONSTRTYPE scaleConstrType) {
		// Both limits are the same closed value, so the constraint covers that one point only; an
		// error value of 255.0 gives [255.0, 255.0]. The value must be non-null because it is
		// unboxed, and every caller checks this first.
		SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.addNewSCALECONSTR();
		INTERVALTYPE lowerLimit = scaleConstr.addNewLOWERLIMIT();
		lowerLimit.setDoubleValue(pErrorValue.doubleValue());
		lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
		INTERVALTYPE upperLimit = scaleConstr.addNewUPPERLIMIT();
		upperLimit.setDoubleValue(pErrorValue.doubleValue());
		upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
		scaleConstr.setVALIDITY(SCALECONSTRTYPE.SCALECONSTR.VALIDITY.ERROR);
	}
	
	/**
	 * Appends one LINEAR method per range in iteration order, and every element must be a
	 * SignalEncodingPhysicalRange or the cast fails. Each method gets the same short name, built
	 * from the signal's name.
	 */
	private void exportPhysicalEncodings (FIBEXPLUSExportContext _context, Collection pPhysicalEncodings, COMPUMETHODSDocument.COMPUMETHODS pCompuMethods, Signal pSignal, Double pErrorValue, boolean withInternalConstraints) {
		Iterator itPhysicalEncodings = pPhysicalEncodings.iterator();
		
		while (itPhysicalEncodings.hasNext()) {
			SignalEncodingPhysicalRange physicalRange = (SignalEncodingPhysicalRange) itPhysicalEncodings.next();

			COMPUMETHODDocument.COMPUMETHOD compuMethodLinear = pCompuMethods.addNewCOMPUMETHOD();
			compuMethodLinear.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodLinear_" + pSignal.getName()));
			compuMethodLinear.setCATEGORY(COMPUMETHODDocument.COMPUMETHOD.CATEGORY.LINEAR);

			if (physicalRange.getUnit() != null) {
				UNITREFDocument.UNITREF unitRef = UNITREFDocument.UNITREF.Factory.newInstance();
				unitRef.setIDREF(_context.getUnitId(physicalRange.getUnit()));
				compuMethodLinear.setUNITREF(unitRef);
			}

			// The range's min and max become closed internal limits, so min 0 and max 250 give [0,
			// 250].
			SCALECONSTRTYPE scaleConstrType = compuMethodLinear.addNewINTERNALCONSTRS();
			SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.addNewSCALECONSTR();
			INTERVALTYPE lowerLimit = scaleConstr.addNewLOWERLIMIT();
			lowerLimit.setDoubleValue(physicalRange.getMinValueAsDouble());
			lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
			INTERVALTYPE upperLimit = scaleConstr.addNewUPPERLIMIT();
			upperLimit.setDoubleValue(physicalRange.getMaxValueAsDouble());
			upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
			
			// FROM internalToPhys specification.
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethodLinear.addNewCOMPUINTERNALTOPHYS();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuSCALES = compuINTERNALTOPHYS.addNewCOMPUSCALES();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES.COMPUSCALE  compuSCALE = compuSCALES.addNewCOMPUSCALE();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES.COMPUSCALE.COMPURATIONALCOEFFS compuRATIONALCOEFFS = compuSCALE.addNewCOMPURATIONALCOEFFS();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES.COMPUSCALE.COMPURATIONALCOEFFS.COMPUNUMERATOR compuNUMERATOR = compuRATIONALCOEFFS.addNewCOMPUNUMERATOR();
			// Offset is written first and factor second, read as ascending powers of the raw
			// value. Offset -40 and factor 0.5 turn raw 100 into -40 + 0.5 * 100 = 10. Both must
			// be non-null because they are unboxed.
			compuNUMERATOR.addV(physicalRange.getOffset().doubleValue());
			compuNUMERATOR.addV(physicalRange.getFactor().doubleValue());
			
			// The error constraint is appended after the range constraint in this method's
			// internal constraints, so with several ranges each linear method carries its own
			// copy.
			if (withInternalConstraints && pErrorValue != null) {
				exportErrorValue(pErrorValue, scaleConstrType);
			}
		}		
	}
	
	/**
	 * Each logical value becomes one scale of a single TEXTTABLE method, and both closed limits of
	 * that scale equal the value. For example, value 3 described as Off gives [3, 3] mapped to
	 * Off. Elements must be SignalEncodingLogicalValue.
	 */
	private void exportLogicalEncodings (Collection logicalEncodings, COMPUMETHODSDocument.COMPUMETHODS pCompuMethods, Signal pSignal, Double pErrorValue, boolean withInternalConstraints) {
		// Creates only one textTable
		COMPUMETHODDocument.COMPUMETHOD compuMethodTextTable = pCompuMethods.addNewCOMPUMETHOD();
		compuMethodTextTable.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodTT_" + pSignal.getName()));
		compuMethodTextTable.setCATEGORY(COMPUMETHODDocument.COMPUMETHOD.CATEGORY.TEXTTABLE);
		
		// FROM internalToPhys specification.
		COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuIntervalToPhys = compuMethodTextTable.addNewCOMPUINTERNALTOPHYS();
		COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuIntervalToPhys.addNewCOMPUSCALES();

		Iterator itLogicalEncodings = logicalEncodings.iterator();

		while (itLogicalEncodings.hasNext()) {
			SignalEncodingLogicalValue logicalValue = (SignalEncodingLogicalValue) itLogicalEncodings.next();

			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES.COMPUSCALE compuScale = compuScales.addNewCOMPUSCALE();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES.COMPUSCALE.COMPUCONST compuConst = compuScale.addNewCOMPUCONST();
			
			// A missing description is written as empty text, so every scale carries a text
			// constant.
			if (logicalValue.getDescription() != null) {
				compuConst.setVT(logicalValue.getDescription());
			} else {
				compuConst.setVT("");
			}

			// Exports the lowerlimit and the upperlimit specification.
			INTERVALTYPE lowerLimit = compuScale.addNewLOWERLIMIT();
			lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);

			INTERVALTYPE upperLimit = compuScale.addNewUPPERLIMIT();
			upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);

			// sets the logical value to the upper and the lowerlimit.
			lowerLimit.setDoubleValue(logicalValue.getValueAsDouble());
			upperLimit.setDoubleValue(logicalValue.getValueAsDouble());
		}
		
		// The error constraint is added once, after all scales, in the text table's own internal
		// constraints.
		if (withInternalConstraints && pErrorValue != null) {
			exportErrorValue(pErrorValue, compuMethodTextTable.addNewINTERNALCONSTRS());
		}
	}
	
	/**
	 * Both collections must be non-null because isEmpty is called on each, and the signal's name
	 * feeds every short name written.
	 */
	public void export (FIBEXPLUSExportContext _context, CODINGTYPE pCodingType, Collection physicalEncodings, Collection logicalEncodings, Signal pSignal, Double pErrorValue) {
		// If nothing is set, returns
		if (pErrorValue == null && logicalEncodings.isEmpty() && physicalEncodings.isEmpty()) {
			return;
		}
		
		// An existing container is reused, so calling this again for the same coding appends more
		// methods instead of replacing them.
		if (pCodingType.getCOMPUMETHODS() == null) {
			pCodingType.addNewCOMPUMETHODS();
		}
		
		COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();

		if (pErrorValue == null) {
			if (logicalEncodings.isEmpty()) {
				if (!physicalEncodings.isEmpty()) {
					exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
				}
			} else if (physicalEncodings.isEmpty()) {
				exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);
			} else {
				exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
				exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);
			} 
		} else if (logicalEncodings.isEmpty()) {
			if (physicalEncodings.isEmpty()) {
				// With only an error value, an IDENTICAL method holds nothing but the error
				// constraint.
				COMPUMETHODDocument.COMPUMETHOD compuMethodError = compuMethods.addNewCOMPUMETHOD();
				compuMethodError.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodIdenticalError_" + pSignal.getName()));
				compuMethodError.setCATEGORY(COMPUMETHODDocument.COMPUMETHOD.CATEGORY.IDENTICAL);
				exportErrorValue(pErrorValue, compuMethodError.addNewINTERNALCONSTRS());
			} else {
				// With only physical ranges, the error constraint is attached to each linear
				// method.
				exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, true);
			}
		} else if (physicalEncodings.isEmpty()) {
			exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, true);
		} else {
			// With both kinds present, the helpers get false, which keeps the error constraint out
			// of both.
			exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
			exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);
			
			// The error value gets its own identical compu method.
			COMPUMETHODDocument.COMPUMETHOD compuMethodError = compuMethods.addNewCOMPUMETHOD();
			compuMethodError.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodIdenticalError_" + pSignal.getName()));
			compuMethodError.setCATEGORY(COMPUMETHODDocument.COMPUMETHOD.CATEGORY.IDENTICAL);
			exportErrorValue(pErrorValue, compuMethodError.addNewINTERNALCONSTRS());
		}
	}
}
