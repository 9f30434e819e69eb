/*
 * Exports the VSDE extract extension of the sample bus Extended_CAN_Q5 with ExportFilterVSDE,
 * parses the file with XMLBeans, expects no errors from SampleModel.errors, and looks for the
 * cluster reference to the bus in the raw text.
 */
package de.evrirel.eedb.network.exchange.vsde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;
import de.evrirel.eedb.network.factory.Factory;
import de.vectorInformatik.extractExtension.EXTRACTEXTENSIONDocument;

/**
 * The VSDE extract extension of a CAN bus: valid against the schema, one partial-network cluster
 * that names the bus.
 */
public class VSDEDocumentExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidPncClusterOfTheBus() throws Exception {
		Factory lFactory = SampleModel.load();
		// The bus is looked up by name in the loaded sample, so the sample must contain a CAN bus
		// with this name.
		CANBus lBus = SampleModel.named(lFactory, CANBus.class, "Extended_CAN_Q5");
		File lFile = tmp.newFile("bus.xml");
		SampleModel.export(new ExportFilterVSDE(lFactory, lFactory.getConfiguration(), lBus), lFile);

		EXTRACTEXTENSIONDocument lDoc = EXTRACTEXTENSIONDocument.Factory.parse(lFile);
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		// The reference holds the bus name exactly, with no path or prefix.
		assertTrue(new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8).contains("<CAN-CLUSTER-REF>Extended_CAN_Q5</CAN-CLUSTER-REF>"));
	}
}
