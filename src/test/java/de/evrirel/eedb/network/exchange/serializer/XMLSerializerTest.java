/*
 * Saves in-memory models to a zipped database file with XMLSerializer.writeZipped and reads them
 * into a fresh MemDBFactory with readZipped. Each test builds its source model, writes it to a
 * file in the TemporaryFolder, reads it into a new factory, expects an empty error list and then
 * checks the content. canModel registers the CAN example and adds it to the configuration. names
 * turns the objects of one class into a sorted set of names, so that two factories compare
 * regardless of the order in which they hold their objects.
 */
package de.evrirel.eedb.network.exchange.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.CANExample;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.TestModels;

/**
 * The busnet database file (.bnetdb) that the export controller writes and the import controller
 * reads back, on the CAN example of a new file.
 */
public class XMLSerializerTest {

	/**
	 * Gives each test its own folder, removed after the test, so the files written here never
	 * collide.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The CAN example registered and put into the configuration as the sample factory does. */
	private static MemDBFactory canModel() {
		// startRegister is called before any object is registered, and the configuration is
		// registered and set before the element groups are added to it.
		MemDBFactory lFactory = new MemDBFactory(null);
		lFactory.startRegister();
		CANExample lExample = CANExample.example5();
		lFactory.registerNewObject(lExample.getConfiguration());
		// The configuration must be the factory's own before the loop, because the loop adds every
		// group through getConfiguration().
		lFactory.setConfiguration(lExample.getConfiguration());
		// The raw Collection array lets one loop handle groups of different element types; each
		// group is first registered with the factory and then added to the configuration, so its
		// elements are both stored and configured.
		for (Collection lCol : new Collection[] { lExample.getEcus(), lExample.getBusses(), lExample.getModules(),
				lExample.getMessages(), lExample.getMessageStructures(), lExample.getSignals() }) {
			lFactory.registerAllObjects(lCol);
			lFactory.getConfiguration().addElements(lCol);
		}
		return lFactory;
	}

	/**
	 * Each object is cast to Nameable, so only classes whose instances have names may be passed.
	 * The TreeSet sorts the names and merges duplicates, so two elements sharing a name count
	 * once.
	 */
	private static TreeSet<String> names(MemDBFactory pFactory, Class<? extends Element> pClass) {
		TreeSet<String> lNames = new TreeSet<String>();
		for (Object lObj : pFactory.readAllObjects(pClass)) {
			lNames.add(((Nameable) lObj).getName());
		}
		return lNames;
	}

	@Test
	public void writesZippedXMLAndReadsTheElementsBack() throws Exception {
		MemDBFactory lFactory = canModel();
		File lFile = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(lFactory, lFile);

		try (ZipFile lZip = new ZipFile(lFile)) {
			// The first zip entry must be named net.xml, the entry that the next line reads.
			assertEquals("net.xml", lZip.entries().nextElement().getName());
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// entry as one string.
			String lXml = new Scanner(lZip.getInputStream(lZip.getEntry("net.xml")), "UTF-8").useDelimiter("\\A").next();
			assertTrue(lXml.contains("Extended_CAN_Q5"));
			assertTrue(lXml.contains("ACC_B8"));
		}

		// The model is read into a new, empty factory, so anything found there must have come from
		// the file.
		MemDBFactory lRead = new MemDBFactory(null);
		List<LocalizedException> lErrors = new XMLSerializer().readZipped(lRead, lFile);
		assertTrue(lErrors.isEmpty());
		for (Class<? extends Element> lClass : new Class[] { CANBus.class, ECU.class, CANMessage.class, Signal.class }) {
			// Checking that the source set is not empty keeps the next comparison from passing on
			// two empty sets.
			assertFalse(lClass.getSimpleName(), names(lFactory, lClass).isEmpty());
			assertEquals(lClass.getSimpleName(), names(lFactory, lClass), names(lRead, lClass));
		}
		// the read elements belong to the configuration of the reading factory
		assertEquals(names(lRead, ECU.class).size(),
				lRead.readAllObjectsFromConfiguration(lRead.getConfiguration(), ECU.class).size());
	}

