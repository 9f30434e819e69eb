/*
 * Runs ImporterBAP on BAP function catalogs from catalog(), written to a temporary folder, and
 * checks the returned objects and the model violations the ImportContext collects. One test checks
 * the mapping of block, function, optypes, parameter and unit. One checks that an unreadable
 * FBlock id is recorded while the rest imports, and that a document declaring the MOST DTD is
 * refused with an ImportException. One passes the imported function to
 * FunctionCatalogExportBAP.checkExportability and expects a constraint finding for its parameter.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.bap.exporting.FunctionCatalogExportBAP;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionWithInvalidConstraintsXMLExportException;
import de.evrirel.eedb.network.factory.XMLFactory;

/**
 * The BAP function catalog import, as the import controller runs it, on a catalog with one FBlock,
 * one property with a boolean parameter and one unit.
 */
public class ImporterBAPTest {

	/**
	 * Holds the catalog files and the factory root; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a catalog whose DOCTYPE system id is pDtd and whose FBlock Radio has the id text
	 * pFBlockId. Function Mute (0x10) is an unclassified property with one boolean parameter
	 * MuteOn at position 1 of a SetGet command and a Status report, and the Definition declares
	 * unit km. The importer tells the catalog kind from pDtd.
	 */
	private static String catalog(String pDtd, String pFBlockId) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE FunctionCatalog SYSTEM \"" + pDtd + "\">\n"
			+ "<FunctionCatalog>\n"
			+ " <FBlock>\n"
			+ "  <FBlockID>" + pFBlockId + "</FBlockID>\n"
			+ "  <FBlockName>Radio</FBlockName>\n"
			+ "  <Function>\n"
			+ "   <FunctionID>0x10</FunctionID>\n"
			+ "   <FunctionName>Mute</FunctionName>\n"
			+ "   <FunctionClass ClassRef=\"class_unclassified_property\"><Property><PUnclassified>\n"
			+ "    <PUParam>\n"
			+ "     <ParamName ParamIdx=\"#NULL#\">MuteOn</ParamName>\n"
			+ "     <PUParamOPType>\n"
			+ "      <PUCommand><PCmdSetGet OPTypeRef=\"x\"><ParamPos>1</ParamPos></PCmdSetGet></PUCommand>\n"
			+ "      <PUReport><PReportStatus OPTypeRef=\"x\"><ParamPos>1</ParamPos></PReportStatus></PUReport>\n"
			+ "     </PUParamOPType>\n"
			+ "     <PUParamType><TBool TypeRef=\"type_boolean\"/></PUParamType>\n"
			+ "    </PUParam>\n"
			+ "   </PUnclassified></Property></FunctionClass>\n"
			+ "  </Function>\n"
			+ " </FBlock>\n"
			+ " <Definition>\n"
			+ "  <UnitDef UnitID=\"unit_km\"><UnitDefName>km</UnitDefName><UnitDefCode>0x03</UnitDefCode>"
			+ "<UnitDefGroup>Distance</UnitDefGroup></UnitDef>\n"
			+ " </Definition>\n"
			+ "</FunctionCatalog>\n";
	}

	/**
	 * Writes the text as UTF-8, the encoding its XML declaration names, into a new file in the
	 * temporary folder, closing the writer before returning the file.
	 */
	private File write(String pText) throws Exception {
		File lFile = tmp.newFile();
		try (Writer lOut = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8")) {
			lOut.write(pText);
		}
		return lFile;
	}

	/**
	 * Returns the one object of the given class or a subclass, or null if there is none; a second
	 * match fails at the assertion because lFound is already set.
	 */
	private static <T> T only(Collection<Object> pObjects, Class<T> pClass) {
		T lFound = null;
		for (Object lObj : pObjects) {
			if (pClass.isInstance(lObj)) {
				assertEquals(null, lFound);
				lFound = pClass.cast(lObj);
			}
		}
		return lFound;
	}

	@Test
	public void importsBlockFunctionParameterAndUnit() throws Exception {
		ImportContext lContext = new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true);
		// Version 2.1 is passed in beside the file and turns up as the block's number, and
		// fcat_v0.32.dtd marks the file as a BAP catalog.
		Collection<Object> lObjects = new ImporterBAP().convertToBusinessObjects(
				write(catalog("fcat_v0.32.dtd", "0x25")), "2.1", lContext);

		assertTrue(lContext.getModelViolations().isEmpty());
		BAPFBlock lBlock = only(lObjects, BAPFBlock.class);
		assertEquals("Radio", lBlock.getName());
		// The hex text 0x25 is read as 37, the block's protocol id.
		assertEquals(Integer.valueOf(0x25), lBlock.getProtocolId());
		assertEquals("2.1", lBlock.getNumber());
		BAPFunction lFunction = only(lObjects, BAPFunction.class);
		assertEquals("Mute", lFunction.getName());
		assertTrue(lBlock.getFunctions().contains(lFunction));
		// The ClassRef class_unclassified_property gives the classification name. PCmdSetGet and
		// PReportStatus give the SetGet and Status optypes, which share MuteOn.
		assertEquals("Unclassified Property", lFunction.getFunctionClassificationName());
		assertTrue(lFunction.getOptypes().contains(BAPOptype.named("SetGet")));
		assertTrue(lFunction.getOptypes().contains(BAPOptype.named("Status")));
		AbstractParameter lParam = only(lObjects, AbstractParameter.class);
		assertEquals("MuteOn", lParam.getName());
		assertTrue(lFunction.getAllOptypeParameters().contains(lParam));
		// TBool gives the parameter a type named Boolean, and the UnitDef's attribute and child
		// elements fill the unit's id, name, code and group.
		assertEquals("Boolean", lParam.getProperty().getType().getName());
		MOSTUnit lUnit = only(lObjects, MOSTUnit.class);
		assertEquals("km", lUnit.getName());
		assertEquals("0x03", lUnit.getCode());
		assertEquals("unit_km", lUnit.getUnitId());
		assertEquals("Distance", lUnit.getGroup());
	}

	@Test
	public void badIdIsRecordedAndWrongDocumentTypeRefused() throws Exception {
		ImportContext lContext = new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true);
		// The id 0xZZ cannot be read as a number. The import still returns objects and records
		// exactly one model violation, under the key Protocol.IdentifierNotValid.
		Collection<Object> lObjects = new ImporterBAP().convertToBusinessObjects(
				write(catalog("fcat_v0.32.dtd", "0xZZ")), null, lContext);
		assertFalse(lObjects.isEmpty());
		assertEquals(1, lContext.getModelViolations().size());
		assertEquals("Protocol.IdentifierNotValid", lContext.getModelViolations().iterator().next().getKey());

		// The same content under fcat.dtd counts as a MOST catalog, which this importer refuses
		// with an ImportException; reaching fail means it was accepted.
		try {
			new ImporterBAP().convertToBusinessObjects(write(catalog("fcat.dtd", "0x25")), null,
					new ImportContext(new XMLFactory(null, tmp.getRoot().getPath()), true));
			fail("a MOST catalog is no BAP catalog");
		} catch (ImportException e) {
			// expected
		}
	}

	@Test
	public void exportCheckReportsPropertyThatBreaksConstraints() throws Exception {
		// a BAP boolean parameter needs value ranges, the catalog gives none
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		Collection<Object> lObjects = new ImporterBAP().convertToBusinessObjects(
				write(catalog("fcat_v0.32.dtd", "0x25")), null, new ImportContext(lFactory, true));
		BAPFunction lFunction = only(lObjects, BAPFunction.class);
		// The export context is limited to the imported function, and the check runs over its
		// block. The loop keeps the last constraint finding; if there is none, lFound stays null
		// and the test fails at the first assertion after the loop.
		ExportContext lContext = new ExportContext(lFactory);
		lContext.setFunctions(Collections.singleton(lFunction));

		FunctionWithInvalidConstraintsXMLExportException lFound = null;
		for (LocalizedException lFinding : FunctionCatalogExportBAP.checkExportability(lContext,
				Collections.singleton(only(lObjects, BAPFBlock.class)))) {
			if (lFinding instanceof FunctionWithInvalidConstraintsXMLExportException) {
				lFound = (FunctionWithInvalidConstraintsXMLExportException) lFinding;
			}
		}
		// The finding names the function and carries parameter constraints with errors, and the
		// function reports its constraints as invalid. The message must name MuteOn and doubles as
		// the assertion text, so a failure shows it.
		assertEquals(lFunction, lFound.getFunction());
		assertTrue(lFound.getParameterConstraints().hasErrors());
		assertFalse(lFunction.isConstraintsValid());
		assertTrue(lFound.getLocalizedMessage(), lFound.getLocalizedMessage().contains("MuteOn"));
	}
}
