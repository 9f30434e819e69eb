/*
 * Exports a MOST stream parameter into FIBEX by adding codings and turning the given signal into a
 * structure or a MUX signal. It runs the base stream export, then always adds a CODINGREF. That
 * reference points at the shared complex coding when length and minimum length are both unset, or
 * otherwise at a coding of the parameter's own that carries those bounds. With a discriminator and
 * at least one case it builds a MUX keyed on the discriminator. It walks the cases in indicator
 * order, giving each a numbered CASE entry, its own structure signal and a per-case coding
 * reference.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;
import de.evrirel.eedb.network.util.IntegerRange;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CASE;
import fibex3.net.asam.xml.fbx.most.MOSTDATATYPE;
import fibex3.net.asam.xml.fbx.most.MUX;
import fibex3.net.asam.xml.fbx.most.MUXSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.Iterator;
import java.util.Map;

/**
 * Exporter for Stream Parameter of MOST Physical Layer
 */
public class FibexMOSTStreamParameterExporter
	extends AbstractFibexMOSTStreamParameterExporter
{
	/** Instance of FibexMOSTStreamParameterExporter */
	private static final FibexMOSTStreamParameterExporter instance = new FibexMOSTStreamParameterExporter();
	

	/**
	 * Returns a static instance of FibexMOSTStreamParameterExporter
	 *
	 * @return Instance of FibexMOSTStreamParameterExporter
	 */
	public static FibexMOSTStreamParameterExporter getInstance()
	{
		// Returns the one eagerly created instance; this class declares no per-call fields.
		return instance;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void export(
			PROCESSINGINFORMATION pProcessingInformation,
			ELEMENTS.SIGNALS pSignals,
			CODINGS pCodings,
			SIGNALTYPE pSignalType,
			MOSTParameter pParameter,
			int pParameterNum,
			Map<AbstractParameter, Integer> pParameterIdMap,
			FibexMOSTExportContext pContext)
	{
		// The base export runs first, so its output precedes the codings and the signal type
		// change done here.
		super.export(
				pProcessingInformation,
				pSignals, 
				pCodings,
				pSignalType,
				pParameter,
				pParameterNum,
				pParameterIdMap,
				pContext);

		ParameterProperty parameterProperty = pParameter.getProperty();
		// The property must be a ParameterStreamProperty, or this cast throws a
		// ClassCastException.
		ParameterStreamProperty parameterStreamProperty = (ParameterStreamProperty)parameterProperty;
		AbstractParameter discriminatorParameter = parameterStreamProperty.getDiscriminatorParameter();
		int streamParameterCasesSize = parameterStreamProperty.getCases().size();

		// Unlike the short-stream exporter, every stream parameter gets a CODINGREF here, whatever
		// its property type.
		SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();

		// Reset Counter and Create CODINGS for every ParameterStreamCase coding
		if((discriminatorParameter != null) &&
				(streamParameterCasesSize >= 1))
		{
			// Per-case codings are numbered 1 to n by position only. The MUX loop below uses the
			// same counting, but there the cases come in indicator order.
			int caseNum = 1;
			for (int i = 0; i < parameterStreamProperty.getCases().size(); i++)
			{
				CODINGTYPE codingType1 = pCodings.addNewCODING();
				exportParameterStreamCaseCoding(pSignalType, codingType1, pParameter, pParameterIdMap, caseNum);
				caseNum++;
			}
		}

		/* Check if a coding complex needs to be exported */
		if ((parameterStreamProperty.getLength() == null) && (parameterStreamProperty.getMinLength() == null)) {
			String idRef = "_Coding_complex";
			codingRef.setIDREF(idRef);
			// The signal refers to the fixed id just set, and the context helper adds the shared
			// coding to pCodings.
			FibexMOSTExportContext.exportParameterStreamCodingComplex(pCodings);
		}
		/* We need a distinct coding because the coding contains in this case additional information about the stream length */
		else {
			CODINGTYPE codingType =  pCodings.addNewCODING(); 

			// The same id becomes both the signal's CODINGREF and the coding's own ID, so the two
			// match.
			String idRef =  FibexMOSTIdManager.getMOSTParameterCodingId(
					pParameter,
					Integer.valueOf(pParameterNum)
			);

			codingRef.setIDREF(idRef);
			codingType.setID(idRef);
			codingType.setSHORTNAME("Stream");
			CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
			codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
			codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
			// The minimum starts at 0 and may be replaced below. For example, length 10 and
			// minimum 2 gives MINLENGTH 2 and MAXLENGTH 10, while length null and minimum 2 gives
			// MINLENGTH 2 with no maximum.
			codedType.setMINLENGTH(0); /* Parameter Stream shall have a minimum of 0 byte encoded */
			
			if (parameterStreamProperty.getLength() != null) {
				codedType.setMAXLENGTH(parameterStreamProperty.getLength());
			}
			// A ParameterShortStreamProperty arriving here keeps MINLENGTH 0 even if it has a
			// minimum; only other stream properties copy theirs.
			if (!(parameterStreamProperty instanceof ParameterShortStreamProperty) &&
				 (parameterStreamProperty.getMinLength() != null))
			{
				// this check is only necessary, if export is called from this class instead of FibexMOSTShortStreamParameterExporter
				codedType.setMINLENGTH(parameterStreamProperty.getMinLength());
			}
		}
		
		// The inner parameter supplies the ids for the structure signal and for every MUX case
		// signal and coding reference.
		AbstractParameter parameter = parameterStreamProperty.getParameter();
		
		// The structural part runs only when the property type name is exactly "Stream".
		if("Stream".equals(pParameter.getPropertyTypeName()))
		{
			if(discriminatorParameter == null)
			{
				// changeType retypes the signal element, so the setters that follow use the
				// returned object.
				STRUCTURESIGNALTYPE streamSignalType = (STRUCTURESIGNALTYPE)
				pSignalType.changeType(STRUCTURESIGNALTYPE.type);
				streamSignalType.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.STREAM);

				// With cases, only the first stream case is exported, into a structure whose id
				// comes from the inner parameter and its id-map entry; with none, an empty
				// STRUCTURE is added.
				if(parameterStreamProperty.getCases().size() >= 1)
				{
					ParameterStreamCase parameterStreamCase = (ParameterStreamCase) parameterStreamProperty
					.getStreamCases().iterator().next();
							
					String arrayCyclicCaseSignalTypeId = FibexMOSTIdManager.getMOSTParameterId(
							parameter,
							pParameterIdMap.get(parameter));
										
					streamSignalType.setID(arrayCyclicCaseSignalTypeId);
					exportStreamCase(pProcessingInformation, pSignals, parameterStreamCase,
							streamSignalType,
							pParameterIdMap,
							pContext.getSignalIdMap());
				}
				else
				{
					streamSignalType.addNewSTRUCTURE();
				}
			}
			else
			{
				// If Parameter is MUX-Stream
				if(streamParameterCasesSize >= 1)
				{
					// A discriminator with no cases leaves the signal type unchanged and builds no
					// MUX.
					MUXSIGNALTYPE muxStreamSignalType = (MUXSIGNALTYPE)
					pSignalType.changeType(MUXSIGNALTYPE.type);
					muxStreamSignalType.setMOSTDATATYPE(MOSTDATATYPE.STREAM);
					
					MUX mux = muxStreamSignalType.addNewMUX();
					  
					MUX.SWITCHKEY switchKey = mux.addNewSWITCHKEY();
					SIGNALREFDocument.SIGNALREF signalRef = switchKey.addNewSIGNALREF();
					// The switch key refers to the discriminator's signal id, built from the
					// discriminator and its id-map entry.
					signalRef.setIDREF(FibexMOSTIdManager.getMOSTParameterId(
							discriminatorParameter,
							pParameterIdMap.get(discriminatorParameter)
							));
					
					// When bit-encoded, the MUX gets the "Bitencoded" marker and each case's
					// limits are forced to "0".
					if (parameterStreamProperty.isBitEncoded()) {
						mux.setPOSDESC("Bitencoded");	
					}
					
					MUX.CASES cases = mux.addNewCASES();
					
					int caseNum = 1;
					// Cases come from getCasesOrderByIndicator, so caseNum follows indicator order
					// rather than the plain case list order.
					for (Iterator<?> iter = parameterStreamProperty.getCasesOrderByIndicator().iterator(); iter.hasNext();)
					{
						ParameterStreamCase parameterStreamCase = (ParameterStreamCase) iter.next();
						
						CASE newCase = cases.addNewCASE();
						
						// Get indicator and set lower and upper limit element of case
						IntegerRange indicator = parameterStreamCase.getIndicator();
						String parameterStreamCaseDesc = parameterStreamCase.getDescription();
						newCase.addNewDESC().setStringValue(parameterStreamCaseDesc);		
						CASE.LOWERLIMIT lowerLimit = newCase.addNewLOWERLIMIT();
						CASE.UPPERLIMIT upperLimit = newCase.addNewUPPERLIMIT();
						
						if (parameterStreamProperty.isBitEncoded()) {
							lowerLimit.setStringValue("0");
							upperLimit.setStringValue("0");
						}
						else {
							
							// An empty or null upper value is replaced by the lower one, so lowest
							// "5" with highest "" yields limits 5 to 5. An empty lower value
							// writes neither limit.
							String highestValueAsString = indicator.getHighestValueAsString();
							String lowestValueAsString = indicator.getLowestValueAsString();
							
							if ((highestValueAsString == null) || (highestValueAsString.length() == 0)) {
								highestValueAsString = lowestValueAsString;
							}
	
							if (lowestValueAsString.length() > 0) {
								lowerLimit.setStringValue(lowestValueAsString);
							}
							
							if (highestValueAsString.length() > 0) {
								upperLimit.setStringValue(highestValueAsString);
							}
							
					        
						}
						
						// The case is named after the parameter plus its counter; the first case
						// of "Data" becomes "Data_1".
						newCase.setSHORTNAME(pParameter.getName() + "_" + caseNum);
						SIGNALREFDocument.SIGNALREF signalRefCase = newCase.addNewSIGNALREF();
						signalRefCase.setIDREF(
								FibexMOSTIdManager.getMOSTMUXStreamParameterId(
										parameter,
										pParameterIdMap.get(parameter),
										caseNum
								)
						);
						
						// The signal id is built with the same arguments as the case's SIGNALREF
						// just above, so the CASE resolves to the signal created next.
						String arrayCyclicCaseSignalTypeId = FibexMOSTIdManager.getMOSTMUXStreamParameterId(
								parameter,
								pParameterIdMap.get(parameter),
								caseNum
								);
						
						// Each case gets a new structure signal in pSignals, named like its CASE
						// entry.
						SIGNALTYPE newCaseSignalType = pSignals.addNewSIGNAL();
						STRUCTURESIGNALTYPE newCaseStreamSignalType = (STRUCTURESIGNALTYPE)
						newCaseSignalType.changeType(STRUCTURESIGNALTYPE.type);

						newCaseStreamSignalType.setID(arrayCyclicCaseSignalTypeId);
						newCaseStreamSignalType.setSHORTNAME( pParameter.getName() + "_" + caseNum);

						// Reusing codingRef here does not affect the parent signal, whose
						// reference was already set above.
						codingRef = newCaseStreamSignalType.addNewCODINGREF();
						codingRef.setIDREF(FibexMOSTIdManager.getMOSTParameterCodingId(
								parameter,
								pParameterIdMap.get(parameter),
								caseNum
						));
						
						newCaseStreamSignalType.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.STREAM);
						
						// exportStreamCase writes this case's content into its own signal, using
						// the context's signal id map.
						exportStreamCase(
								pProcessingInformation, pSignals, parameterStreamCase, newCaseStreamSignalType,
								pParameterIdMap,
								pContext.getSignalIdMap());
						// The counter moves on once per case, so names, ids and coding references
						// stay aligned.
						caseNum++;
					}
				}
			}
		}
	}
	
}
