package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.lin.panels.LINBusParameterUIDetails;

/**
 * In the running editor, what is typed into the number fields of a LIN bus parameter reaches the
 * parameter.
 */
public class LINBusParameterEntryTest {

	private static MainFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		frame = MainFrames.start(() -> TestApp.main(new String[0]));
	}

	@AfterClass
	public static void dispose() throws Exception {
		if (frame != null) {
			MainFrames.dispose(frame);
		}
	}

	@Test
	public void typedSpeedAndTimeBaseReachTheParameter() throws Exception {
		final LINBusParameter parameter = new LINBusParameter("LP_1");
		EventQueue.invokeAndWait(() -> {
			LINBusParameterUIDetails panel = new LINBusParameterUIDetails();
			panel.setModel(parameter);
			// a key stroke in a field replaces its selection
			field(panel, "speedField").replaceSelection("20");
			field(panel, "timeBaseField").replaceSelection("5");
		});
		assertEquals(new BigDecimal("20"), parameter.getSpeed());
		assertEquals(new BigDecimal("5"), parameter.getTimeBase());
	}

	private static JTextField field(LINBusParameterUIDetails panel, String name) {
		for (Component c : panel.getComponents()) {
			if (name.equals(c.getName())) {
				return (JTextField) c;
			}
		}
		throw new AssertionError(name);
	}
}
