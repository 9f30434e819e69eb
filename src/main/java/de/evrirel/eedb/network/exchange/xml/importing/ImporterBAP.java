/*
 * Imports BAP files validated against fcat_v0.32.dtd, with the DTD resolved below the bap/
 * directory. Elements are mapped through TagMapBAP. The document's DOCTYPE system ID must match
 * the DTD name exactly, and the log reports counts of BAP blocks, functions, parameters and units.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.util.FileUtils;

import java.text.MessageFormat;
import java.util.Collection;

import org.jdom.Document;

/**
 * ImporterBAP, um BitMengen vom Typ BAP in Business Objekte zu konvertieren
 */
public class ImporterBAP extends Importer {
	private static final String BAP_DIR = "bap/";
	
	public ImporterBAP() {
		builder.setValidation(true);
		builder.setErrorHandler(new ImportErrorHandler());
		// Replaces the resolver set by the Importer constructor, so the DTD is looked up as
		// bap/fcat_v0.32.dtd.
		builder.setEntityResolver(new DTDFileResolver(BAP_DIR + getDtdName()));
		setDtdMOST();
	}

	@Override
	protected TagMap getTagMap() {
		return new TagMapBAP();
	}
	
	@Override
	protected String getDtdName() {
		return "fcat_v0.32.dtd";
	}

	@Override
	protected void check(Document doc) throws ImportException {
		// The comparison is exact and case-sensitive, so a path such as dtd/fcat_v0.32.dtd is
		// rejected.
		String givenID = doc.getDocType().getSystemID();
		if (!givenID.equals(getDtdName())) {
			String wrongDTDName = ExchangeResources.getString("Importer.error.wrongDTDName");
			Object[] args = {givenID, getDtdName()};
		    String wrongDTDNameMsg  = MessageFormat.format(wrongDTDName, args);
		    throw new ImportException(wrongDTDNameMsg);
		}
	}

	@Override
	public void logElements(StringBuffer errorBuffer, Collection<?> elements,
			boolean isUnique) {
		// With isUnique false, a count of 3 yields "3 BAP FBlocks imported". With isUnique true, "
		// unique " goes between the number and the text.
		String unique = isUnique ? " unique " : "";
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, BAPFBlock.class)).append(unique).append(" BAP FBlocks imported").append(FileUtils.LINE_SEPARATOR);
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, BAPFunction.class)).append(unique).append(" BAP Functions imported").append(FileUtils.LINE_SEPARATOR);
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, BAPParameter.class)).append(unique).append(" BAP Parameters imported").append(FileUtils.LINE_SEPARATOR);
		// The second line separator leaves a blank line between the imported and the unique
		// blocks.
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, MOSTUnit.class)).append(unique).append(" BAP Units imported").append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
	}
	
}
