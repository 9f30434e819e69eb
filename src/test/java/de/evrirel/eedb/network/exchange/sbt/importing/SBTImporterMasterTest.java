/*
 * Writes one AUTOSAR signal request into a fresh import folder and runs the master import on that
 * folder, first on an in-memory sample model and then on a database. The expected requirement name
 * joins the request's ExportId and the signal's short name, and its encoding comes from the
 * request's compu method. A further test puts a matching .lock file beside the request and shows
 * that the request is then neither imported nor deleted, and that the lock stays in place.
 */
package de.evrirel.eedb.network.exchange.sbt.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The SBT import of the master: a signal request in the import folder (AUTOSAR 3.2.2), found by
 * XMLBeans queries, becomes a signal requirement with its encoding, and the file is removed; on the
 * database the requirement keeps the request's whole XML, from which its encoding is read back.
 */
public class SBTImporterMasterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The request carries ExportId 4711 in its admin data, a signal named Tuer_Zaehler, and one
	 * compu scale from 0 to 14 with numerator coefficients 0 and 2.
	 */
	private static final String REQUEST = "<AUTOSAR xmlns=\"http://autosar.org/3.2.2\"><TOP-LEVEL-PACKAGES><AR-PACKAGE>"
			+ "<SHORT-NAME>VAG</SHORT-NAME><ADMIN-DATA><SDGS><SDG GID=\"KeyElementInfo\"><SD GID=\"Request\">Change</SD>"
			+ "<SD GID=\"ExportId\">4711</SD><SD GID=\"ExportFile\">antrag.arxml</SD><SD GID=\"Requester\">Erika Muster</SD><SD GID=\"SignalVersion\">2</SD>"
			+ "</SDG></SDGS></ADMIN-DATA><SUB-PACKAGES>"
			+ "<AR-PACKAGE><SHORT-NAME>Signals</SHORT-NAME><ELEMENTS><I-SIGNAL><SHORT-NAME>Tuer_Zaehler</SHORT-NAME></I-SIGNAL>"
			+ "<SYSTEM-SIGNAL><SHORT-NAME>Tuer_Zaehler</SHORT-NAME></SYSTEM-SIGNAL></ELEMENTS></AR-PACKAGE>"
			+ "<AR-PACKAGE><SHORT-NAME>Encodings</SHORT-NAME><SUB-PACKAGES><AR-PACKAGE><SHORT-NAME>Types</SHORT-NAME><ELEMENTS>"
			+ "<COMPU-METHOD><SHORT-NAME>Tuer_Zaehler</SHORT-NAME><COMPU-INTERNAL-TO-PHYS><COMPU-SCALES><COMPU-SCALE>"
			+ "<LOWER-LIMIT>0</LOWER-LIMIT><UPPER-LIMIT>14</UPPER-LIMIT><COMPU-RATIONAL-COEFFS><COMPU-NUMERATOR>"
			+ "<VF>0</VF><VF>2</VF></COMPU-NUMERATOR></COMPU-RATIONAL-COEFFS></COMPU-SCALE></COMPU-SCALES>"
			+ "</COMPU-INTERNAL-TO-PHYS></COMPU-METHOD></ELEMENTS></AR-PACKAGE></SUB-PACKAGES></AR-PACKAGE>"
			+ "</SUB-PACKAGES></AR-PACKAGE></TOP-LEVEL-PACKAGES></AUTOSAR>";

	@Test
	public void importsSignalRequestOfImportFolder() throws Exception {
		Factory lFactory = SampleModel.empty();
		File lDir = tmp.newFolder("in");
		File lFile = new File(lDir, "antrag.arxml");
		Files.write(lFile.toPath(), REQUEST.getBytes(StandardCharsets.UTF_8));

		SBTImportSummary lSummary = new SBTImporterMaster(lFactory).importSBT(lDir.getPath());

		assertFalse(lSummary.getSummary(), lSummary.hasErrors());
		SignalImportRequirement lRequirement = lFactory.readAllObjects(SignalImportRequirement.class).iterator().next();
		// The name is the ExportId, an underscore and the signal's short name: 4711 + "_" +
		// Tuer_Zaehler.
		assertEquals("4711_Tuer_Zaehler", lRequirement.getName());
		assertEquals("Erika Muster", lRequirement.getRequester());
		SignalEncodingPhysicalRange lRange = lRequirement.getSBTEncodingAttributes().getPhysicalEncodings().iterator().next();
		// The maximum is the scale's UPPER-LIMIT of 14 as written; multiplied by the factor it
		// would be 28.
		assertEquals(14L, lRange.getMaxValue().longValue());
		// In the AUTOSAR rational form the numerator coefficients are the offset and then the
		// factor, so VF 0 and VF 2 give the factor 2.
		assertEquals(2, lRange.getFactor().intValue());
		assertFalse(lFile.exists());
	}

	@Test
	public void leavesRequestAndLockOfAnotherImporterAlone() throws Exception {
		Factory lFactory = SampleModel.empty();
		File lDir = tmp.newFolder("in");
		File lFile = new File(lDir, "antrag.arxml");
		Files.write(lFile.toPath(), REQUEST.getBytes(StandardCharsets.UTF_8));
		// another importer is reading the request
		File lLock = new File(lDir, "antrag.arxml.lock");
		assertTrue(lLock.createNewFile());

		new SBTImporterMaster(lFactory).importSBT(lDir.getPath());

		assertTrue(lFactory.readAllObjects(SignalImportRequirement.class).isEmpty());
		assertTrue(lFile.exists());
		assertTrue(lLock.exists());
	}

	/**
	 * The limit is 300000 ms, which is five minutes.
	 */
	@Test(timeout = 300000)
	public void importsSignalRequestIntoDatabase() throws Exception {
		DBFactoryClient lFactory = SampleModel.database(tmp.newFolder("database"));
		try {
			File lDir = tmp.newFolder("in");
			Files.write(new File(lDir, "antrag.arxml").toPath(), REQUEST.getBytes(StandardCharsets.UTF_8));

			assertFalse(new SBTImporterMaster(lFactory).importSBT(lDir.getPath()).hasErrors());

			// The cache is cleared first, so the name and factor checked here come from reading
			// the database.
			lFactory.clearCache(true);
			SignalImportRequirement lRequirement = lFactory.readAllObjects(SignalImportRequirement.class).iterator().next();
			assertEquals("4711_Tuer_Zaehler", lRequirement.getName());
			assertEquals(2, lRequirement.getSBTEncodingAttributes().getPhysicalEncodings().iterator().next().getFactor().intValue());
		} finally {
			// This runs even when an assertion fails, so the database factory is closed in every
			// case.
			SampleModel.close(lFactory);
		}
	}
}
