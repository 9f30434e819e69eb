/*
 * Enables schema validation for MOST importers that use XSD, and requires the root's
 * xsi:noNamespaceSchemaLocation to end, ignoring case, with the schema name that the subclass
 * returns from getDtdName.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.text.MessageFormat;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Namespace;

public abstract class ImporterMOSTWithXSD extends ImporterMOST {
	public ImporterMOSTWithXSD() {
		builder.setFeature("http://apache.org/xml/features/validation/schema", true);
	}

	@Override
	protected abstract String getDtdName();

	@Override
	protected void check(Document doc) throws ImportException {
		Attribute attribute = 	doc.getRootElement().getAttribute("noNamespaceSchemaLocation", Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
		String xsd = attribute == null ? null : attribute.getValue();
		if (xsd == null
				|| !xsd.toUpperCase().endsWith(getDtdName().toUpperCase())
				) {
			String wrongMOSTXSDName = ExchangeResources.getString("Importer.error.wrongMOSTXSDName");
			// A missing attribute is reported with the text "null" as the given location.
			Object[] args = {xsd == null ? "null" : xsd, getDtdName()};
			String wrongMOSTDTDNameMsg  = MessageFormat.format(wrongMOSTXSDName, args);
			throw new ImportException(wrongMOSTDTDNameMsg);
		}
	}
}
