/*
 * Checks the in-memory model MemDBFactory built by TestModels: reading elements through the
 * configuration, creating and deleting elements, and saving and loading through XMLSerializer. The
 * save tests write the model with writeZipped into a temporary file and read it into a new empty
 * model with readZipped, expecting an empty error list before comparing names, counts and links.
 * names turns elements into a sorted set of names for comparing.
 */
package de.evrirel.eedb.network.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.exchange.serializer.XMLSerializer;
import de.evrirel.eedb.network.ui.review.models.ECUDataExportTableModel;
import de.evrirel.eedb.network.util.ElementHelper;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test editor's in-memory model (MemDBFactory): a new model, deleting from it, and saving it to
 * and loading it from a busnet database file as ExportController.exportBusnetDB and
 * ImportController.importBusnetDB do.
 */
public class MemDBFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The TreeSet sorts the names and keeps each name once, so two element lists compare
	 * regardless of order.
	 */
	private static Set<String> names(Iterable<? extends Element> elements) {
		Set<String> res = new TreeSet<String>();
		for (Element e : elements) {
			res.add(e.getName());
		}
		return res;
	}

	@Test
	public void newModelReadsItsElementsThroughTheConfiguration() {
		MemDBFactory fct = TestModels.canExampleModel();
		// The CAN example model holds six messages in its configuration.
		assertEquals(6, fct.readAllObjectsFromConfiguration(CANMessage.class).size());
		// an element registered but not added to the configuration is stored, not configured
		ECU outside = fct.registerNewObject(new ECU());
		assertTrue(fct.readAllObjects(ECU.class).contains(outside));
		assertFalse(fct.readAllObjectsFromConfiguration(ECU.class).contains(outside));
		// structures are used by their messages, so they are no roots of the configuration
		assertTrue(names(fct.getConfiguration().getElements(fct)).contains("ACC_01_Struct"));
		// The structure is among the configuration's elements but must not appear in the text of
		// its root versions.
		assertFalse(fct.getRootVersionsFromConfiguration().toString().contains("ACC_01_Struct"));
	}

	@Test
	public void newMessageInModelWithoutDefaultValueTablesIsMade() {
		MemDBFactory fct = TestModels.emptyModel();
		// A message must be creatable by name even in an empty model.
		CANMessage msg = (CANMessage) ElementHelper.createElement(fct, "MSG_X", CANMessage.class);
		assertEquals("MSG_X", msg.getName());
	}

	@Test
	public void deletedElementIsGoneEvenIfRegisteredTwice() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		// createElement creates through newInstance and then registers the new object
		ECU ecu = (ECU) ElementHelper.createElement(fct, "ECU_X", ECU.class);
		// The element is registered a second time after createElement already registered it.
		fct.registerObject(ecu);
		fct.deleteObject(ecu);
		assertFalse(fct.readAllObjects(ECU.class).contains(ecu));
		// Both reads, the plain one and the one that keeps the original order, must no longer
		// return the deleted element.
		assertTrue(fct.readAllObjectsMaintainOriginalOrder(ECU.class).isEmpty());
	}

	@Test
	public void savedSampleDataLoadsBackIntoItsConfiguration() throws Exception {
		MemDBFactory fct = TestModels.sampleModel();
		File file = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(fct, file);

		// The file is loaded into a new empty model from TestModels rather than into the factory
		// that wrote it.
		MemDBFactory loaded = TestModels.emptyModel();
		assertTrue(new XMLSerializer().readZipped(loaded, file).isEmpty());
		assertEquals(names(fct.readAllObjectsFromConfiguration(CANMessage.class)), names(loaded.readAllObjectsFromConfiguration(CANMessage.class)));
		// The total count of elements must match, not only the messages in the configuration.
		assertEquals(fct.readAllObjects(Element.class).size(), loaded.readAllObjects(Element.class).size());
		// the links between the elements come back as well
		CANMessage msg = (CANMessage) loaded.readAllObjectsWithName(CANMessage.class, "ACC_01").iterator().next();
		MessageStructure struct = msg.getMessageStructure();
		assertEquals("ACC_01_Struct", struct.getName());
		// The structure reached through the message must be the same object that the loaded model
		// holds.
		assertTrue(loaded.readAllObjects(MessageStructure.class).contains(struct));
	}

	@Test
	public void ecuTypesForExportAreKeptAndSaved() throws Exception {
		MemDBFactory fct = TestModels.emptyModel();
		ElementHelper.createElement(fct, "ECU_T", EcuType.class);
		// Analyse > Steuergerätedaten exportieren: "Neue Einträge hinzufügen", then "Daten neu laden"
		ECUDataExportTableModel table = new ECUDataExportTableModel();
		// The factory is set before the new attributes are searched and the data loaded, the order
		// of the two menu commands.
		table.setFactory(fct);
		table.findNewReviewItemAttributes();
		table.setData();
		// The one ECU type created gives exactly one row.
		assertEquals(1, table.getRowCount());

		File file = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(fct, file);
		MemDBFactory loaded = TestModels.emptyModel();
		assertTrue(new XMLSerializer().readZipped(loaded, file).isEmpty());
		// The attribute comes back from the file with the ECU type's name and its export flag
		// still set.
		EcuTypeExportAttribute attribute = loaded.readAllObjects(EcuTypeExportAttribute.class).iterator().next();
		assertEquals("ECU_T", attribute.getName());
		assertTrue(attribute.getExport());
	}
}
