/*
 * Builds the COMPU-METHODS of a signal coding from its physical ranges, logical values and
 * optional error value. Each physical range becomes its own LINEAR method, and all logical values
 * go into one TEXTTABLE method. An error value becomes a closed one-point internal constraint with
 * validity ERROR, attached to the methods when only one kind of encoding exists, or put in a
 * separate IDENTICAL method when both kinds or neither exist. The COMPUMETHODS container is
 * created on first use and reused afterwards.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.COMPUCATEGORY;
import fibex3.net.asam.xml.COMPUMETHODDocument;
import fibex3.net.asam.xml.COMPUMETHODSDocument;
import fibex3.net.asam.xml.COMPURATIONALCOEFFS;
import fibex3.net.asam.xml.COMPUSCALE;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.SCALECONSTRTYPE;
import fibex3.net.asam.xml.UNITREFDocument;
import fibex3.net.asam.xml.VALIDITY;
import fibex3.net.asam.xml.fbx.CODINGTYPE;

import java.util.Collection;

/**
 * 
 * FIBEX31 Export: COMPUMETHODS 
 * 
 */
public class COMPUMETHODSExporter {

	public COMPUMETHODSExporter() {
    }
    
    /**
     * Writes the error value as a closed interval constraint with validity ERROR.
     */
	private void exportErrorValue(Double pErrorValue, SCALECONSTRTYPE scaleConstrType) {

		// The error value is both lower and upper limit, so the constraint covers exactly one raw
		// value; for example, 255 gives [255, 255].
		SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.addNewSCALECONSTR();
		INTERVALTYPE lowerLimit = scaleConstr.addNewLOWERLIMIT();
		lowerLimit.setDoubleValue(pErrorValue);
		lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
		INTERVALTYPE upperLimit = scaleConstr.addNewUPPERLIMIT();
		upperLimit.setDoubleValue(pErrorValue);
		upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
		scaleConstr.setVALIDITY(VALIDITY.ERROR);
	}
	
	private void exportPhysicalEncodings(FIBEX31ExportContext _context, Collection pPhysicalEncodings, COMPUMETHODSDocument.COMPUMETHODS pCompuMethods, Signal pSignal, Double pErrorValue, boolean withInternalConstraints) {

		for (Object physicalEncodingObj : pPhysicalEncodings) {
			// The collection is raw, so any element that is not a physical range fails this cast
			// with ClassCastException.
			SignalEncodingPhysicalRange physicalRange = (SignalEncodingPhysicalRange) physicalEncodingObj;

			// compuMethodLinear
			COMPUMETHODDocument.COMPUMETHOD compuMethodLinear = pCompuMethods.addNewCOMPUMETHOD();
			// Every linear method of the signal gets the same short name, derived from the signal
			// name.
			compuMethodLinear.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodLinear_"+pSignal.getName()));
			compuMethodLinear.setCATEGORY(COMPUCATEGORY.LINEAR);
			
			if(physicalRange.getUnit()!=null) {
				UNITREFDocument.UNITREF unitRef = UNITREFDocument.UNITREF.Factory.newInstance();
				unitRef.setIDREF(_context.getUnitId(physicalRange.getUnit()));
				compuMethodLinear.setUNITREF(unitRef);
			}
					
			// The range minimum and maximum become the closed internal interval within which this
			// linear conversion applies.
			SCALECONSTRTYPE scaleConstrType = compuMethodLinear.addNewINTERNALCONSTRS();
			SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.addNewSCALECONSTR();
					
			INTERVALTYPE lowerLimit = scaleConstr.addNewLOWERLIMIT();
			lowerLimit.setDoubleValue(physicalRange.getMinValueAsDouble());
			lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
					
			INTERVALTYPE upperLimit = scaleConstr.addNewUPPERLIMIT();
			upperLimit.setDoubleValue(physicalRange.getMaxValueAsDouble());
			upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
					
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethodLinear.addNewCOMPUINTERNALTOPHYS();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuSCALES = compuINTERNALTOPHYS.addNewCOMPUSCALES();
				
			COMPUSCALE compuSCALE = compuSCALES.addNewCOMPUSCALE();
						
			COMPURATIONALCOEFFS compuRATIONALCOEFFS = compuSCALE.addNewCOMPURATIONALCOEFFS();
					
			COMPURATIONALCOEFFS.COMPUNUMERATOR compuNUMERATOR = compuRATIONALCOEFFS.addNewCOMPUNUMERATOR();
			// Offset is added before factor, giving the coefficients in ascending power order, so
			// physical = offset + factor * raw; with offset 10 and factor 0.5, a raw value of 4
			// maps to 12. No denominator is written.
			compuNUMERATOR.addV(physicalRange.getOffset().doubleValue());
			compuNUMERATOR.addV(physicalRange.getFactor().doubleValue());
				
			// The error constraint joins the range constraint in the same INTERNALCONSTRS, so each
			// linear method carries it when requested.
			if(withInternalConstraints && pErrorValue != null)
				exportErrorValue(pErrorValue,scaleConstrType);
		}
	}
	
