/*
 * Saves an XMLFactory to a zipped file with MOSTXMLSerializer and reads it back into a fresh
 * factory, each test in a new temporary folder. The round trip keeps a MOST block with its
 * protocol id, its function versions and a unit. Reading into a factory that already holds a unit
 * of the same name does not duplicate that unit. isEmpty ignores units, and a file that is not an
 * archive comes back as a single reported error rather than an exception.
 */
package de.evrirel.eedb.network.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.exchange.xml.importing.InvalidMOSTDBException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MOST editor's file model (XMLFactory), saved as MOSTDBExport does and opened as
 * ImportController.importMostDB does, both through MOSTXMLSerializer.
 */
public class XMLFactoryTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, and every factory
	 * here uses that folder as its base path.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The unit is only created and named; each caller registers it itself.
	 */
	private static MOSTUnit unit(String pName) {
		MOSTUnit unit = new MOSTUnit();
		unit.setName(pName);
		return unit;
	}

	@Test
	public void savedCatalogOpensWithItsBlocksFunctionsAndUnits() throws Exception {
		XMLFactory fct = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		fct.startRegister();
		MOSTFBlock block = MOSTFBlockExample.getMostFBlock_Vehicle();
		// The block is registered before its function versions, and only then added to the
		// configuration.
		fct.registerNewObject(block);
		fct.registerAllObjects(block.getChildrenVersions());
		fct.getConfiguration().addElement(block);
		fct.registerNewObject(unit("km/h"));
		// a catalog chosen as .xml is saved as .medb
		fct.setFile(new File(tmp.getRoot(), "catalog.xml"));
		assertEquals("catalog.medb", fct.getFileName());
		new MOSTXMLSerializer().writeZipped(fct, fct.getFile());

		XMLFactory opened = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		// readZipped returns the errors it met, so an empty list means the catalog was read
		// without a problem.
		assertTrue(new MOSTXMLSerializer().readZipped(opened, fct.getFile()).isEmpty());
		// Takes the first block named Vehicle; if none had been read, next() would throw
		// NoSuchElementException and fail the test.
		MOSTFBlock read = (MOSTFBlock) opened.readAllObjectsWithName(MOSTFBlock.class, "Vehicle").iterator().next();
		assertEquals(block.getProtocolId(), read.getProtocolId());
		assertEquals("Version", ((MOSTFunction) read.getChildrenVersions().iterator().next()).getName());
		// The functions reached through the block must be the same objects that the factory holds
		// as MOSTFunction.
		assertTrue(opened.readAllObjects(MOSTFunction.class).containsAll(read.getChildrenVersions()));
		assertEquals(1, opened.readAllObjectsWithName(MOSTUnit.class, "km/h").size());
	}

	@Test
	public void unitAlreadyInTheCatalogIsNotReadTwice() throws Exception {
		XMLFactory fct = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		// Here the units are registered without startRegister, unlike in the first test.
		fct.registerNewObject(unit("km/h"));
		fct.registerNewObject(unit("s"));
		File file = tmp.newFile("units.medb");
		new MOSTXMLSerializer().writeZipped(fct, file);

		XMLFactory opened = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		// The opened factory already holds km/h before reading; afterwards km/h must still exist
		// once and s must have been added.
		opened.registerNewObject(unit("km/h"));
		new MOSTXMLSerializer().readZipped(opened, file);
		assertEquals(1, opened.readAllObjectsWithName(MOSTUnit.class, "km/h").size());
		assertEquals(1, opened.readAllObjectsWithName(MOSTUnit.class, "s").size());
	}

	@Test
	public void catalogHoldingOnlyUnitsCountsAsEmpty() {
		XMLFactory fct = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		fct.registerNewObject(unit("km/h"));
		// A factory holding only units counts as empty, while one block, even an unnamed one,
		// makes it non-empty.
		assertTrue(fct.isEmpty());
		fct.registerNewObject(new MOSTFBlock());
		assertTrue(!fct.isEmpty());
	}

	@Test
	public void fileThatIsNoArchiveIsReportedAsInvalidCatalog() throws Exception {
		File file = tmp.newFile("broken.medb");
		// Plain XML bytes rather than a zip archive.
		Files.write(file.toPath(), "<list/>".getBytes("UTF-8"));
		XMLFactory fct = new XMLFactory(TestModels.CONTROLLER, tmp.getRoot().getPath());
		List<LocalizedException> errors = new MOSTXMLSerializer().readZipped(fct, file);
		// The reader reports the failure in its list instead of throwing, and leaves the factory
		// with nothing read.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0) instanceof InvalidMOSTDBException);
		assertTrue(fct.isEmpty());
	}
}