	@Test
	public void readsBackSortedSetsWithTheProgramsComparators() throws Exception {
		MemDBFactory lFactory = canModel();
		// the views and exports keep the sorted signal positions of a structure per configuration
		MessageStructure lStructure = CANMessageExample.getMessageStructure_ACC_01_Struct();
		// This call is made before writing, so the model being saved holds the sorted positions of
		// the structure as well.
		lStructure.getSignalPositionsOrderByPos(lFactory.getConfiguration());
		File lFile = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(lFactory, lFile);

		MemDBFactory lRead = new MemDBFactory(null);
		assertTrue(new XMLSerializer().readZipped(lRead, lFile).isEmpty());
		// The read must report no errors and bring back the same message names as the written
		// model.
		assertEquals(names(lFactory, CANMessage.class), names(lRead, CANMessage.class));
	}

	@Test
	public void opensTheSavedRootConfigurationAsContextWithTheDataBoundToIt() throws Exception {
		// a new data set, its context GLOBAL, and data bound to it: an ECU on a CAN bus, a LIN bus
		// with its parameter, a sub configuration, a review, an ECU type, an identifier sequence
		MemDBFactory lFactory = TestModels.emptyModel();
		// The factory's configuration is the context GLOBAL that the file is later opened with.
		Configuration lGlobal = lFactory.getConfiguration();
		ECU lEcu = new ECU("ECU_A");
		ProcessingModule lModule = new ProcessingModule("PM_A");
		Port lPort = lModule.addPort();
		ModuleInstance lInstance = lEcu.addModule(lModule);
		CANBus lCan = new CANBus("CAN1");
		LINBus lLin = new LINBus("LIN1");
		LINBusParameter lParam = new LINBusParameter("LINPAR1");
		// Only these five elements are added to GLOBAL; the sub configuration, ECU type, review
		// and constant are only registered below.
		lGlobal.addElements(Arrays.asList(lEcu, lModule, lCan, lLin, lParam));
		// The module instance's port gets one connection to CAN1 within GLOBAL, which the read ECU
		// later reports as its bus.
		lInstance.setConnections(lGlobal, lPort, new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lCan))));
		lLin.setLINBusParameterPrim(lGlobal, new InheritableToOneRelation<LINBusParameter>(lParam));
		Configuration lSub = new Configuration("SUB1");
		// Making GLOBAL the super configuration is what lets the read context list SUB1 among its
		// sub configurations.
		lSub.setSuperConfiguration(lGlobal);
		EcuType lType = new EcuType();
		lType.setName("TYP1");
		Review lReview = new Review();
		lReview.setEcuType(lType);
		// Every object built above, together with a PDU constant K1, is registered so that the
		// file holds them all.
		lFactory.registerAllObjects(Arrays.asList(lEcu, lModule, lCan, lLin, lParam, lSub, lType, lReview,
				new PDUConstant("K1", "01", "", "", "")));
		File lFile = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(lFactory, lFile);

		// opened as MainController.cmdImportBusnetDB does, into a new factory
		MemDBFactory lRead = new MemDBFactory(null);
		assertTrue(new XMLSerializer().readZipped(lRead, lFile).isEmpty());
		Configuration lContext = lRead.getConfiguration();
		assertEquals("GLOBAL", lContext.getName());
		assertEquals("SUB1", lContext.getSubConfigurations().iterator().next().getName());
		// The first ECU read is expected to carry the connection to CAN1 when asked within the
		// read context.
		ECU lReadEcu = lRead.readAllObjects(ECU.class).iterator().next();
		assertEquals("CAN1", lReadEcu.getBusses(lContext).iterator().next().getName());
		LINBus lReadLin = lRead.readAllObjects(LINBus.class).iterator().next();
		assertEquals("LINPAR1", lReadLin.getLINBusParameter(lContext).getName());
		// The expected name is the ECU type's name TYP1 followed by one space.
		assertEquals("TYP1 ", lRead.readAllObjects(Review.class).iterator().next().getName());
		assertEquals("K1", lRead.readAllObjects(PDUConstant.class).iterator().next().getName());
	}
}