	private void exportLogicalEncodings(Collection logicalEncodings, COMPUMETHODSDocument.COMPUMETHODS pCompuMethods, Signal pSignal, Double pErrorValue, boolean withInternalConstraints) {
		
			// compuMethodTextTable
			COMPUMETHODDocument.COMPUMETHOD compuMethodTextTable = pCompuMethods.addNewCOMPUMETHOD();
			// All logical values share one text-table method rather than one method per value.
			compuMethodTextTable.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodTT_"+pSignal.getName()));
			compuMethodTextTable.setCATEGORY(COMPUCATEGORY.TEXTTABLE);
				
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuIntervalToPhys = compuMethodTextTable.addNewCOMPUINTERNALTOPHYS();
			COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuIntervalToPhys.addNewCOMPUSCALES();

			for (Object logicalEncodingObj : logicalEncodings) {
				SignalEncodingLogicalValue logicalValue = (SignalEncodingLogicalValue) logicalEncodingObj;

				COMPUSCALE compuScale = compuScales.addNewCOMPUSCALE();
						
				COMPUSCALE.COMPUCONST compuConst = compuScale.addNewCOMPUCONST();
					
				// A value without a description still gets a VT, written as an empty string.
				if(logicalValue.getDescription() != null)
					compuConst.setVT(logicalValue.getDescription());
				else
					compuConst.setVT("");
						
				INTERVALTYPE lowerLimit = compuScale.addNewLOWERLIMIT();
				lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
			
				INTERVALTYPE upperLimit = compuScale.addNewUPPERLIMIT();
				upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
					
				// Equal limits make each scale match a single raw value; for example, 3 maps only
				// [3, 3] to its text.
				lowerLimit.setDoubleValue(logicalValue.getValueAsDouble());
				upperLimit.setDoubleValue(logicalValue.getValueAsDouble());
			}
			
			// Here the error constraint is the text table's only INTERNALCONSTRS element, added
			// after all scales.
			if(withInternalConstraints && pErrorValue != null)
				exportErrorValue(pErrorValue,compuMethodTextTable.addNewINTERNALCONSTRS());	
	}
	
	public void export(FIBEX31ExportContext _context, CODINGTYPE pCodingType, Collection physicalEncodings, Collection logicalEncodings, Signal pSignal, Double pErrorValue) {

		// Nothing is written, not even an empty container, when there is no error value and no
		// encoding. Both collections must be non-null, since isEmpty is called on them.
		if(pErrorValue == null && logicalEncodings.isEmpty() && physicalEncodings.isEmpty())
			return;
			
		// Creating the container only when it is absent lets several calls add methods to one
		// COMPUMETHODS element.
		if(pCodingType.getCOMPUMETHODS()==null)
			pCodingType.addNewCOMPUMETHODS();
			
		COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();
		
		// Without an error value, physical ranges are written first and logical values second,
		// each only if present.
		if(pErrorValue == null) {		
			if(logicalEncodings.isEmpty()) {
				
				if(!physicalEncodings.isEmpty())
					exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
			}
			else {
				
				if(physicalEncodings.isEmpty())
					exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);
				else {
					exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
					exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);							
				}
			}
		}
		// an error value is given -> export it as internal constraint
		else {

			// With an error value and only one kind of encoding, the error constraint is embedded
			// in that kind's methods.
			if(logicalEncodings.isEmpty()) {
				if(physicalEncodings.isEmpty()) {
				
					// With no encodings at all, an IDENTICAL method exists only to carry the error
					// constraint.
					COMPUMETHODDocument.COMPUMETHOD compuMethodError = compuMethods.addNewCOMPUMETHOD();
					compuMethodError.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodIdenticalError_"+pSignal.getName()));
					compuMethodError.setCATEGORY(COMPUCATEGORY.IDENTICAL);
					
					exportErrorValue(pErrorValue,compuMethodError.addNewINTERNALCONSTRS());
				}
				else
					exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, true);
			}
			else {
				if(physicalEncodings.isEmpty())
					exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, true);
				else {
					// With both kinds present, false keeps the error out of the linear and
					// text-table constraints; it goes into a separate IDENTICAL method below.
					exportPhysicalEncodings(_context, physicalEncodings, compuMethods, pSignal, pErrorValue, false);
					exportLogicalEncodings(logicalEncodings, compuMethods, pSignal, pErrorValue, false);
							
					// the error value gets its own IDENTICAL compu method
					COMPUMETHODDocument.COMPUMETHOD compuMethodError = compuMethods.addNewCOMPUMETHOD();
					compuMethodError.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodIdenticalError_"+pSignal.getName()));
					compuMethodError.setCATEGORY(COMPUCATEGORY.IDENTICAL);
					
					exportErrorValue(pErrorValue,compuMethodError.addNewINTERNALCONSTRS());
				}
			}
		}
	}
}
