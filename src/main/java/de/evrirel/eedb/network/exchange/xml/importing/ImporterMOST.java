/*
 * Serves as the base for MOST importers. Its constructor points DTD resolution into most/ and it
 * maps elements through TagMapMOST. The static createInstance chooses the concrete importer from
 * the file format. The static checkElements runs the registered MOST import checks, plus the
 * special character name check, on arbitrary elements and collects results into a caller's list.
 * logElements adds counts of MOST blocks, functions, parameters and units to the log.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.fcat.importing.ImporterMOSTWithXSD065;
import de.evrirel.eedb.network.exchange.xml.fcat3.importing.ImporterMOSTWithXSD31;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.util.FileUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * ImporterMOST, um Bitmengen aus MOST-XML-Dateien in Business Objekte umzuwandeln.
 */
public abstract class ImporterMOST extends Importer {
	private static final String MOST_DIR = "most/";

	public ImporterMOST() {
		builder.setValidation(true);
		builder.setErrorHandler(new ImportErrorHandler());
		setDtdMOST();
		// getDtdName is resolved by the concrete subclass, so ImporterMOSTWithDTD gets
		// most/fcat.dtd.
		builder.setEntityResolver(new DTDFileResolver(MOST_DIR + getDtdName()));
	}

	/**
	 * Erzeugt abhangig vom Filetyp(FileFormat) ein Importer Objekt
	 * @return Importer
	 */
	public static Importer createInstance(XMLFactory.FileFormat pFileFormat) {
		// Formats other than the two XSD ones use the DTD importer. A null format throws
		// NullPointerException in the switch.
		switch (pFileFormat) {
		case MOSTXSD065: return new ImporterMOSTWithXSD065();
		case MOSTXSD31: return new ImporterMOSTWithXSD31();
		default: return new ImporterMOSTWithDTD();
		}
	}
	
	/**
	 * Fuehrt die selben Checks wie beim Import aus.
	 */
	public static void checkElements(final Factory fct, 
			Collection<?> newElements, final List<CheckResult> checkResults) {
		// Copying into a new HashSet allows the extra check to be added. A check equal to one
		// already present is kept only once.
		HashSet<AbstractCheck> mostChecks = new HashSet<AbstractCheck>(CheckRegistry
				.getInstance().getMOSTImportChecks());
		mostChecks.add(CheckRegistry.getInstance()
				.createCheckInstance(GlobalChecks.ELEMENT_NAME_WITH_SPECIAL_CHARACTERS.class,
						fct));
		// Elements that are not DBObject are skipped. For each element every check runs only if it
		// declares itself appropriate, and results are appended to checkResults, which must be
		// modifiable.
		for(Object o : newElements) {
			if (!(o instanceof DBObject))
				continue;
			for(AbstractCheck check: mostChecks) {
				if (!check.isAppropriate((DBObject)o))
					continue;
				check.check(new CheckMonitor() {
					@Override
					public void receiveResult(CheckResult r) {
						checkResults.add(r);
					}
					@Override
					public void receiveResults(Collection<CheckResult> rs) {
						checkResults.addAll(rs);
					}
				}, fct, (DBObject)o);
			}
		}
	}

	@Override
	protected TagMap getTagMap() {
		return new TagMapMOST();
	}


	@Override
	public void logElements(StringBuffer errorBuffer, Collection<?> elements,
			boolean isUnique) {
		String unique = isUnique ? " unique " : "";
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, MOSTFBlock.class)).append(unique).append(" MOST FBlocks imported").append(FileUtils.LINE_SEPARATOR);
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, MOSTFunction.class)).append(unique).append(" MOST Functions imported").append(FileUtils.LINE_SEPARATOR);
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, MOSTParameter.class)).append(unique).append(" MOST Parameters imported").append(FileUtils.LINE_SEPARATOR);
		errorBuffer.append(ElementHelper.countObjectsOfClass(elements, MOSTUnit.class)).append(unique).append(" MOST Units imported").append(FileUtils.LINE_SEPARATOR).append(FileUtils.LINE_SEPARATOR);
	}
}
