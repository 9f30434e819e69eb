package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.ELEMENTSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.PROCESSINGINFORMATIONExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.PROJECTTYPEExporter;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;

/**
 * Exportiert Objekte einer NMVI-Datenbank in eine FIBEX+ Datei.
 *
 */
public class FIBEXPlusExporter {
    /**
     * All purpose Subexporter, which exports the {@link fibexplus.net.asam.xml.fbx.PROJECTTYPE PROJECT} element of the FIBEX document.
     */
    private PROJECTTYPEExporter m_projectTypeExporter = new PROJECTTYPEExporter();
    /**
     * Exports all required {@link fibexplus.net.asam.xml.fbx.IdentSTRUCTURETYPE elements} that where not exported
     * before, e.g. {@link fibexplus.net.asam.xml.fbx.FRAMETYPE frames}, {@link fibexplus.net.asam.xml.fbx.RECEIVERTYPE receiver}, {@link fibexplus.net.asam.xml.fbx.PDUTYPE PDUs}...
     */
    private final ELEMENTSExporter m_elementsExporter;
    /**
     * Exports as special collection of {@link fibexplus.net.asam.xml.fbx.OTHERINFORMATIONTYPE others} for {@link PROCESSINGINFORMATION}.
     * This collection contains some additional information that is required for correct “de-export” from FIBEX+ to NMVI`s relationship model.
     */
    private final PROCESSINGINFORMATIONExporter m_processingInformationExporter;

    /**
     * Konstruktor für implementierungsbedingte Instanziierung.
     */
    public FIBEXPlusExporter() {
        // The elements and processing information exporters are final and fixed for the life of
        // this instance; only the project type exporter can be swapped through the setter.
        m_elementsExporter = new ELEMENTSExporter();
        m_processingInformationExporter = new PROCESSINGINFORMATIONExporter();
    }

    /**
     * Bekommt ein leeres FIBEXDocument, das der Exporter ausfüllen soll.
     *
     * @param _context zu exportierende Werte geholt werden
     * @param pFibex das Document (Stamm) des FIBEX-Files
     * @param pClusters FlexRay-Cluster, die zusammen exportiert werden sollen
     * @param _mappings Namens-Mappings, um Probleme mit zu langen Namen zu vermeiden
     */
    public void export(
            final FIBEXPLUSExportContext _context,
            final FIBEXDocument.FIBEX pFibex,
            final Collection<? extends FlexRayCluster> pClusters,
            final NameMapping _mappings) {
        // The order matters: the processing information is built from the frames that the elements
        // exporter has gathered during its own export.
        this.getProjectTypeExporter().export(_context, pFibex, pClusters);
        this.getElementsExporter().export(_context, pFibex, pClusters, _mappings);
        // getFrames is read only after the elements export above, so it returns the frames of this
        // export call.
        this.getProcessingInformationExporter().export(_context, pFibex, this.getElementsExporter().getFrames());
    }

    /**
     * Exports all required {@link fibexplus.net.asam.xml.fbx.IdentSTRUCTURETYPE elements} of the FIBEX document
     *
     * @return m_elementsExporter
     */
    public ELEMENTSExporter getElementsExporter() {
        return this.m_elementsExporter;
    }

    /**
     * Exports as special collection of {@link fibexplus.net.asam.xml.fbx.OTHERINFORMATIONTYPE others} for {@link PROCESSINGINFORMATION}.
     * This collection contains some additional information that is required for correct “de-export” from FIBEX+ to NMVI`s relationship model
     *
     * @return m_processingInformationExporter
     */
    public PROCESSINGINFORMATIONExporter getProcessingInformationExporter() {
        return this.m_processingInformationExporter;
    }

    /**
     * @return the m_projectTypeExporter
     */
    public PROJECTTYPEExporter getProjectTypeExporter() {
        return this.m_projectTypeExporter;
    }

    /**
     * @param pExporter the m_projectTypeExporter to set
     */
    public void setProjectTypeExporter(final PROJECTTYPEExporter pExporter) {
        // A replacement takes effect on the next export call, since export fetches the exporter
        // through the getter each time.
        this.m_projectTypeExporter = pExporter;
    }

}
