package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;

import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;

import java.util.Map;
import java.util.Set;

/**
 * Imports a MOST Signal from FIBEX.
 */
public class DefaultSignalTypeImporter extends AbstractSignalTypeImporter
{
	// singleton instance
	private static final DefaultSignalTypeImporter instance = new DefaultSignalTypeImporter();

	/**
	 * Returns the singleton instance for this importer.
	 *
	 * @return the one and only instance of this class
	 */
	public static DefaultSignalTypeImporter getInstance()
	{
		// The instance is created eagerly when the class loads and is shared by all callers, since
		// the importer keeps no per-import state.
		return instance;
	}

	/**
	 * Overridden method that allows to set DEFAULT-specific data into BAP
	 * @throws ParameterTypeException
	 */
	@Override
	public void importParameter( final SIGNALTYPE pSignalType,
																final CODINGTYPE pCodingType,
																final MOSTParameter pParameter,
																final Map<String, MOSTUnit> pMostUnitIdMap,
																final Map<String, MOSTParameter> pParameterIdMap,
																final Map<String, Signal> pSignalIdMap,
																final Map<String, SIGNALTYPE> pId2SignalTypeMap,
																final Map<String, CODINGTYPE> pCodingTypeIdMap,
																final FibexImportContext pImportContext,
																final Set<String> paramsReferredFromAStruct) throws ParameterTypeException
	{
		// first call the parent classes implementation
		super.importParameter(pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap, pSignalIdMap,
			pId2SignalTypeMap, pCodingTypeIdMap, pImportContext, paramsReferredFromAStruct);
	}
}
