package de.evrirel.eedb.network.exchange.autosar41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import org.autosar.schema.r40.AUTOSARDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The AUTOSAR 4 system export of the sample ECUs: the file is valid against the schema and holds
 * the system with its version data, the CAN cluster and the ECUs connected to it.
 */
public class AUTOSAR41ExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidSystemWithClusterAndEcus() throws Exception {
		Factory lFactory = SampleModel.load();
		File lFile = tmp.newFile("system.arxml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterAUTOSAR41(lFactory, lFactory.getConfiguration(),
				lFactory.readAllObjects(ECU.class), (Collection<Bus>) null), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.AUTOSAR41, lResult.fileType);
		assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(lXml.contains("<SD GID=\"SystemExtractVersion\">0.0.1_XIX_ACC_B8_XIX_ACC_F4_XIX_SG_6_1</SD>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"CAN-CLUSTER\">/Cluster/Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		for (String lEcu : new String[] { "ACC_B8", "ACC_F4" }) {
			assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"ECU-INSTANCE\">/ECU/" + lEcu + "</FIBEX-ELEMENT-REF>"));
		}
	}
}
