/*
 * Exports a PDU by handing it to a PDUTYPEExporter and returning the PDU element it builds. The
 * setter lets callers replace that delegate before exporting.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PDUTYPE;

public class PDUSExporter {

	private PDUTYPEExporter pduTypeExporter = new PDUTYPEExporter();

	public PDUTYPE export(FIBEX31ExportContext _context, ELEMENTS pElements, PDU pPDU) {
		return getPDUTypeExporter().export(_context, pElements, pPDU);
	}

	public PDUTYPEExporter getPDUTypeExporter() {
		return pduTypeExporter;
	}

	public void setPDUTypeExporter(PDUTYPEExporter pPDUTypeExporter) {
		this.pduTypeExporter = pPDUTypeExporter;
	}

}
