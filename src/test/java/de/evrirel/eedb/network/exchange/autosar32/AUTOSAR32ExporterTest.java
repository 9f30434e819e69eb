/*
 * Exercises the AUTOSAR 3.2 system export. Most tests load the sample model, put message ACC_01 on
 * its CAN bus and export ECU ACC_B8 to a temporary file, then check the schema validation and
 * parts of the written XML. Two tests change objects handed out by CANMessageExample's static
 * getters (a multiplex code, a signal's encodings) and undo the change in a finally block, so that
 * later tests export them unchanged. One test calls DcmPDU.export322 directly on a hand-built
 * model and context, and one builds a FlexRay model from an empty one.
 */
package de.evrirel.eedb.network.exchange.autosar32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSARDocument;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.uuid.Uuid32Data;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;

/**
 * The AUTOSAR 3.2 system export of the sample ECUs, with message ACC_01 sent on their CAN bus:
 * the file is valid against the schema and holds cluster, ECUs, frame and the multiplexed PDU; and
 * of an ECU on FlexRay channel B, with the wake-up flag of its connector.
 */
public class AUTOSAR32ExporterTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so tests can reuse
	 * file names.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearBus() throws Exception {
		// The static SampleModel.clearBus resets bus state kept between tests; as an @After method
		// it runs even when a test fails.
		SampleModel.clearBus();
	}

	@Test
	public void writesValidSystemWithClusterFrameAndPdus() throws Exception {
		Factory lFactory = SampleModel.load();
		// The frame and PDU refs checked below depend on ACC_01 being put on the bus before the
		// export.
		SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		File lFile = tmp.newFile("system.arxml");
		// Only ACC_B8 is chosen for export, in the factory's current configuration.
		SampleModel.export(new ExportFilterAUTOSAR32(lFactory, lFactory.getConfiguration(),
				Collections.singleton(SampleModel.named(lFactory, ECU.class, "ACC_B8"))), lFile);

		// The file is parsed with the AUTOSAR 3.2 schema classes; an empty error list means it is
		// valid against the schema.
		assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		// Refs are checked as text, as package path plus short name. For example, the frame's
		// short name joins message and bus with a double underscore: ACC_01 + __ +
		// Extended_CAN_Q5.
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"CAN-CLUSTER\">/Cluster/Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"ECU-INSTANCE\">/ECU/ACC_B8</FIBEX-ELEMENT-REF>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"FRAME\">/Frame/ACC_01__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		// ACC_01 has a multiplexer: a multiplexed PDU with a static and a switched part
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"MULTIPLEXED-I-PDU\">/PDU/ACC_01__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		// The static part's PDU inserts _MxStatic between the message name and the bus suffix.
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"SIGNAL-I-PDU\">/PDU/ACC_01_MxStatic__Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
	}

	/** The export of ACC_B8 with ACC_01 on the bus, as above; returns the written file's text. */
	private String export() throws Exception {
		Factory lFactory = SampleModel.load();
		SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		// tmp.newFile throws if the name already exists in the folder, so export() can run only
		// once per test.
		File lFile = tmp.newFile("system.arxml");
		SampleModel.export(new ExportFilterAUTOSAR32(lFactory, lFactory.getConfiguration(),
				Collections.singleton(SampleModel.named(lFactory, ECU.class, "ACC_B8"))), lFile);
		assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
		return new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
	}

	/** ACC_01 whose last signal (bit 63) lies in the switched part: that signal gets its dynamic segment. */
	@Test
	public void writesSegmentOfLastSignalInSwitchedPart() throws Exception {
		SignalPosition lLast = null;
		// Keeps the position of ACC_Minimale_Bremsung in the shared ACC_01 structure. If the
		// signal were absent, lLast would stay null and the next line would throw
		// NullPointerException before the try.
		for (SignalPosition lPosition : CANMessageExample.getMessageStructure_ACC_01_Struct().getSignalPositions()) {
			if (lPosition.getSignal() == CANMessageExample.getSignal_ACC_Minimale_Bremsung()) {
				lLast = lPosition;
			}
		}
		// Multiplex code 123 moves the signal into the switched part, and finally clears the code
		// again because the structure is shared sample data.
		lLast.setMultiplexCode(Integer.valueOf(123));
		try {
			// Removing all whitespace lets tag sequences match regardless of indentation; the
			// substring runs from the first DYNAMIC-PART start tag up to its end tag.
			String lXml = export().replaceAll("\\s", "");
			String lDynamic = lXml.substring(lXml.indexOf("<DYNAMIC-PART>"), lXml.indexOf("</DYNAMIC-PART>"));
			assertTrue(lDynamic.contains("<SEGMENT-LENGTH>11</SEGMENT-LENGTH><SEGMENT-POSITION>24</SEGMENT-POSITION>"));
			// A one-bit segment at position 63 is the moved signal; the 11-bit segment at position
			// 24 must be written as well.
			assertTrue(lDynamic.contains("<SEGMENT-LENGTH>1</SEGMENT-LENGTH><SEGMENT-POSITION>63</SEGMENT-POSITION>"));
		} finally {
			lLast.setMultiplexCode(null);
		}
	}

	/**
	 * ACC_Dynamik switched to a global encoding that is not chosen yet, so it has no encoding
	 * attributes: the export still runs and constrains the signal by its init value.
	 */
	@Test
	public void exportsSignalWithoutEncodingAttributes() throws Exception {
		Signal lSignal = CANMessageExample.getSignal_ACC_Dynamik();
		// The encodings are copied into lists of their own before the switch, so the finally block
		// can add them back even if the signal's collections are emptied.
		List<SignalEncodingLogicalValue> lLogicals = new ArrayList<SignalEncodingLogicalValue>(lSignal.getLogicalEncodings());
		List<SignalEncodingPhysicalRange> lPhysicals = new ArrayList<SignalEncodingPhysicalRange>(lSignal.getPhysicalEncodings());
		lSignal.setGlobalEncodingDefined(true);
		try {
			// The data constraint, named DC_ plus the signal name, must still be written.
			assertTrue(export().contains("<SHORT-NAME>DC_ACC_Dynamik</SHORT-NAME>"));
		} finally {
			lSignal.setGlobalEncodingDefined(false);
			for (SignalEncodingLogicalValue lLogical : lLogicals) {
				lSignal.addLogicalValue(lLogical);
			}
			for (SignalEncodingPhysicalRange lPhysical : lPhysicals) {
				lSignal.addPhysicalRange(lPhysical);
			}
		}
	}

	/**
	 * The Dcm PDUs named by a suffix, as the FlexRay TP request and response PDUs are, are filled
	 * with zero like the TP-connection ones; the LIN diagnostic Dcm PDU, without suffix, with 0xFF.
	 */
	@Test
	public void writesByteFillValueOfDcmPdus() throws Exception {
		Factory lFactory = SampleModel.load();
		ExportFilterAUTOSAR32 lFilter = new ExportFilterAUTOSAR32(lFactory, lFactory.getConfiguration(),
				Collections.singleton(SampleModel.named(lFactory, ECU.class, "ACC_B8")));
		// Model and context are built by hand, each with its own Uuid32Data, so export322 can be
		// called without a full export run.
		AutosarExportModel32 lModel = new AutosarExportModel32(lFactory, new Uuid32Data(), lFilter);
		CANBus lBus = SampleModel.named(lFactory, CANBus.class, "Extended_CAN_Q5");
		// A detached ELEMENTS container collects what each export322 call appends, in call order.
		ARPACKAGE.ELEMENTS lElements = ARPACKAGE.Factory.newInstance().addNewELEMENTS();
		AutosarExportContext32 lContext = new AutosarExportContext32(lFilter, new Uuid32Data());
		// The first PDU has suffix _Rq and null as its last argument. The second has an empty
		// suffix and 8 as its last argument.
		new DcmPDU(lModel, null, lBus, "Diag", "_Rq", null).export322(lContext, lElements);
		new DcmPDU(lModel, null, lBus, "Diag", "", Integer.valueOf(8)).export322(lContext, lElements);

		// Index 0 is the suffixed PDU, which gets fill value 0. Index 1 has the empty suffix and
		// gets 0xFF, that is 255.
		assertEquals(BigInteger.ZERO, lElements.getDCMIPDUArray(0).getUNUSEDBITPATTERN());
		assertEquals(BigInteger.valueOf(0xFF), lElements.getDCMIPDUArray(1).getUNUSEDBITPATTERN());
	}

	@Test
	public void flexRayConnectorOnChannelBTakesTheWakeupFlagOfChannelB() throws Exception {
		Factory lFactory = SampleModel.empty();
		Configuration lConfig = lFactory.getConfiguration();
		FlexRayChannel lChannelA = new FlexRayChannel("channelA");
		FlexRayChannel lChannelB = new FlexRayChannel("channelB");
		FlexRayCluster lCluster = new FlexRayCluster("cluster");
		lCluster.setFlexRayChannelA(lChannelA);
		lCluster.setFlexRayChannelB(lChannelB);
		Signal lSignal = new Signal("Speed");
		MessageStructure lStructure = new MessageStructure("Speed_Struct");
		SignalPosition lPosition = lStructure.addSignal(lSignal);
		PDU lPdu = new PDU("PDU_FR");
		lPdu.setMessageStructure(lStructure);
		// the ECU's module sends on channel B only, and the ECU wakes up on channel A only
		ProcessingModule lModule = new ProcessingModule("Module");
		lModule.addSignalTransfer(lPosition, "SEND", null);
		ECU lEcu = new ECU("ECU_FR");
		FlexRayControllerParameter lParameter = new FlexRayControllerParameter("ECU_FR_Parameter");
		lParameter.setWakeupChannelA(true);
		// Every element is registered and added to the configuration before the parameter and the
		// connections are set for that configuration.
		List<Element> lElements = Arrays.<Element> asList(lChannelA, lChannelB, lCluster, lSignal, lStructure, lPdu,
				lModule, lEcu, lParameter);
		lFactory.registerAllObjects(lElements);
		lConfig.addElements(lElements);
		// Ties the controller parameter to the ECU in this configuration.
		lEcu.setLokFRParameter(lConfig, lParameter);
		// addModule returns the ECU's module assignment, which is registered before its port is
		// connected to channel B only.
		lFactory.registerNewObject(lEcu.addModule(lModule)).setConnections(lConfig, lModule.getPort(),
				new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lChannelB))));
		// The PDU is placed on channel B, the channel the module's port is connected to.
		lFactory.registerNewObject(lChannelB.addMessage(lPdu));

		File lFile = tmp.newFile("system.arxml");
		SampleModel.export(new ExportFilterAUTOSAR32(lFactory, lConfig, Collections.singleton(lEcu)), lFile);

		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
		// Cuts out the connector from its opening tag to its closing tag; if either tag were
		// absent, indexOf would give -1 and substring would throw.
		String lConnector = lXml.substring(lXml.indexOf("<FLEXRAY-COMMUNICATION-CONNECTOR"),
				lXml.indexOf("</FLEXRAY-COMMUNICATION-CONNECTOR>"));
		// The connector lies on channel B, and only channel A has wake-up set, so the written flag
		// must be false.
		assertTrue(lConnector.contains("<WAKE-UP-CHANNEL>false</WAKE-UP-CHANNEL>"));
	}
}
