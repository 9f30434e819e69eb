package de.evrirel.eedb.network.exchange.xml.fcat.importing;

import de.evrirel.eedb.network.exchange.xml.importing.ImporterMOSTWithXSD;

/**
 * XMLImport using the xsd validation. Eventually the xml argument file is used to generate the needed
 * catalog objects.
 */
public class ImporterMOSTWithXSD065 extends ImporterMOSTWithXSD {

	public ImporterMOSTWithXSD065() {
		// The schema given here and the name returned by getDtdName must stay the same file, or
		// validation and the reported schema disagree.
		builder.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
		"mostfcat_0_6_5.xsd");
	}

	@Override
	protected String getDtdName() {
		return "mostfcat_0_6_5.xsd";
	}

}
