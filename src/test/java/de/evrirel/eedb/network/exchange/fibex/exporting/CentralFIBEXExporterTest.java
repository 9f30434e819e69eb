/*
 * Runs ExportFilterFIBEX on FlexRay clusters and loads the written files with the FIBEX schema
 * classes. In these tests the fifth constructor argument decides the format: true yields FIBEX 3.1
 * and false yields FIBEX plus, as the returned file type confirms. FIBEX plus files are loaded
 * with substitute namespaces so that the fibexplus classes accept them. One test builds a cluster
 * from an empty model, exports it and imports the file back with Fibex31DocumentImporter, checking
 * that the frame's timing arrives on the same PDU triggering unchanged.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xmlbeans.XmlOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.fibex.importing.fibex31.Fibex31DocumentImporter;
import de.evrirel.eedb.network.exchange.fibex.importing.fibex31.PDUTriggeringWrapper;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;
import fibex3.net.asam.xml.fbx.ECUTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FIBEXDocument;

/**
 * The FIBEX exports of a FlexRay cluster, 3.1 and FIBEX plus: valid against their schemas, with the
 * cluster and its channel; FIBEX 3.1 also with an ECU and a frame, whose timing imports back; FIBEX
 * plus with the wake-up flag of the ECU's connector on channel B.
 */
