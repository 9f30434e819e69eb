/*
 * Runs the AUTOSAR 4 system export through ExportFilterAUTOSAR41 into temporary files and checks
 * the written XML as text, with schema validation in two tests. Models come from three sources:
 * the loaded sample model, an empty model filled through create and addSignal, and a database
 * client. The database client's data is committed and its cache cleared before the export, so the
 * export works on elements read back with ids. create puts each new element into the current
 * configuration, which the tests also hand to the export filter.
 */
package de.evrirel.eedb.network.exchange.autosar41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import org.autosar.schema.r40.AUTOSARDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableString;

/**
 * The AUTOSAR 4 system export of the sample ECUs: the file is valid against the schema and holds
 * the system with its version data, the CAN cluster and the ECUs connected to it. An export of
 * chosen busses keeps those busses with their ECUs; on the database, whose elements have ids, a
 * multiplexed message gets the segments of its static and its dynamic part. The coupling port of
 * a switch refers to the multicast group of a frame that a gateway on it receives.
 */
public class AUTOSAR41ExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidSystemWithClusterAndEcus() throws Exception {
		Factory lFactory = SampleModel.load();
		File lFile = tmp.newFile("system.arxml");
		// The null bus collection is cast so that the compiler picks the constructor taking
		// Collection<Bus>; every ECU of the model is chosen.
		ExportRunResult lResult = SampleModel.export(new ExportFilterAUTOSAR41(lFactory, lFactory.getConfiguration(),
				lFactory.readAllObjects(ECU.class), (Collection<Bus>) null), lFile);

