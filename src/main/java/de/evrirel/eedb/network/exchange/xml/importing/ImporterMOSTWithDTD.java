/*
 * Accepts MOST files whose DOCTYPE system ID ends, ignoring case, with fcat.dtd or
 * FCatDTD_Rev6_05.dtd.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.text.MessageFormat;

import org.jdom.Document;

public class ImporterMOSTWithDTD extends ImporterMOST {
	@Override
	protected String getDtdName() {
		return "fcat.dtd";
	}

	@Override
	protected void check(Document doc) throws ImportException {
		// Suffix matching allows paths, so ../dtd/FCAT.DTD passes but fcat_v0.32.dtd fails. A
		// document without a DOCTYPE causes a NullPointerException here.
		String givenID = doc.getDocType().getSystemID();
		// Akzeptiert wird entweder fcat.dtd oder FCatDTD_Rev6_05.dtd.

		if (!givenID.toUpperCase().endsWith("FCatDTD_Rev6_05.dtd".toUpperCase())
				&& !givenID.toUpperCase().endsWith(getDtdName().toUpperCase())
				) {
			String wrongMOSTDTDName = ExchangeResources.getString("Importer.error.wrongMOSTDTDName");
			Object[] args = {givenID, getDtdName(), "FCatDTD_Rev6_05.dtd"};
			String wrongMOSTDTDNameMsg  = MessageFormat.format(wrongMOSTDTDName, args);
			throw new ImportException(wrongMOSTDTDNameMsg);
		}
	}
}
