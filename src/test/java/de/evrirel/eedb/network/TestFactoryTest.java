package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.FactoryModel;
import de.evrirel.eedb.network.factory.FactoryProvider;
import de.evrirel.eedb.network.factory.TestModels;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;

/**
 * The editor on a factory starts from its main with the name of a FactoryProvider class and shows
 * that provider's factory in its main window.
 */
public class TestFactoryTest {

	/** The program has no provider of its own; this one hands in an empty model. */
	public static class Provider implements FactoryProvider {
		static Factory factory;

		public void initFactory() {
			factory = TestModels.emptyModel();
		}

		public Factory getFactory() {
			return factory;
		}
	}

	@Test
	public void showsFactoryOfProviderNamedAsArgument() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainFrame frame = MainFrames.start(() -> TestFactory.main(new String[] { Provider.class.getName() }));
		assertNotNull("main window shown", frame);
		assertTrue(frame.getTitle().startsWith("Busnet TestFactory"));
		// postLoad hands the factory to the model, which gives the window its menu bar
		assertSame(Provider.factory, MainController.getInstance().getFactory());
		assertNotNull(frame.getJMenuBar());
		MainFrames.dispose(frame);
	}

	/** The element tree reloads on "factory": reporting the factory again reaches its listeners. */
	@Test
	public void factoryModelReportsTheSetFactoryAgain() {
		FactoryModel model = new FactoryModel();
		Factory factory = TestModels.emptyModel();
		model.setFactory(factory);
		List<Object> reported = new ArrayList<Object>();
		model.addPropertyChangeListener("factory", evt -> reported.add(evt.getNewValue()));
		model.fireDBChanged();
		assertEquals(1, reported.size());
		assertSame(factory, reported.get(0));
	}
}