		// The run result reports which file type was written.
		assertEquals(ExportRunResult.FILE_TYPE.AUTOSAR41, lResult.fileType);
		assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		// The system extract version joins 0.0.1, ACC_B8, ACC_F4 and SG_6_1, each separated by
		// _XIX_.
		assertTrue(lXml.contains("<SD GID=\"SystemExtractVersion\">0.0.1_XIX_ACC_B8_XIX_ACC_F4_XIX_SG_6_1</SD>"));
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"CAN-CLUSTER\">/Cluster/Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		// Both sample ECUs must appear as ECU instances.
		for (String lEcu : new String[] { "ACC_B8", "ACC_F4" }) {
			assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"ECU-INSTANCE\">/ECU/" + lEcu + "</FIBEX-ELEMENT-REF>"));
		}
	}

	@Test
	public void busFilteredExportKeepsTheChosenBus() throws Exception {
		Factory lFactory = SampleModel.load();
		CANBus lBus = SampleModel.named(lFactory, CANBus.class, "Extended_CAN_Q5");
		File lFile = tmp.newFile("bus.arxml");
		// Collections.<Bus>singleton gives the collection type the constructor expects; only
		// Extended_CAN_Q5 is chosen.
		SampleModel.export(new ExportFilterAUTOSAR41(lFactory, lFactory.getConfiguration(),
				lFactory.readAllObjects(ECU.class), Collections.<Bus>singleton(lBus)), lFile);

		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"CAN-CLUSTER\">/Cluster/Extended_CAN_Q5</FIBEX-ELEMENT-REF>"));
		// The chosen bus is also written under its own short name, besides the cluster ref.
		assertTrue(lXml.contains("<SHORT-NAME>Extended_CAN_Q5</SHORT-NAME>"));
	}

	/** A new element in the current configuration, as the editor's "new element" makes it. */
	private static <T> T create(Factory pFactory, String pName, Class<T> pClass) {
		// Class.cast returns the caller's type without an unchecked cast and throws
		// ClassCastException if createElement returns another type.
		T lElement = pClass.cast(ElementHelper.createElement(pFactory, pName, pClass));
		ConfigurationHelper.addElementToCurrentConfiguration(pFactory, (Element) lElement);
		return lElement;
	}

	/** A new 8 bit signal, placed after the last signal of the message. */
	private static SignalPosition addSignal(Factory pFactory, CANMessage pMessage, String pName) {
		Signal lSignal = create(pFactory, pName, Signal.class);
		// Every signal is 8 bits long. Because the structure appends each new signal after the
		// last one, successive calls give bits 0-7, 8-15 and 16-23.
		lSignal.setLength(8);
		lSignal.addPhysicalRange(BigDecimal.ONE, 254, 0, BigDecimal.ZERO, null);
		return pMessage.getMessageStructure().addSignal(lSignal);
	}

	/**
	 * Fails if the test runs longer than 300000 ms, which is five minutes.
	 */
	@Test(timeout = 300000)
	public void exportsMultiplexedMessageOfChosenBusFromDatabase() throws Exception {
		// The database lives in a fresh temporary folder, and the finally block closes it even
		// when an assertion fails.
		DBFactoryClient lFactory = SampleModel.database(tmp.newFolder("database"));
		try {
			CANBus lBus = create(lFactory, "Antrieb", CANBus.class);
			CANMessage lMessage = create(lFactory, "Motor_01", CANMessage.class);
			lMessage.setProtocolId(0x100);
			lMessage.setMessageType(CANMsgType.TYPE_APPLICATION);
			lMessage.setMessageStructure(create(lFactory, "Motor_01_Struct", MessageStructure.class));
			// bits 0-7 the selector, 8-15 the value of multiplex code 1, 16-23 a static signal
			SignalPosition lSelector = addSignal(lFactory, lMessage, "Motor_MUX");
			// The selector becomes the multiplexer. The value signal only counts under code 1, and
			// the status signal has no code, so it is static.
			lSelector.setMultiplexFlag(true);
			SignalPosition lValue = addSignal(lFactory, lMessage, "Motor_Wert");
			lValue.setMultiplexCode(Integer.valueOf(1));
			SignalPosition lStatus = addSignal(lFactory, lMessage, "Motor_Status");
			// addMessage returns the message's placement on the bus, which is registered here.
			lFactory.registerNewObject(lBus.addMessage(lMessage));
			// sent by the module of an ECU on the bus
			ProcessingModule lModule = create(lFactory, "Motor_Modul", ProcessingModule.class);
			for (SignalPosition lPosition : new SignalPosition[] { lSelector, lValue, lStatus }) {
				// Every position is sent through the module's own port.
				lModule.addSignalTransfer(lPosition, "SEND", lModule.getPort());
			}
			// The module assignment connects that port to the bus in the registered current
			// configuration.
			create(lFactory, "Motor", ECU.class).addModule(lModule).setConnections(lFactory.registerObject(lFactory.getConfiguration()),
					lModule.getPort(), new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lBus))));
			// Commit must succeed. Clearing the cache makes the export below work on elements read
			// back from the database.
			assertTrue(lFactory.commitAndResume());
			lFactory.clearCache(true);

			File lFile = tmp.newFile("database.arxml");
			// The bus is looked up again by name after the cache was cleared, instead of reusing
			// lBus.
			SampleModel.export(new ExportFilterAUTOSAR41(lFactory, lFactory.getConfiguration(), lFactory.readAllObjects(ECU.class),
					Collections.<Bus>singleton(SampleModel.named(lFactory, CANBus.class, "Antrieb"))), lFile);

			assertEquals(Collections.emptyList(), SampleModel.errors(AUTOSARDocument.Factory.parse(lFile)));
			// Whitespace between tags is removed so that tag sequences can be matched.
			String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
			assertTrue(lXml.contains("<FIBEX-ELEMENT-REF DEST=\"ECU-INSTANCE\">/ECU/Motor</FIBEX-ELEMENT-REF>"));
			// The PDU's short name joins message and bus with _XIX_.
			assertTrue(lXml.contains("<SHORT-NAME>Motor_01_XIX_Antrieb</SHORT-NAME>"));
			String lSegment = "<SEGMENT-POSITIONS><SEGMENT-POSITION><SEGMENT-BYTE-ORDER>MOST-SIGNIFICANT-BYTE-LAST</SEGMENT-BYTE-ORDER>"
					+ "<SEGMENT-LENGTH>%d</SEGMENT-LENGTH><SEGMENT-POSITION>%d</SEGMENT-POSITION></SEGMENT-POSITION></SEGMENT-POSITIONS>";
			// Static part: 8 bits at bit 16, the status signal. Dynamic part: 16 bits from bit 0,
			// covering the selector and the switched value (bits 0-15).
			assertTrue(lXml.contains("<STATIC-PART>" + String.format(lSegment, 8, 16)));
			assertTrue(lXml.contains("<DYNAMIC-PART>" + String.format(lSegment, 16, 0)));
		} finally {
			SampleModel.close(lFactory);
		}
	}

	@Test
	public void switchPortGetsMulticastAddressOfFrameReceivedBySubTransformation() throws Exception {
		Factory lFactory = SampleModel.empty();
		// This registered configuration is used for every per-configuration setting and for the
		// export filter.
		Configuration lCfg = lFactory.registerObject(lFactory.getConfiguration());
		EthernetBus lBus = create(lFactory, "Eth_VLAN", EthernetBus.class);
		create(lFactory, "Eth_Cluster", EthernetCluster.class).addBus(lBus);
		// a multicast frame on the bus, whose PDU a sub-transformation of the gateway receives
		EthernetFrame lFrame = create(lFactory, "Eth_Frame", EthernetFrame.class);
		PDUPosition lPosition = lFrame.addPDU(create(lFactory, "Eth_PDU", EthernetPDU.class));
		// The frame's placement on the bus is registered and then gets the multicast target
		// address for this configuration.
		EthernetFrameInstance lInstance = lBus.addFrame(lFrame);
		lFactory.registerNewObject(lInstance);
		lInstance.setTargetIpAddressPrim(lCfg, new InheritableString("ff14:0:0:0:0:0:1a2b:3c4d"));
		TransformationModule lGateway = create(lFactory, "Gateway", TransformationModule.class);
		Port lGatewayPort = lGateway.addPort();
		AusNSubTransformation lSubTrafo = lGateway.addAusNTransformation().addSubTransformation();
		// The source port and the PDU's position in the frame make the gateway a receiver of this
		// frame.
		lSubTrafo.setSourcePort(lGatewayPort);
		lSubTrafo.setSourceInfo(new StructureInfo(lPosition));
		// the switch ECU: its switch port is on the bus, the gateway port is connected to it
		EthernetModule lSwitch = create(lFactory, "Switch", EthernetModule.class);
		Port lSwitchPort = lSwitch.addSwitchPort();
		ECU lEcu = create(lFactory, "Switch_ECU", ECU.class);
		// The switch port is connected directly to the bus.
		lEcu.addModule(lSwitch).setConnections(lCfg, lSwitchPort,
				new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lBus))));
		// The gateway port reaches the bus through the switch port, which is given as the
		// NewConnection's second argument.
		lEcu.addModule(lGateway).setConnections(lCfg, lGatewayPort, new InheritableCollection<NewConnection>(
				Collections.singleton(new NewConnection(lBus, Collections.singleton(lSwitchPort)))));

		File lFile = tmp.newFile("switch.arxml");
		SampleModel.export(new ExportFilterAUTOSAR41(lFactory, lCfg, Collections.singleton(lEcu), (Collection<Bus>) null), lFile);

		String lXml = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		// The group name is 33_33 followed by the last four bytes 1A_2B_3C_4D of the IPv6 target,
		// the standard Ethernet mapping for IPv6 multicast.
		assertTrue(lXml.contains("<MAC-MULTICAST-ADDRESS-REF DEST=\"MAC-MULTICAST-GROUP\">/Cluster/Eth_Cluster/MAC_33_33_1A_2B_3C_4D</MAC-MULTICAST-ADDRESS-REF>"));
	}
}