public class CentralFIBEXExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesValidFibex31WithEcusAndFramesThatImportsBack() throws Exception {
		Factory lFactory = SampleModel.empty();
		Configuration lConfig = lFactory.getConfiguration();
		// as read from the database, cluster, channel and PDU carry ids: the FIBEX 3.1 import finds them by these
		FlexRayChannel lChannel = new FlexRayChannel("channelA");
		lChannel.setId(BigInteger.valueOf(11));
		FlexRayCluster lCluster = new FlexRayCluster("cluster");
		lCluster.setId(BigInteger.valueOf(12));
		lCluster.setFlexRayChannelA(lChannel);
		Signal lSignal = new Signal("Speed");
		MessageStructure lStructure = new MessageStructure("Speed_Struct");
		SignalPosition lPosition = lStructure.addSignal(lSignal);
		PDU lPdu = new PDU("PDU_FR");
		lPdu.setId(BigInteger.valueOf(13));
		lPdu.setMessageStructure(lStructure);
		// the ECU's module sends the PDU's signal on the channel
		ProcessingModule lModule = new ProcessingModule("Module");
		lModule.addSignalTransfer(lPosition, "SEND", null);
		ECU lEcu = new ECU("ECU_FR");
		List<Element> lElements = Arrays.<Element> asList(lChannel, lCluster, lSignal, lStructure, lPdu, lModule, lEcu);
		lFactory.registerAllObjects(lElements);
		// Elements are registered and added to the configuration before any per-configuration
		// setting is made.
		lConfig.addElements(lElements);
		// The registered module assignment connects the module's port to the single channel.
		lFactory.registerNewObject(lEcu.addModule(lModule)).setConnections(lConfig, lModule.getPort(),
				new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lChannel))));
		// One absolute timing: slot 5, base cycle 1, repetition 4, PDU position 2, update bit 7.
		// The import must read every value back for the state to be IDENTICAL.
		AbsolutelyScheduledTiming lTiming = new AbsolutelyScheduledTiming();
		lTiming.setSlotId(5);
		lTiming.setBaseCycle(1);
		lTiming.setCycleRepetition(4);
		lTiming.setPduPosition(2);
		lTiming.setUpdateBitPosition(7);
		// Placing the PDU on the channel returns its triggering, which is registered here. The
		// import must later hand back this very object.
		PDUTriggering lTriggering = lFactory.registerNewObject(lChannel.addMessage(lPdu));
		lTriggering.setAbsolutelyScheduledTimingsPrim(lConfig,
				new InheritableCollection<AbsolutelyScheduledTiming>(Collections.singleton(lTiming)));

		File lFile = tmp.newFile("cluster.xml");
		// true as the fifth argument gives FIBEX 3.1; the last argument is false in every test
		// here.
		ExportRunResult lResult = SampleModel.export(new ExportFilterFIBEX(lFactory, lConfig, lCluster, new Properties(),
				true, false), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.FIBEX31, lResult.fileType);
		// FIBEX 3.1 and 4 share the namespace: the document type is named
		FIBEXDocument lDoc = FIBEXDocument.Factory.parse(lFile, new XmlOptions().setDocumentType(FIBEXDocument.type));
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		// The version element is compared as text.
		assertEquals("3.1.0", lDoc.getFIBEX().getVERSION().toString());
		ELEMENTS lXml = lDoc.getFIBEX().getELEMENTS();
		assertEquals("cluster", lXml.getCLUSTERS().getCLUSTERArray(0).getSHORTNAME());
		assertEquals("channelA", lXml.getCHANNELS().getCHANNELArray(0).getSHORTNAME());
		ECUTYPE lXmlEcu = lXml.getECUS().getECUArray(0);
		assertEquals("ECU_FR", lXmlEcu.getSHORTNAME());
		// The ECU's first controller must be of the FlexRay controller type.
		assertTrue(lXmlEcu.getCONTROLLERS().getCONTROLLERArray(0) instanceof fibex3.net.asam.xml.fbx.flexray.CONTROLLERTYPE);
		// One PDU on one channel with one timing gives exactly one frame.
		assertEquals(1, lXml.getFRAMES().sizeOfFRAMEArray());

		// FlexRay > FIBEX 3.1 importieren reads the frame's timing back onto the PDU's triggering
		Collection<PDUTriggeringWrapper> lRead = new Fibex31DocumentImporter(lFactory).importFibex(lFile);
		// One wrapper for the one frame read.
		assertEquals(1, lRead.size());
		PDUTriggeringWrapper lWrapper = lRead.iterator().next();
		// assertSame requires the very triggering object, not an equal one.
		assertSame(lTriggering, lWrapper.getTriggering());
		// IDENTICAL for this configuration: the timing read matches the one stored on the
		// triggering.
		assertEquals(PDUTriggeringWrapper.State.IDENTICAL, lWrapper.getState(lConfig));
	}

	@Test
	public void writesValidFibexPlusWithClusterAndChannel() throws Exception {
		Factory lFactory = SampleModel.load();
		// The loaded sample model holds a FlexRay cluster named clusterFlexRay.
		FlexRayCluster lCluster = SampleModel.named(lFactory, FlexRayCluster.class, "clusterFlexRay");
		File lFile = tmp.newFile("cluster.xml");
		ExportRunResult lResult = SampleModel.export(new ExportFilterFIBEX(lFactory, lFactory.getConfiguration(),
				lCluster, new Properties(), false, false), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.FIBEXPLUS, lResult.fileType);
		// the schema classes stand under the exporter's temporary namespaces, which it swaps on writing
		Map<String, String> lNamespaces = new HashMap<String, String>();
		// Keys are the namespaces found in the file, and values are the ones the fibexplus classes
		// are built for.
		lNamespaces.put("http://www.asam.net/xml", "http://www.asam.net/xml1");
		lNamespaces.put("http://www.asam.net/xml/fbx", "http://www.asam.net/xml/fbx1");
		lNamespaces.put("http://www.asam.net/xml/fbx/flexray", "http://www.asam.net/xml/fbx/flexray1");
		fibexplus.net.asam.xml.fbx.FIBEXDocument lDoc = fibexplus.net.asam.xml.fbx.FIBEXDocument.Factory.parse(lFile,
				new XmlOptions().setLoadSubstituteNamespaces(lNamespaces));
		// An empty error list means the file is valid against the FIBEX plus schema.
		assertEquals(Collections.emptyList(), SampleModel.errors(lDoc));
		assertEquals("clusterFlexRay", lDoc.getFIBEX().getELEMENTS().getCLUSTERS().getCLUSTERArray(0).getSHORTNAME());
		assertEquals("channelA", lDoc.getFIBEX().getELEMENTS().getCHANNELS().getCHANNELArray(0).getSHORTNAME());
	}

	@Test
	public void fibexPlusConnectorOnChannelBTakesTheWakeupFlagOfChannelB() throws Exception {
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
		// the ECU's module sends the PDU's signal on channel B only, and wakes up on channel A only
		ProcessingModule lModule = new ProcessingModule("Module");
		lModule.addSignalTransfer(lPosition, "SEND", null);
		ECU lEcu = new ECU("ECU_FR");
		FlexRayControllerParameter lParameter = new FlexRayControllerParameter("ECU_FR_Parameter");
		lParameter.setWakeupChannelA(true);
		List<Element> lElements = Arrays.<Element> asList(lChannelA, lChannelB, lCluster, lSignal, lStructure, lPdu,
				lModule, lEcu, lParameter);
		// Every element is registered and put into the configuration before the ECU's parameter
		// and connections are set.
		lFactory.registerAllObjects(lElements);
		lConfig.addElements(lElements);
		// Ties the controller parameter, with wake-up on channel A, to the ECU in this
		// configuration.
		lEcu.setLokFRParameter(lConfig, lParameter);
		// The module's port is connected to channel B alone.
		lFactory.registerNewObject(lEcu.addModule(lModule)).setConnections(lConfig, lModule.getPort(),
				new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lChannelB))));
		// The PDU is placed on channel B, the channel the port is connected to.
		lFactory.registerNewObject(lChannelB.addMessage(lPdu));

		File lFile = tmp.newFile("cluster.xml");
		SampleModel.export(new ExportFilterFIBEX(lFactory, lConfig, lCluster, new Properties(), false, false), lFile);

		// Same namespace mapping as in the FIBEX plus test above.
		Map<String, String> lNamespaces = new HashMap<String, String>();
		lNamespaces.put("http://www.asam.net/xml", "http://www.asam.net/xml1");
		lNamespaces.put("http://www.asam.net/xml/fbx", "http://www.asam.net/xml/fbx1");
		lNamespaces.put("http://www.asam.net/xml/fbx/flexray", "http://www.asam.net/xml/fbx/flexray1");
		fibexplus.net.asam.xml.fbx.FIBEXDocument lDoc = fibexplus.net.asam.xml.fbx.FIBEXDocument.Factory.parse(lFile,
				new XmlOptions().setLoadSubstituteNamespaces(lNamespaces));
		fibexplus.net.asam.xml.fbx.ECUTYPE lXmlEcu = lDoc.getFIBEX().getELEMENTS().getECUS().getECUArray(0);
		// A single connector, because the ECU is connected to channel B alone.
		assertEquals(1, lXmlEcu.getCONNECTORS().sizeOfCONNECTORArray());
		fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE lConnector =
				(fibexplus.net.asam.xml.fbx.flexray.CONNECTORTYPE) lXmlEcu.getCONNECTORS().getCONNECTORArray(0);
		// The connector takes channel B's wake-up flag, which is off, not channel A's, which is
		// on.
		assertFalse(lConnector.getWAKEUPCHANNEL());
	}
}
