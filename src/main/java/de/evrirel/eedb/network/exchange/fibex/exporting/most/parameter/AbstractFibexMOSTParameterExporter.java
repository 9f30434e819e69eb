/*
 * Writes the identity fields shared by every exported parameter signal: ID, short name, optional
 * long name and optional description. The array exporter overrides export, calls this first and
 * then adds its type-specific content to the same SIGNALTYPE. Most parameters of the shared
 * signature are not read here.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;

import java.util.Map;

public class AbstractFibexMOSTParameterExporter {
    public AbstractFibexMOSTParameterExporter() {
    }

    /**
     * Only the signal type, the parameter and its number are used here; the other arguments exist
     * so subclasses can share one signature.
     */
    public void export(final PROCESSINGINFORMATION pProcessingInformation,
                       final ELEMENTS.SIGNALS pSignals,
                       final CODINGS pCodings,
                       final SIGNALTYPE pSignalType,
                       final MOSTParameter pMostParameter,
                       final int pParameterNum,
                       final Map<AbstractParameter, Integer> pParameterIdMap,
                       final FibexMOSTExportContext pContext) {
        // The ID comes from the parameter and its running number, the same pair the array exporter
        // uses for its coding ID, so signal and coding IDs stay in step.
        final String parameterId = FibexMOSTIdManager.getMOSTParameterId(pMostParameter, Integer.valueOf(pParameterNum));
        pSignalType.setID(parameterId);
        final String mostParameterName = pMostParameter.getName();
        // The short name is passed through convertShortName, while the long name below keeps the
        // raw text.
        pSignalType.setSHORTNAME(FibexMOSTIdManager.convertShortName(mostParameterName));

        // An empty name writes no LONG-NAME element at all, rather than an empty one.
        if (mostParameterName.length() > 0) {
            pSignalType.addNewLONGNAME().setStringValue(mostParameterName);
        }

        // A null description and an empty one both skip DESC.
        if ((pMostParameter.getDescription() != null) && (pMostParameter.getDescription().length() > 0)) {
            pSignalType.addNewDESC().setStringValue(pMostParameter.getDescription());
        }
    }
}
