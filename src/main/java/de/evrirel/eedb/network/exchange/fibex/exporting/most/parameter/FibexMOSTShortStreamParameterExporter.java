/*
 * Exports a MOST short-stream parameter into FIBEX by adding codings and turning the given signal
 * into a structure or a MUX signal. It runs the base stream export first. It then links the signal
 * to a length coding: the shared complex coding when neither length bound is set, or its own
 * coding otherwise. With a discriminator and at least one case it builds a MUX whose switch key
 * points at the discriminator. Each case gets its own numbered coding, CASE entry and structure
 * signal, and all of these share one case counter that starts at 1.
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
 * Exporter for Short-Stream Parameter of MOST Physical Layer
 */
public class FibexMOSTShortStreamParameterExporter
extends AbstractFibexMOSTStreamParameterExporter
{
	// MOST MUX Message Short-Stream Naming [Constant]
	/** Denotes the MOST MUX Message Short-Stream Naming */
	private static final String SHORT_STREAM = "ShortStream";

	/** Instance of FibexMOSTShortStreamParameterExporter */
	private static final FibexMOSTShortStreamParameterExporter instance = new FibexMOSTShortStreamParameterExporter();


	/**
	 * Returns a static instance of FibexMOSTShortStreamParameterExporter
	 *
	 * @return Instance of FibexMOSTShortStreamParameterExporter
	 */
	public static FibexMOSTShortStreamParameterExporter getInstance()
	{
		// The single instance is created eagerly in a static field and handed to every caller;
		// this class keeps no per-call fields of its own.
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
		// The base export runs before anything is added here, so its output comes ahead of the
		// codings and type change made below.
		super.export(pProcessingInformation,
				pSignals,
				pCodings,
				pSignalType,
				pParameter,
				pParameterNum,
				pParameterIdMap,
				pContext);

		ParameterProperty parameterProperty = pParameter.getProperty();
		// The property must be a ParameterShortStreamProperty; any other property type fails here
		// with a ClassCastException.
		ParameterShortStreamProperty parameterShortStreamProperty = (ParameterShortStreamProperty)parameterProperty;
		AbstractParameter parameter = parameterShortStreamProperty.getParameter();
		AbstractParameter discriminatorParameter = parameterShortStreamProperty.getDiscriminatorParameter();
		// The case count is read once and decides two things: whether per-case codings are created
		// and whether a MUX is built.
		int shortStreamParameterCasesSize = parameterShortStreamProperty.getCases().size();

		// The coding reference and length coding are produced only when the property is also a
		// ParameterStreamProperty; otherwise the signal gets no CODINGREF from this block.
		if (parameterProperty instanceof ParameterStreamProperty) {
			SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();

			// Reset Counter and Create CODINGS for every ParameterStreamCase coding
			if((discriminatorParameter != null) &&
					(shortStreamParameterCasesSize >= 1))
			{
				// Creates one coding per case, numbered 1 to n. The MUX loop below counts its
				// cases the same way when it builds each case's coding reference.
				int caseNum = 1;
				for (int i = 0; i < parameterShortStreamProperty.getCases().size(); i++)
				{
					CODINGTYPE codingType1 = pCodings.addNewCODING();
					exportParameterStreamCaseCoding(pSignalType, codingType1, pParameter, pParameterIdMap, caseNum);
					caseNum++;
				}
			}

			/* Check if a coding complex needs to be exported */
			if ((parameterShortStreamProperty.getMaxLength() == null) && (parameterShortStreamProperty.getMinLength() == null)) {
				String idRef ="_Coding_complex";

				codingRef.setIDREF(idRef);

				// The signal refers to the fixed id set just above, and a static helper of the
				// export context adds the shared coding to pCodings.
				FibexMOSTExportContext.exportParameterStreamCodingComplex(pCodings);
			}
			/* We need a distinct coding because the coding contains in this case additional information about the shortstream length */
			else {
				// For example, min 4 and max null gives a coding with MINLENGTH 1 and no
				// MAXLENGTH, while max 20 adds MAXLENGTH 20; the property's minimum itself is not
				// written by this method.
				CODINGTYPE codingType = pCodings.addNewCODING();

				// One id serves as both the signal's CODINGREF and the coding's own ID, so the
				// reference resolves to this coding.
				String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));

				codingRef.setIDREF(idRef);
				codingType.setID(idRef);
				codingType.setSHORTNAME(SHORT_STREAM);

				CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
				codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
				codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
				codedType.setMINLENGTH(1L); /* Parameter Stream shall have a minimum of 1 byte encoded */

				if (parameterShortStreamProperty.getMaxLength() != null) {
					codedType.setMAXLENGTH(parameterShortStreamProperty.getMaxLength());
				}
			}
		}

		// The structural part runs only when the property type name is exactly "ShortStream", the
		// same constant used as the coding's short name.
		if(SHORT_STREAM.equals(pParameter.getPropertyTypeName()))
		{
			if(discriminatorParameter == null)
			{
				// changeType retypes the signal element, so every setter after this goes through
				// the returned object.
				STRUCTURESIGNALTYPE streamSignalType = (STRUCTURESIGNALTYPE)
				pSignalType.changeType(STRUCTURESIGNALTYPE.type);
				streamSignalType.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.SHORT_STREAM);

				// With at least one case, only the first stream case is exported, into a structure
				// whose id comes from the inner parameter and its id-map entry.
				if(parameterShortStreamProperty.getCases().size() >= 1)
				{
					ParameterStreamCase parameterStreamCase = (ParameterStreamCase) parameterShortStreamProperty
					.getStreamCases().iterator().next();

					String arrayCyclicCaseSignalTypeId = FibexMOSTIdManager.getMOSTParameterId(parameter,pParameterIdMap.get(parameter));

					streamSignalType.setID(arrayCyclicCaseSignalTypeId);


					exportStreamCase(pProcessingInformation, pSignals,
							parameterStreamCase, streamSignalType,
							pParameterIdMap, pContext.getSignalIdMap());
				}
				else
				{
					// With no cases the structure signal gets an empty STRUCTURE element.
					streamSignalType.addNewSTRUCTURE();
				}
			}
			else
			{
				// If Parameter is MUX-Message
				if(shortStreamParameterCasesSize >= 1 )
				{
					// A MUX is built only with at least one case; with a discriminator but no
					// cases the signal keeps its type and gets no MUX.
					MUXSIGNALTYPE muxStreamSignalType = (MUXSIGNALTYPE)
					pSignalType.changeType(MUXSIGNALTYPE.type);
					muxStreamSignalType.setMOSTDATATYPE(MOSTDATATYPE.SHORT_STREAM);

					MUX mux = muxStreamSignalType.addNewMUX();

					MUX.SWITCHKEY switchKey = mux.addNewSWITCHKEY();
					SIGNALREFDocument.SIGNALREF signalRef = switchKey.addNewSIGNALREF();
					// The switch key points at the discriminator's signal id, built from the
					// discriminator and its entry in the id map.
					signalRef.setIDREF(FibexMOSTIdManager.getMOSTParameterId(
							discriminatorParameter,
							pParameterIdMap.get(discriminatorParameter)
							));

					// When bit-encoded, the MUX is marked "Bitencoded" and every case's limits are
					// written as "0", whatever its indicator says.
					if (parameterShortStreamProperty.isBitEncoded()) {
						mux.setPOSDESC("Bitencoded");
					}

					MUX.CASES cases = mux.addNewCASES();

					int caseNum = 1;
					for (Iterator<?> iter = parameterShortStreamProperty.getCases().iterator(); iter.hasNext();)
					{
						ParameterStreamCase parameterStreamCase = (ParameterStreamCase) iter.next();
						CASE newCase = cases.addNewCASE();

						// Get indicator and set lower and upper limit element of case
						IntegerRange indicator = parameterStreamCase
						.getIndicator();
						String parameterStreamCaseDesc = parameterStreamCase
						.getDescription();
						newCase.addNewDESC().setStringValue(parameterStreamCaseDesc);
						CASE.LOWERLIMIT lowerLimit = newCase.addNewLOWERLIMIT();
						CASE.UPPERLIMIT upperLimit = newCase.addNewUPPERLIMIT();

						if (parameterShortStreamProperty
								.isBitEncoded()) {
							lowerLimit.setStringValue("0");
							upperLimit.setStringValue("0");
						}
						else {
							// A missing or empty upper value falls back to the lower one:
							// indicator lowest "3", highest "" gives lower 3 and upper 3. An empty
							// lower value leaves both limit elements without a value.
							String highestValueAsString = indicator
							.getHighestValueAsString();
							String lowestValueAsString = indicator
							.getLowestValueAsString();
							if ((highestValueAsString == null)
									|| (highestValueAsString.length() == 0))
							{
								highestValueAsString = lowestValueAsString;
							}
							if (lowestValueAsString.length() > 0) {
								lowerLimit.setStringValue(lowestValueAsString);
							}

							if (highestValueAsString.length() > 0) {
								upperLimit.setStringValue(highestValueAsString);
							}
						}

						// The case name is the parameter name plus the counter; the second case of
						// "Volume" becomes "Volume_2".
						newCase.setSHORTNAME(pParameter.getName() + "_" + caseNum);

						// The case reference and the new signal's id at the next step come from
						// the same call with the same caseNum, so each CASE points at the signal
						// created in this iteration.
						SIGNALREFDocument.SIGNALREF signalRefCase = newCase.addNewSIGNALREF();
						signalRefCase.setIDREF(
								FibexMOSTIdManager.getMOSTMUXStreamParameterId(
										parameter,
										pParameterIdMap.get(parameter),
										caseNum
										)
										);

						String arrayCyclicCaseSignalTypeName = pParameter.getName();
						String arrayCyclicCaseSignalTypeId = FibexMOSTIdManager.getMOSTMUXStreamParameterId(
								parameter,
								pParameterIdMap.get(parameter),
								caseNum
								);

						// Each case gets its own structure signal appended to pSignals. Its short
						// name is the plain parameter name, with no case suffix.
						SIGNALTYPE newCaseSignalType = pSignals.addNewSIGNAL();

						STRUCTURESIGNALTYPE newCaseStreamSignalType = (STRUCTURESIGNALTYPE)
						newCaseSignalType.changeType(STRUCTURESIGNALTYPE.type);

						newCaseStreamSignalType.setID(arrayCyclicCaseSignalTypeId);
						newCaseStreamSignalType.setSHORTNAME(arrayCyclicCaseSignalTypeName);

						// The per-case signal refers to the case coding built from the inner
						// parameter, its map id and caseNum.
						SIGNALTYPE.CODINGREF codingRef = newCaseStreamSignalType.addNewCODINGREF();
						codingRef.setIDREF(
								FibexMOSTIdManager.getMOSTParameterCodingId(
										parameter,
										pParameterIdMap.get(parameter),
										caseNum
										)
										);

						newCaseStreamSignalType.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.SHORT_STREAM);

						// exportStreamCase fills the per-case signal with the case's content,
						// using the signal id map from the context.
						exportStreamCase(pProcessingInformation, pSignals, parameterStreamCase,
								newCaseStreamSignalType,
								pParameterIdMap,
								pContext.getSignalIdMap());

						// The counter advances once per case, keeping names, signal ids and coding
						// references in step.
						caseNum++;
					}
				}
			}
		}
	}
}
