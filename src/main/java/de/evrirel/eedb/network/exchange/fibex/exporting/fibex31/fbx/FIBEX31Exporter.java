package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;

import fibex3.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;
import java.util.Set;

/**
 * Exports project, protocols, elements and processing information of the given
 * clusters into a FIBEX 3.1 document.
 */
public class FIBEX31Exporter {

	/**
	 * @uml.property name="projectTypeExporter"
	 * @uml.associationEnd
	 */
	private PROJECTTYPEExporter projectTypeExporter = new PROJECTTYPEExporter();

	/**
	 * @uml.property name="protocolsExporter"
	 * @uml.associationEnd
	 */
	private final PROTOCOLSExporter protocolsExporter;

	private final FIBEX31ExportContext context;

	/**
	 * @uml.property name="elementsExporter"
	 * @uml.associationEnd
	 */
	private final ELEMENTSExporter elementsExporter;

	/**
	 * @uml.property name="protocolsExporter"
	 */
	public final PROTOCOLSExporter getProtocolsExporter() {
		return this.protocolsExporter;
	}

	/**
	 * @uml.property name="processingInformationExporter"
	 * @uml.associationEnd
	 */
	private final PROCESSINGINFORMATIONExporter processingInformationExporter = new PROCESSINGINFORMATIONExporter();

	public FIBEX31Exporter(FIBEX31ExportContext _context) {
		this.protocolsExporter = new PROTOCOLSExporter(_context);
		this.elementsExporter = new ELEMENTSExporter(_context);
		this.context = _context;
	}

	public void export(FIBEXDocument.FIBEX pFibex, Collection<? extends FlexRayCluster> pClusters) {

		// The project must be added first because the document is built in this order and later
		// parts sit beside it.
		getProjectTypeExporter().export(this.context, pFibex, pClusters);
		
		// Protocols run before elements because the address set they return becomes the filter the
		// ECU address export reads.
		final Set<Long> tpAddressValues = getProtocolsExporter().export(this.context, pFibex, pClusters);
		// Set exported TP-Addresses as filter for transformation of addresses to ECUs.

		getElementsExporter().getEcusExporter().getDiagnosticAddressesExporter().setTPAddressFilter(tpAddressValues);

		// Processing information depends on the message structures collected here, so elements
		// must be exported before it.
		getElementsExporter().export(this.context, pFibex, pClusters);
		getProcessingInformationExporter().export(this.context, pFibex, getElementsExporter().getMessageStructures());
	}

	/**
	 * @uml.property name="elementsExporter"
	 */
	public ELEMENTSExporter getElementsExporter() {
		return elementsExporter;
	}

	/**
	 * @uml.property name="processingInformationExporter"
	 */
	public PROCESSINGINFORMATIONExporter getProcessingInformationExporter() {
		return processingInformationExporter;
	}

	/**
	 * @uml.property name="projectTypeExporter"
	 */
	public PROJECTTYPEExporter getProjectTypeExporter() {
		return projectTypeExporter;
	}

	/**
	 * @param pExporter
	 * @uml.property name="projectTypeExporter"
	 */
	public void setProjectTypeExporter(PROJECTTYPEExporter pExporter) {
		this.projectTypeExporter = pExporter;
	}

}
