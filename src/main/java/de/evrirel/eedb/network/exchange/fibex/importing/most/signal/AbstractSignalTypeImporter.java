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
 * Eine AbstractSignalTypeImporter bildet die Superklasse der konkreten Klassen zum Importieren
 * von <code>Signal.</code>
 * 
 */
public abstract class AbstractSignalTypeImporter {

    /**
     * Importiert den in der FIBEX-Model angegebenen Typ eines Parameters in den MOSTParameter.
     * @param pSignalType
     *          SIGNALTYPE, der die Fibex-Model-Beschreibung des Parameters enthaelt
     * @param pCodingType
     *          der zu pSignalType zugehoerige <em>Coding</em>; hat Einfluss auf die Signalcodierung
     * @param pParameter
     *          MOSTParameter, in dem alles gespeichert wird.
     * @param pMostUnitIdMap
     *          Map, die die Verbindung zwischen den MOST-Units und ihren IDs speichert
     * @param pParameterIdMap
     *          Map, die die Verbindung zwischen den Parame-Objekten und ihren IDs speichert
     * @param pSignalIdMap
     *          Map, die die Verbindung zwischen den Signal-Objekten und ihren IDs speichert
     * @param pId2SignalTypeMap
     *          Verbindung zwischen Signaltyp-IDs und SIGNALTYPE-Objekten
     * @param pCodingTypeIdMap
     *          Verbindung zwischen Coding-Ids und Coding-Objekten
     * @param pImportContext
     *          FibexImportContext des laufenden Imports
     * @param paramsReferredFromAStruct a Set of ID references of ARRAYSIGNALTYPE signaltypes 
     *          that are referred to by a STRUCTURE
     * @throws ParameterTypeException 
     *          Wenn irgendetwad schief geht.
     */
    public void importParameter(
        final SIGNALTYPE pSignalType,
        final CODINGTYPE pCodingType,
        final MOSTParameter pParameter,
        final Map<String, MOSTUnit> pMostUnitIdMap,
        final Map<String, MOSTParameter> pParameterIdMap,
        final Map<String, Signal> pSignalIdMap,
        final Map<String, SIGNALTYPE> pId2SignalTypeMap,
        final Map<String, CODINGTYPE> pCodingTypeIdMap,
        final FibexImportContext pImportContext,
        final Set<String> paramsReferredFromAStruct )
        throws ParameterTypeException {
        // default: nothing to import
    }
}
