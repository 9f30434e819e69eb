/*
 * Appends one ECU element to the FIBEX ELEMENTS section per call, setting its names, description
 * and ID from the network ECU. It then delegates to a connectors exporter and a controllers
 * exporter, in that order, both working on the same ECU element. The channels covered by the
 * controllers are the keys of the signal matrix map passed in.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.ECUTYPE;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Map;

/**
 * 
 * Export the <code>ECUS</code> section of the xml-schema representation of the FIBEX File.<br>
 * <br>
 * Exported Elements and Attributes (optional elements/attributes are either possibly available in de network or
 * not exported): <br>
 * <code>
 * {@link fibexplus.net.asam.xml.fbx.FIBEXDocument.FIBEX.ELEMENTS  ECUS/ECU@ID}<br>
 * {@link fibexplus.net.asam.xml.fbx.FIBEXDocument.FIBEX.ELEMENTS ECUS/ECU/SHORT-NAME}<br>
 * {@link fibexplus.net.asam.xml.fbx.FIBEXDocument.FIBEX.ELEMENTS ECUS/ECU/DESC [0..1]}<br>
 * {@link fibexplus.net.asam.xml.fbx.FIBEXDocument.FIBEX.ELEMENTS ECUS/ECU/LONG-NAME [0..1]}
 * </code><br>
 * 
 * 
 */
public class ECUSExporter {

    /**
     * {@link CONNECTORSExporter}
     */
    private CONNECTORSExporter connectorsExporter = new CONNECTORSExporter();

    /**
     * {@link CONTROLLERSExporter}
     */
    private CONTROLLERSExporter controllersExporter = new CONTROLLERSExporter();

    /**
     * The ECUS container is created on first use and reused afterwards, so repeated calls add ECUs
     * to one list.
     */
    public ECUTYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.ELEMENTS pElements, ECU pECU,
                          Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap) {
        if (pElements.getECUS() == null) {
            pElements.addNewECUS();
        }
        ECUTYPE ecuType = pElements.getECUS().addNewECU();

		// The short name is derived from the ECU name through FIBEXExportHelper.convertShortName.
		String ecuName = pECU.getName();

		// SHORT-NAME
		ecuType.setSHORTNAME(FIBEXExportHelper.convertShortName(ecuName));

		// DESC
		if (pECU.getDescription().length() > 0) {

			// DESC and LONG-NAME are added only when their texts are non-empty.
			ecuType.addNewDESC().setStringValue(pECU.getDescription());
		}
		// LONG-NAME
		if (pECU.getNameAndNumber(_context.config).length() > 0) {
			ecuType.addNewLONGNAME().setStringValue(pECU.getNameAndNumber(_context.config));
		}

        // ID
        ecuType.setID(_context.getECUId(pECU));

        // The controllers exporter receives only the map's channel keys, so an ECU channel missing
        // from the map gets no CONTROLLER element.
        getConnectorsExporter().export(_context, ecuType, signalMatrixMap, pECU);
        getControllersExporter().export(_context, ecuType, pECU, signalMatrixMap.keySet());
        return ecuType;
    }

    public ECUSExporter() {
        /* do nothing. */
    }

    /**
     * Both sub-exporters can be replaced through these accessors.
     */
    public CONNECTORSExporter getConnectorsExporter() {
        return connectorsExporter;
    }

    public void setConnectorsExporter(CONNECTORSExporter pConnectorsExporter) {
        connectorsExporter = pConnectorsExporter;
    }

    public CONTROLLERSExporter getControllersExporter() {
        return controllersExporter;
    }

    public void setControllersExporter(CONTROLLERSExporter pControllersExporter) {
        controllersExporter = pControllersExporter;
    }
}
