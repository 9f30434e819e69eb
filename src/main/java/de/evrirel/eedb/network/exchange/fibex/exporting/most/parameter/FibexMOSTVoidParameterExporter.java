/*
 * Exports a MOST parameter that carries no value into a FIBEX document. The shared parameter
 * export in the superclass runs first. A coding with the short name "Void" is then added to the
 * codings, and the signal type gets a reference to that coding's id.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;

import java.util.Map;

public class FibexMOSTVoidParameterExporter
extends
	AbstractFibexMOSTParameterExporter
{
	/**
	 * A single shared instance is used; the class declares no fields, so callers can reuse it
	 * across exports.
	 */
	private static final FibexMOSTVoidParameterExporter instance = new FibexMOSTVoidParameterExporter();
	
	public static FibexMOSTVoidParameterExporter getInstance()
	{
		return instance;
	}
	
	@Override
	public void export(PROCESSINGINFORMATION pProcessingInformation, ELEMENTS.SIGNALS pSignals, CODINGS pCodings, SIGNALTYPE pSignalType, MOSTParameter pParameter, int pParameterNum, Map<AbstractParameter, Integer> pParameterIdMap, FibexMOSTExportContext pContext)
	{
		super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter, pParameterNum, pParameterIdMap, pContext);
		
		CODINGTYPE codingType = pCodings.addNewCODING();
		codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
		codingType.setSHORTNAME("Void");
		
		SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();
		// The reference is built from the same parameter and number as the coding id set above, so
		// the signal type points at the coding just created.
		String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
		codingRef.setIDREF(idRef);
	}
}
