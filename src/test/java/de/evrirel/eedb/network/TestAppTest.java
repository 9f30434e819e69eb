package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;

/**
 * The test editor starts from its main and shows its main window on an empty in-memory model.
 */
public class TestAppTest {

	@Test
	public void showsMainWindowOnEmptyData() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainFrame frame = MainFrames.start(() -> TestApp.main(new String[0]));
		assertNotNull("main window shown", frame);
		assertTrue(frame.getTitle().startsWith("Busnet TestApp"));
		// postLoad's empty data set: the database menu bar and one configuration, GLOBAL
		assertNotNull(frame.getJMenuBar());
		assertEquals("GLOBAL", MainController.getInstance().getFactory().getConfiguration().getName());
		MainFrames.dispose(frame);
	}
}
