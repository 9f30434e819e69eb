package de.evrirel.eedb.network.exchange.autosar32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.autosar.x322.AUTOSARDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The AUTOSAR 3.2 system export of the sample ECUs, with message ACC_01 sent on their CAN bus:
 * the file is valid against the schema and holds cluster, ECUs, frame and the multiplexed PDU.
 */
public class AUTOSAR32ExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	@Test
	public void writesValidSystemWithClusterFrameAndPdus() throws Exception {
		Factory lFactory = SampleModel.load();
		SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		File lFile = tmp.newFile("system.arxml");
		SampleModel.export(new ExportFilterAUTOSAR32(lFactory, lFactory.getConfiguration(),
				Collections.singleton(SampleModel.named(lFactory, ECU.class, "ACC_B8"))), lFile);

		assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"CAN-CLUSTER\">/Cluster/Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"ECU-INSTANCE\">/ECU/ACC_B8</FIBEX-ELEMENT-REF>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"FRAME\">/Frame/ACC_01__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		// ACC_01 has a multiplexer: a multiplexed PDU with a static and a switched part
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"MULTIPLEXED-I-PDU\">/PDU/ACC_01__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"SIGNAL-I-PDU\">/PDU/ACC_01_MxStatic__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
	}
}
