/*
 * Exports a MOST string parameter into FIBEX. After the base export it adds a zero-terminated
 * ASCII min-max length coding and points the signal's CODINGREF at it. Only when the property type
 * name is "String" is the signal retyped to a simple STRING signal.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.TERMINATION;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;

import java.util.Map;

/**
 * Exporter for String Parameter of MOST Physical Layer
 */
public class FibexMOSTStringParameterExporter
extends AbstractFibexMOSTParameterExporter
{
	// MOST String Naming [Constant]
	/** Denotes the MOST String Naming */
	private static final String STRING = "String";

	/** Instance of FibexMOSTStringParameterExporter */
	private static final FibexMOSTStringParameterExporter instance =
		new FibexMOSTStringParameterExporter();


	/**
	 * Returns a static instance of FibexMOSTStringParameterExporter
	 *
	 * @return Instance of FibexMOSTStringParameterExporter
	 */
	public static FibexMOSTStringParameterExporter getInstance()
	{
		// Returns the one eagerly created instance shared by every caller.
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
		// The base parameter export runs before the string coding is added.
		super.export(
				pProcessingInformation,
				pSignals,
				pCodings,
				pSignalType,
				pParameter,
				pParameterNum,
				pParameterIdMap,
				pContext);

		// The coding and the CODINGREF below get their ids from the same call with the same
		// arguments, so the reference matches this coding.
		CODINGTYPE codingType = pCodings.addNewCODING();
		codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(
				pParameter,
				Integer.valueOf(pParameterNum)
		));
		codingType.setSHORTNAME(STRING);

		SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();
		String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(
				pParameter,
				Integer.valueOf(pParameterNum)
		);
		codingRef.setIDREF(idRef);

		ParameterProperty parameterProperty = pParameter.getProperty();
		// The property must implement IParameterStringProperty, or this cast throws a
		// ClassCastException.
		IParameterStringProperty parameterStringProperty =
			(IParameterStringProperty)parameterProperty;

		CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
		codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
		codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_ASCIISTRING);
		codedType.setTERMINATION(TERMINATION.ZERO);
		// The maximum is taken from the property's length only when one is set; a length of 32
		// gives MINLENGTH 1 and MAXLENGTH 32.
		codedType.setMINLENGTH(1); /* Parameter String shall have a minimum of 1 byte string encoded */
		if (parameterStringProperty.getLength() != null) {
			codedType.setMAXLENGTH(parameterStringProperty.getLength().longValue());
		}

		// For any other property type name, the coding and reference are still added but the
		// signal keeps its type.
		if(STRING.equals(pParameter.getPropertyTypeName())) {
			SIMPLESIGNALTYPE simpleSignalType = (SIMPLESIGNALTYPE)
			pSignalType.changeType(SIMPLESIGNALTYPE.type);
			simpleSignalType.setMOSTDATATYPE(SIMPLESIGNALTYPE.MOSTDATATYPE.STRING);
		}
	}
}
