package de.evrirel.eedb.network.exchange.architecturedata.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * The import of an architecture-data file (AUTOSAR 4): validated against the schema, its function
 * with a function block on an ECU of the scope's configuration goes into the database, in memory
 * and on the database.
 */
public class ArchitecturedataImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The helpers join text without escaping, so the values given must hold no markup characters
	 * such as <, & or quotes.
	 */
	private static String sdg(String pGid, String pContent) {
		return "<SDG GID=\"" + pGid + "\">" + pContent + "</SDG>";
	}

	private static String sd(String pGid, String pValue) {
		return "<SD GID=\"" + pGid + "\">" + pValue + "</SD>";
	}

	private static String ref(String pDest, String pPath) {
		return "<SDX-REF DEST=\"" + pDest + "\">" + pPath + "</SDX-REF>";
	}

	/** A package described by its name, with admin data (SDGs) and nested packages. */
	private static String pkg(String pName, String pSdgs, String... pChildren) {
		// The description is the name itself, as file("Licht") relies on.
		return described(pName, pName, pSdgs, pChildren);
	}

	private static String described(String pName, String pDesc, String pSdgs, String... pChildren) {
		// ADMIN-DATA and AR-PACKAGES are written only when there is content, so no empty elements
		// appear.
		return "<AR-PACKAGE><SHORT-NAME>" + pName + "</SHORT-NAME><DESC><L-2 L=\"FOR-ALL\">" + pDesc + "</L-2></DESC>"
				+ (pSdgs.isEmpty() ? "" : "<ADMIN-DATA><SDGS>" + pSdgs + "</SDGS></ADMIN-DATA>")
				+ (pChildren.length == 0 ? "" : "<AR-PACKAGES>" + String.join("", pChildren) + "</AR-PACKAGES>") + "</AR-PACKAGE>";
	}

	/**
	 * The file: ECU BCM, scope Welt, function Licht (id 17, with the given description) and its
	 * block FB_Licht on BCM in Welt.
	 */
	private File file(String pDescription) throws Exception {
		return file(pDescription, "active");
	}

	/** The same file, with the block FB_Licht of the given validity. */
	private File file(String pDescription, String pBlockValidity) throws Exception {
		// Everything is active except the block, whose validity each test chooses.
		String lActive = sdg("General", sd("Validity", "active"));
		// The path follows the packages below: Scopes, then Welt.
		String lScope = ref("AR-PACKAGE", "/Scopes/Welt");
		// newFile fails when the file already exists, so file can be called only once per test.
		File lFile = tmp.newFile("architektur.arxml");
		// Unlike the parser test, this file is validated, so it carries the AUTOSAR 4 namespace.
		Files.write(lFile.toPath(), ("<AUTOSAR xmlns=\"http://autosar.org/schema/r4.0\"><AR-PACKAGES>"
				+ "<AR-PACKAGE><SHORT-NAME>Ecus</SHORT-NAME><ELEMENTS><ECU-INSTANCE><SHORT-NAME>BCM</SHORT-NAME>"
				+ "<ADMIN-DATA><SDGS>" + lActive + "</SDGS></ADMIN-DATA></ECU-INSTANCE></ELEMENTS></AR-PACKAGE>"
				+ pkg("Scopes", "", pkg("Welt", lActive + sdg("ScopeData", sd("Level1", "Welt"))))
				+ pkg("Functions", "", described("Licht", pDescription, sdg("Function", sd("FunctionList_ID", "17")) + lActive,
						pkg("FunctionAtScopes", "", pkg("Licht_Welt", sdg("Geltungsbereich", lScope), pkg("FunctionBlocks", "",
								pkg("FB_Licht", sdg("General", sd("Validity", pBlockValidity) + sd("Exclusion", "false"))
										+ sdg("Scope", lScope) + sdg("ECU", ref("ECU-INSTANCE", "/Ecus/BCM"))
										+ sdg("FunctionAtEcu", ref("AR-PACKAGE", "/Functions/Licht"))))))))
				+ "</AR-PACKAGES></AUTOSAR>").getBytes(StandardCharsets.UTF_8));
		return lFile;
	}

	/** The scope Welt under the root configuration, with the ECU BCM in both. */
	private static ECU model(Factory pFactory) {
		// The block is placed on BCM in scope Welt, so the model needs Welt below the root and BCM
		// in both.
		Configuration lWelt = pFactory.registerNewObject(new Configuration("Welt"));
		Configuration lRoot = pFactory.registerObject(pFactory.getConfiguration());
		lRoot.addSubConfiguration(lWelt);
		ECU lEcu = pFactory.registerNewObject(new ECU("BCM"));
		lRoot.addElements(Collections.singleton(lEcu));
		lWelt.addElements(Collections.singleton(lEcu));
		return lEcu;
	}

	@Test
	public void importsFunctionWithItsBlockOnTheEcu() throws Exception {
		File lFile = file("Licht");
		Factory lFactory = SampleModel.empty();
		ECU lEcu = model(lFactory);

		ArchitecturedataImporter lImporter = new ArchitecturedataImporter(lFactory, lFile);
		// An empty list means no validation messages; the same holds for the import.
		assertEquals(Collections.emptyList(), lImporter.validateArchitecturedata());
		assertEquals(Collections.emptyList(), lImporter.importArchitecturedata());

		Function lFunction = lFactory.readAllObjects(Function.class).iterator().next();
		assertEquals("Licht", lFunction.getName());
		assertEquals(Integer.valueOf(17), lFunction.getFunctionId());
		ProcessingModule lBlock = lFunction.getFBlocks().iterator().next();
		assertEquals("FB_Licht", lBlock.getName());
		assertTrue(lEcu.getProcessingModules(null).contains(lBlock));
	}

	/** A new function whose only block is new and inactive: no block is made, the function still is. */
	@Test
	public void importsFunctionWhoseOnlyBlockIsInactive() throws Exception {
		Factory lFactory = SampleModel.empty();
		model(lFactory);

		// The block is inactive, so the function is imported without any block.
		ArchitecturedataImporter lImporter = new ArchitecturedataImporter(lFactory, file("Licht", "inactive"));
		assertEquals(Collections.emptyList(), lImporter.validateArchitecturedata());
		assertEquals(Collections.emptyList(), lImporter.importArchitecturedata());

		Function lFunction = lFactory.readAllObjects(Function.class).iterator().next();
		assertEquals("Licht", lFunction.getName());
		assertEquals("Licht", lFunction.getDescription());
		assertEquals(Integer.valueOf(17), lFunction.getFunctionId());
		assertTrue(lFunction.getFBlocks().isEmpty());
	}

	/** On the database, with a description as long as the files carry them. */
	@Test(timeout = 300000)
	public void importsDescribedFunctionIntoDatabase() throws Exception {
		// 40 copies of a 13-character word joined by 39 spaces: 40 × 13 + 39 = 559 characters.
		String lDescription = String.join(" ", Collections.nCopies(40, "Abblendlicht."));
		DBFactoryClient lFactory = SampleModel.database(tmp.newFolder("database"));
		try {
			model(lFactory);
			// The model is committed first, so the importer finds BCM and Welt on the database.
			lFactory.commitAndResume();

			ArchitecturedataImporter lImporter = new ArchitecturedataImporter(lFactory, file(lDescription));
			assertEquals(Collections.emptyList(), lImporter.validateArchitecturedata());
			assertEquals(Collections.emptyList(), lImporter.importArchitecturedata());

			// The cache is cleared so the function and its description are read back from the
			// database, not from memory.
			lFactory.clearCache(true);
			Function lFunction = SampleModel.named(lFactory, Function.class, "Licht");
			assertEquals(lDescription, lFunction.getDescription());
			assertEquals("FB_Licht", lFunction.getFBlocks().iterator().next().getName());
		} finally {
			// Closed in finally, so the session and the folder property do not leak when an
			// assertion fails.
			SampleModel.close(lFactory);
		}
	}
}
