package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModelFactory;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp.TPIdManager;

import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.PROTOCOLS;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *	Is the element that provides the Service-Point Interfaces and Network Protocols
 *	related definitions for setting up sender receiver relations for the FIBEX
 *	description.
 *
 *
 * <h1>XSD</h1>
 * <pre>
 *  &lt;xsd:complexType name="PROTOCOLSTYPE"&gt;
 *    &lt;xsd:choice maxOccurs="unbounded"&gt;
 *      &lt;xsd:element name="INTERFACE-SEGMENT" type="fx:INTERFACESEGMENTTYPE" minOccurs="0"/&gt;
 *      &lt;xsd:element name="BAPDU" type="fx:BAPDUTYPE" minOccurs="0"/&gt;
 *      &lt;xsd:element name="PDU-GROUP" type="fx:PDUGROUPTYPE" minOccurs="0"/&gt;
 *      &lt;xsd:element name="TP-CONFIG" type="fx:TPCONFIGTYPE" minOccurs="0"/&gt;
 *    &lt;/xsd:choice&gt;
 *  &lt;/xsd:complexType&gt;
 * </pre>
 *
 *
 * <h1>XML Example</h1>
 * <pre>
 *   &lt;PROTOCOLS&gt;
 *     &lt;PDU-GROUP&gt; ... &lt;/PDU-GROUP&gt;
 *     &lt;PDU-GROUP&gt; ... &lt;/PDU-GROUP&gt;
 *   &lt;/PROTOCOLS&gt;
 * </pre>
 *
 */
public class PROTOCOLSExporter {

    private AbstractTPCONFIGTYPEExporter tpConfigExporter ;

	PROTOCOLSExporter(FIBEX31ExportContext _context) {
	}

	public SortedSet<Long> export(FIBEX31ExportContext _context, FIBEXDocument.FIBEX fibex, Collection<? extends FlexRayCluster> clusters) {
		SortedSet<Long> allExportedAddressValues = new TreeSet<Long>();

		// One id manager serves all clusters so ids stay unique across them.
		TPIdManager idManager = new TPIdManager(_context); // Ids kommen auf tx! die sollten einmalig sein

		for (FlexRayCluster cl : clusters) {

			// Clusters with no or an empty model are skipped.
			TPFRModel tpConfig = TPModelFactory.buildTPFRModel(cl, _context.config, _context.factory);
			if (tpConfig == null || tpConfig.isEmpty())
				continue;

			// The tp config exporter must be set through the setter before export, because the
			// constructor leaves it null.
			this.tpConfigExporter.export(xoProtocols(fibex), tpConfig,idManager);
			allExportedAddressValues.addAll(tpConfig.getAddressValues());
		}
		return allExportedAddressValues;
	}

	/**
	 * Reuses an existing PROTOCOLS element so repeated calls do not add a second one.
	 */
	protected static PROTOCOLS xoProtocols(FIBEXDocument.FIBEX xo) {
		if (xo.isSetPROTOCOLS())
			return xo.getPROTOCOLS();
		else
			return xo.addNewPROTOCOLS();
	}

	/**
	 * @param exporter
	 */
	public void setTpConfigExporter(AbstractTPCONFIGTYPEExporter exporter) {
		this.tpConfigExporter=exporter;
	}

}
