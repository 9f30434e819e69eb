package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho.CODEDTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho.COMPUMETHODSExporter;

import fibexplus.net.asam.xml.fbx.CODINGTYPE;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public class CODINGTYPEExporter {

    /** The instance to export the coded type.  */
    private CODEDTYPEExporter codedTypeExporter = new CODEDTYPEExporter();

    /** Export the possible sub-elements for encoding.  */
    private COMPUMETHODSExporter compuMethodsExporter = new COMPUMETHODSExporter();

    /**
     * When mapped is not null, the name and id follow the renamed signal, so the coding matches
     * the signal renaming. Otherwise the original signal name and coding id are used.
     */
    public void export(final FIBEXPLUSExportContext _context, final FIBEXDocument.FIBEX.PROCESSINGINFORMATION pProcessingInformation, final SignalPosition sigPos, final Signal pSignal, final String mapped) {

        // The CODINGS container is created on first use and shared by all codings.
        if (pProcessingInformation.getCODINGS() == null) {
            pProcessingInformation.addNewCODINGS();
        }
        final CODINGTYPE codingType = pProcessingInformation.getCODINGS().addNewCODING();

        //Coding-Name hinzufügen
        if (mapped != null) {
            // Die Umbenennung erfolgt immer entlang der Umbenennung des Signals.
            codingType.setSHORTNAME(FIBEXExportHelper.convertShortName("Coding " + _context.renamedMap.get(sigPos.getSignal())));
            codingType.setID(_context.getRenamedCodingIdRef(sigPos));
        } else {
            codingType.setSHORTNAME(FIBEXExportHelper.convertShortName("Coding " + pSignal.getName()));
            codingType.setID(_context.getCodingIdRef(pSignal));
        }
        this.getCodedTypeExporter().export(codingType, pSignal);

        final AbstractSignalEncodingAttributes signalEncodingAttributes = pSignal.getEncodingAttributes();
        // Without encoding attributes, empty collections and the signal's own error value are
        // passed on, so the compu methods exporter never receives null.
        Collection<SignalEncodingPhysicalRange> physicalEncodings = Collections.emptySet();
        Collection<SignalEncodingLogicalValue> logicalEncodings = Collections.emptySet();
        Double errorValue = pSignal.getErrorValueAsDouble();
        if (signalEncodingAttributes != null) {
            // TreeSets fix the order of the ranges and values and drop any that compare equal.
            physicalEncodings = new TreeSet<SignalEncodingPhysicalRange>(signalEncodingAttributes.getPhysicalEncodings());
            logicalEncodings = new TreeSet<SignalEncodingLogicalValue>(signalEncodingAttributes.getLogicalEncodings());
            // When encoding attributes exist, their error value replaces the signal's own.
            errorValue = signalEncodingAttributes.getErrorValueAsDouble();
        }
        this.getCompuMethodsExporter().export(_context, codingType, physicalEncodings, logicalEncodings, pSignal, errorValue);
    }

    /**
     * <p>Return the instance for the coded type exporting.</p>
     *
     * @return The export instance.
     */
    public CODEDTYPEExporter getCodedTypeExporter() {
        return this.codedTypeExporter;
    }

    /**
     * <p>Set the instance of the coded type exporting.</p>
     *
     * @param pCodedTypeExporter the new instance to set.
     */
    public void setCodedTypeExporter(final CODEDTYPEExporter pCodedTypeExporter) {
        this.codedTypeExporter = pCodedTypeExporter;
    }

    /**
     * <p>Return the instance for the compu methods exporting.</p>
     *
     * @return The export instance.
     */
    public COMPUMETHODSExporter getCompuMethodsExporter() {
        return this.compuMethodsExporter;
    }

    /**
     * <p>Set the instance of the compu methods exporting.</p>
     *
     * @param pCompuMethodsExporter the new instance to set.
     */
    public void setCompuMethodsExporter(final COMPUMETHODSExporter pCompuMethodsExporter) {
        this.compuMethodsExporter = pCompuMethodsExporter;
    }
}
