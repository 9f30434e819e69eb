/*
 * Writes a catalog with the Vehicle FBlock example and two units as a zipped .medb file, checks
 * the XML inside it, then reads the file into a second factory. That factory already holds its own
 * km unit, so the test checks that reading keeps that instance and adds no duplicate. It also
 * checks that read optypes are the instances returned by MOSTOptype.named. A second test reads an
 * empty file and expects an InvalidMOSTDBException as the first reported problem.
 */
package de.evrirel.eedb.network.exchange.mostdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collection;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.xml.importing.InvalidMOSTDBException;
import de.evrirel.eedb.network.factory.XMLFactory;

/**
 * The MOST database file (.medb) as the MOST DB export writes it and the import controller reads it
 * back, on the Vehicle FBlock example.
 */
public class MOSTXMLSerializerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesCatalogAndReadsItBackWithSharedOptypesAndUniqueUnits() throws Exception {
		XMLFactory lFactory = new XMLFactory(null, tmp.getRoot().getPath());
		lFactory.startRegister();
		MOSTFBlockExample lExample = MOSTFBlockExample.getExBlock_Vehicle();
		lFactory.registerAllObjects(lExample.getBlocks());
		lFactory.registerAllObjects(lExample.getFunctions());
		lFactory.registerAllObjects(lExample.getParameters());
		lFactory.registerObject(new MOSTUnit("km", "0x03", "unit_km", "Distance"));
		lFactory.registerObject(new MOSTUnit("km/h", "0x50", "unit_km_h", "Speed"));
		File lFile = tmp.newFile("catalog.medb");
		new MOSTXMLSerializer().writeZipped(lFactory, lFile);

		try (ZipFile lZip = new ZipFile(lFile)) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// catalog.xml entry as one string.
			String lXml = new Scanner(lZip.getInputStream(lZip.getEntry("catalog.xml")), "UTF-8").useDelimiter("\\A").next();
			assertTrue(lXml.contains("Vehicle"));
			assertTrue(lXml.contains("unit_km_h"));
			assertFalse("database ids are left out", lXml.contains("<mId>"));
		}

		// the reading factory already holds a unit named km: it keeps that one
		XMLFactory lRead = new XMLFactory(null, tmp.getRoot().getPath());
		MOSTUnit lOwnKm = new MOSTUnit("km", "0x03", "unit_km", "Distance");
		lRead.registerObject(lOwnKm);
		// readZipped returns the list of problems it found; an empty list means the file was read
		// without errors.
		assertTrue(new MOSTXMLSerializer().readZipped(lRead, lFile).isEmpty());

		Collection<MOSTUnit> lKm = lRead.readAllObjectsWithName(MOSTUnit.class, "km");
		assertEquals(1, lKm.size());
		// assertSame rather than assertEquals: the km unit must be the very object registered
		// before reading.
		assertSame(lOwnKm, lKm.iterator().next());
		assertEquals(1, lRead.readAllObjectsWithName(MOSTUnit.class, "km/h").size());

		Collection<MOSTFBlock> lBlocks = lRead.readAllObjectsWithName(MOSTFBlock.class, "Vehicle");
		assertEquals(1, lBlocks.size());
		Collection<MOSTFunction> lFunctions = lRead.readAllObjectsWithName(MOSTFunction.class, "Version");
		assertEquals(1, lFunctions.size());
		// optypes are named constants: the read function uses the program's own instances
		assertTrue(lFunctions.iterator().next().getOptypes().contains(MOSTOptype.named("Get")));
		// Every optype of the read Version function, not just Get, must be the instance that named
		// returns for its name.
		for (Object lOptype : lFunctions.iterator().next().getOptypes()) {
			assertSame(MOSTOptype.named(((MOSTOptype) lOptype).getName()), lOptype);
		}
	}

	@Test
	public void fileThatIsNoArchiveGivesInvalidMOSTDBError() throws Exception {
		// newFile creates an empty file, which is not a zip archive.
		File lFile = tmp.newFile("broken.medb");
		assertTrue(new MOSTXMLSerializer().readZipped(new XMLFactory(null, tmp.getRoot().getPath()), lFile)
				.get(0) instanceof InvalidMOSTDBException);
	}
}
