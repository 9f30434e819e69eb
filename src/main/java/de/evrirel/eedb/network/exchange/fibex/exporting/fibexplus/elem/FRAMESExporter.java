/*
 * Exports one PDU as a FRAME element by passing it, unchanged, to a replaceable FRAMETYPEExporter
 * and returning the element that exporter built.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.FRAMETYPE;

public class FRAMESExporter {

    private FRAMETYPEExporter frameTypeExporter = new FRAMETYPEExporter();

    /**
     * Returns exactly what the frame-type exporter returns; name mapping and element creation are
     * done there.
     */
    public FRAMETYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.ELEMENTS pElements, PDU pPDU, NameMapping _mappings)
    {
        return getFrameTypeExporter().export(_context, pElements, pPDU, _mappings);
    }

    public FRAMETYPEExporter getFrameTypeExporter()
    {
        return frameTypeExporter;
    }

    public void setFrameTypeExporter(FRAMETYPEExporter pFrameTypeExporter)
    {
        frameTypeExporter = pFrameTypeExporter;
    }
}
