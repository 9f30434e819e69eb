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

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.most.panels.MOSTUnitUIIdent;

/**
 * The MOST editor starts from its main with a MOST database file as argument and shows the file's
 * catalog in its main window.
 */
public class MostEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensFileGivenAsArgumentInMainWindow() throws Exception {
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
		assertEquals(1, MainController.getInstance().getFactory().readAllObjectsWithName(MOSTFBlock.class, "Vehicle").size());
		MainFrames.dispose(frame);
	}

	@Test
	public void showsDetailsOfSelectedUnit() throws Exception {
		MainFrame frame = startWithUnitCatalog();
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
		final boolean[] opened = new boolean[1];
		EventQueue.invokeAndWait(() -> {
			find(frame, AbstractButton.class, ElementResources.getName(MOSTUnit.class)).doClick();
			MainController.getInstance().cmdCloseXMLFile();
			opened[0] = MainController.getInstance().cmdOpenXMLFile(file, false);
		});
		assertTrue(opened[0]);
		assertTrue(frame.getTitle().endsWith("[units.medb]"));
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
			final boolean[] opened = { true };
			EventQueue.invokeLater(() -> opened[0] = MainController.getInstance().cmdOpenXMLFile(file, true));
			assertEquals("Die Datei " + file.getName() + " ist keine gültige MOST-Datenbank.", MainFrames.closeMessage());
			assertFalse(opened[0]);
			assertSame(open, MainController.getInstance().getFactory());
			assertTrue(frame.getTitle().endsWith("[units.medb]"));
		}
		MainFrames.dispose(frame);
	}

	/** The editor on a catalog that holds one unit and nothing else, so closing it asks nothing. */
	private MainFrame startWithUnitCatalog() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		XMLFactory catalog = new XMLFactory(null, tmp.getRoot().getPath());
		catalog.startRegister();
		catalog.registerNewObject(new MOSTUnit("Meter", "m", "unit_m", "Länge"));
		File file = tmp.newFile("units.medb");
		new MOSTXMLSerializer().writeZipped(catalog, file);
		return MainFrames.start(() -> MostEditor.main(new String[] { file.getPath() }));
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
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
