package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlockExample;
import de.evrirel.eedb.network.exchange.mostdb.MOSTXMLSerializer;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;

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
}
