/*
 * Starts the MOST editor through its main on zipped database files built in a temporary folder,
 * then drives the main window through MainController and UIController and checks what the window
 * shows. Each catalog is built in-process: an XMLFactory is opened with startRegister, objects are
 * registered, and MOSTXMLSerializer writes them zipped. startWithVersionFunctionShown and
 * startWithUnitCatalog wrap this with MainFrames.start and leave the window for the test to close
 * with MainFrames.dispose. Swing work runs on the event thread, mostly through invokeAndWait so
 * that the checks afterwards see its result; named and find search the component tree by name, or
 * by type and button text.
 */
package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.most.panels.MOSTUnitUIIdent;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterArrayPropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterArrayTypePropertyUIJG;
import de.evrirel.eedb.network.ui.most.subpanels.StreamSignalTableModel;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTVersionPanel;

/**
 * The MOST editor starts from its main with a MOST database file as argument and shows the file's
 * catalog in its main window.
 */
public class MostEditorTest {

	/**
	 * One folder per test holds the catalog files and is also passed to XMLFactory as its folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensFileGivenAsArgumentInMainWindow() throws Exception {
		// Skips rather than fails on a machine without a display, since the editor opens a window.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		MOSTFBlockExample example = MOSTFBlockExample.getExBlock_Vehicle();
		catalog.registerAllObjects(example.getBlocks());
		catalog.registerAllObjects(example.getFunctions());
		catalog.registerAllObjects(example.getParameters());
		File file = tmp.newFile("vehicle.medb");
		new MOSTXMLSerializer().writeZipped(catalog, file);

		MainFrame frame = MainFrames.start(() -> MostEditor.main(new String[] { file.getPath() }));
		assertNotNull("main window shown", frame);
		// postLoad has opened the file: the title names it
		assertTrue(frame.getTitle().endsWith("[vehicle.medb]"));
		assertNotNull(frame.getJMenuBar());
		// After the start, the controller holds the factory read from the file, so the Vehicle
		// FBlock written above is found exactly once.
		assertEquals(1, MainController.getInstance().getFactory().readAllObjectsWithName(MOSTFBlock.class, "Vehicle").size());
		MainFrames.dispose(frame);
	}

	@Test
	public void showsMOSTVersionOfSelectedFBlock() throws Exception {
		MainFrame frame = startWithVersionFunctionShown();
		final MOSTFBlock vehicle = MainController.getInstance().getFactory().readAllObjectsWithName(MOSTFBlock.class, "Vehicle").iterator().next();
		// Selection runs on the event thread, and invokeAndWait returns only after it has run, so
		// the panel search below sees the result.
		EventQueue.invokeAndWait(() -> UIController.getUIController().setSelectedObject(vehicle, frame));
		// FBlock, MOST and supplier version in fields of their own
		assertNotNull("MOST version panel shown", find(frame, MOSTVersionPanel.class, null));
		MainFrames.dispose(frame);
	}

	@Test
	public void clearsArrayPropertyEditors() throws Exception {
		MainFrame frame = startWithUnitCatalog();
		// The parameter type is looked up by the ARRAY_TYPE name. Each editor is given a model and
		// then null, so the test passes as long as clearing the model throws nothing.
		final ParameterArrayTypeProperty arrayTypeProperty = new ParameterArrayTypeProperty(MOSTParameterType.named(MOSTParameterType.ARRAY_TYPE));
		EventQueue.invokeAndWait(() -> {
			ParameterArrayPropertyUIJG array = new ParameterArrayPropertyUIJG();
			array.setModel(new ParameterArrayProperty());
			array.setModel(null);
			ParameterArrayTypePropertyUIJG arrayType = new ParameterArrayTypePropertyUIJG();
			arrayType.setModel(arrayTypeProperty);
			arrayType.setModel(null);
		});
		MainFrames.dispose(frame);
	}

	@Test
	public void dropsRowsOfStreamCaseThatIsUnset() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Signal signal = new Signal("Speed");
		signal.setLength(16);
		ParameterStreamCase streamCase = new ParameterStreamCase();
		// One 16-bit signal is added as the only field; the model is expected to show two rows for
		// it.
		streamCase.addField(true, signal);
		EventQueue.invokeAndWait(() -> {
			StreamSignalTableModel model = new StreamSignalTableModel();
			JTable table = new JTable(model);
			// A row sorter keeps its own view of the rows, and getRowCount is read through the
			// table, so the counts also check that the sorter follows the model when the stream
			// case is cleared.
			table.setAutoCreateRowSorter(true);
			model.setParameterStreamCase(streamCase);
			assertEquals(2, table.getRowCount());
			model.setParameterStreamCase(null);
			assertEquals(0, table.getRowCount());
		});
	}

	@Test
	public void showsDetailsOfSelectedUnit() throws Exception {
		MainFrame frame = startWithUnitCatalog();
		// The catalog holds only Meter, so the first unit read is that one.
		final MOSTUnit unit = MainController.getInstance().getFactory().readAllObjects(MOSTUnit.class).iterator().next();
		// as the unit tree does on a click
		EventQueue.invokeAndWait(() -> UIController.getUIController().setSelectedObject(unit, frame));
		assertNotNull("unit details shown", find(frame, MOSTUnitUIIdent.class, null));
		MainFrames.dispose(frame);
	}

	@Test
	public void opensFileAgainAfterCloseOnceUnitViewWasShown() throws Exception {
		MainFrame frame = startWithUnitCatalog();
		final File file = ((XMLFactory) MainController.getInstance().getFactory()).getFile();
		// An array lets the lambda on the event thread hand its result back; invokeAndWait ensures
		// the value is set before the assertion.
		final boolean[] opened = new boolean[1];
		EventQueue.invokeAndWait(() -> {
			// Clicks the button whose text is the unit class's display name, so the unit view has
			// been shown before the file is closed and reopened.
			find(frame, AbstractButton.class, ElementResources.getName(MOSTUnit.class)).doClick();
			MainController.getInstance().cmdCloseXMLFile();
			opened[0] = MainController.getInstance().cmdOpenXMLFile(file, false);
		});
		assertTrue(opened[0]);
		assertTrue(frame.getTitle().endsWith("[units.medb]"));
		// After the reopen, the factory is read again from units.medb, so Meter is found once.
		assertEquals(1, MainController.getInstance().getFactory().readAllObjectsWithName(MOSTUnit.class, "Meter").size());
		MainFrames.dispose(frame);
	}

	@Test
	public void keepsOpenCatalogWhenFileIsNoDatabaseOrMissing() throws Exception {
		MainFrame frame = startWithUnitCatalog();
		Factory open = MainController.getInstance().getFactory();
		File bogus = tmp.newFile("bogus.medb");
		Files.write(bogus.toPath(), "no database".getBytes(StandardCharsets.UTF_8));
		for (File file : new File[] { bogus, new File(tmp.getRoot(), "missing.medb") }) {
			// Starts as true, so only a call that actually returned false passes the check.
			final boolean[] opened = { true };
			// Queued with invokeLater rather than waited for, so this thread can go on and close
			// the message the open shows; closeMessage returns that message's text. The same
			// message is expected for a file that is no database and for one that does not exist.
			EventQueue.invokeLater(() -> opened[0] = MainController.getInstance().cmdOpenXMLFile(file, true));
			assertEquals("Die Datei " + file.getName() + " ist keine gültige MOST-Datenbank.", MainFrames.closeMessage());
			assertFalse(opened[0]);
			// The same factory object stays current and the title still names units.medb, so a
			// failed open leaves the catalog as it was.
			assertSame(open, MainController.getInstance().getFactory());
			assertTrue(frame.getTitle().endsWith("[units.medb]"));
		}
		MainFrames.dispose(frame);
	}

	@Test
	public void movesSeveralSelectedArgumentsDownTogether() throws Exception {
		MainFrame frame = startWithVersionFunctionShown();
		// Components are found by their Swing component name rather than by type.
		final JList<?> arguments = (JList<?>) named(frame, "argumentsList");
		EventQueue.invokeAndWait(() -> {
			((JTable) named(frame, "opTypeTable")).setRowSelectionInterval(1, 1); // Status: Major, Minor, Build
			// Major and Minor, at 0 and 1, move down together to 1 and 2, so Build, at 2, rises to
			// the top: Build Major Minor.
			arguments.setSelectionInterval(0, 1);
			((AbstractButton) named(named(frame, "panelNewAddRemoveUpDown"), "downButton")).doClick();
		});
		String order = "";
		for (int i = 0; i < arguments.getModel().getSize(); i++) {
			// Each list element is an OptypeCallPosition; its argument's name is appended with a
			// trailing space, which the expected string keeps.
			order += ((OptypeCallPosition) arguments.getModel().getElementAt(i)).getArgument().getName() + " ";
		}
		assertEquals("Build Major Minor ", order);
		MainFrames.dispose(frame);
	}

	@Test
	public void removesTheOptypeSelectedInTheSortedTable() throws Exception {
		MainFrame frame = startWithVersionFunctionShown();
		final JTable optypes = (JTable) named(frame, "opTypeTable");
		EventQueue.invokeAndWait(() -> {
			optypes.getRowSorter().toggleSortOrder(0); // descending: Error, Status, Get
			// The selection is a view index. The check after removal, Status then Get, holds only
			// if the removed row is the one shown at view row 0.
			optypes.setRowSelectionInterval(0, 0);
			assertEquals("Error", String.valueOf(optypes.getValueAt(0, 0)));
			((AbstractButton) named(named(frame, "optypePanel"), "removeButton")).doClick();
		});
		// Read after invokeAndWait, so the removal has reached the table; the descending sort
		// still orders the remaining two rows.
		assertEquals(2, optypes.getRowCount());
		assertEquals("[Status, Get]", "[" + optypes.getValueAt(0, 0) + ", " + optypes.getValueAt(1, 0) + "]");
		MainFrames.dispose(frame);
	}

	/** The editor on the vehicle catalog, showing the protocol tab of its function Version. */
	private MainFrame startWithVersionFunctionShown() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		MOSTFBlockExample example = MOSTFBlockExample.getExBlock_Vehicle();
		catalog.registerAllObjects(example.getBlocks());
		catalog.registerAllObjects(example.getFunctions());
		catalog.registerAllObjects(example.getParameters());
		File file = tmp.newFile("vehicle.medb");
		new MOSTXMLSerializer().writeZipped(catalog, file);
		MainFrame frame = MainFrames.start(() -> MostEditor.main(new String[] { file.getPath() }));
		final MOSTFunction version = MainController.getInstance().getFactory().readAllObjectsWithName(MOSTFunction.class, "Version").iterator().next();
		EventQueue.invokeAndWait(() -> {
			UIController.getUIController().setSelectedObject(version, frame);
			// The first tabbed pane in depth-first order is the one switched to the tab titled
			// Protokoll.
			JTabbedPane tabs = find(frame, JTabbedPane.class, null);
			tabs.setSelectedIndex(tabs.indexOfTab("Protokoll"));
		});
		return frame;
	}

	/**
	 * Depth-first search by Component.getName that checks the component itself first and returns
	 * null when nothing matches. It accepts any Component, so a panel it found can be passed back
	 * in to search inside that panel.
	 */
	private static Component named(Component c, String name) {
		if (name.equals(c.getName())) {
			return c;
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = named(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The editor on a catalog that holds one unit and nothing else, so closing it asks nothing. */
	private MainFrame startWithUnitCatalog() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		// One unit and nothing else, in units.medb, the name the title checks expect.
		catalog.registerNewObject(new MOSTUnit("Meter", "m", "unit_m", "Länge"));
		File file = tmp.newFile("units.medb");
		new MOSTXMLSerializer().writeZipped(catalog, file);
		return MainFrames.start(() -> MostEditor.main(new String[] { file.getPath() }));
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// Returns the first match in depth-first order below c, never c itself. With a
			// non-null text the match is cast to AbstractButton to compare its text, so a text may
			// only be given for a button type.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
