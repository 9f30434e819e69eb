/*
 * Checks that numbers entered in the running editor's Swing panels end up in the business objects
 * behind them. The class boots the test app once through MainFrames.start and closes its main
 * window at the end; on a headless display every test is skipped. Each UI test builds a details
 * panel on the event dispatch thread, binds it to a fresh parameter, simulates typing, and asserts
 * on the model only after that work has finished. Two more tests drive the hex number fields
 * directly.
 */
package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.lin.panels.LINBusParameterUIDetails;
import de.evrirel.eedb.network.ui.lin.panels.LINSlaveParameterUIDetails;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.swing.text.JIntegerHexField;

/**
 * In the running editor, what is typed into the number fields of a LIN bus parameter reaches the
 * parameter.
 */
public class LINBusParameterEntryTest {

	/**
	 * Set only by start; it stays null when the class is skipped or no visible main window was
	 * found, which dispose checks.
	 */
	private static MainFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		// An assumption failing in @BeforeClass skips every test of the class instead of failing
		// it.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Runs TestApp's main, waits for its boot threads and returns the visible MainFrame, or
		// null if none.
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
		// Swing components must be built and edited on the event dispatch thread; invokeAndWait
		// also blocks until the edits are done, so the asserts below see their effect.
		EventQueue.invokeAndWait(() -> {
			LINBusParameterUIDetails panel = new LINBusParameterUIDetails();
			panel.setModel(parameter);
			// a key stroke in a field replaces its selection
			field(panel, "speedField").replaceSelection("20");
			field(panel, "timeBaseField").replaceSelection("5");
		});
		// BigDecimal.equals compares scale too, so the typed "20" must arrive as 20 and not as
		// 20.0.
		assertEquals(new BigDecimal("20"), parameter.getSpeed());
		assertEquals(new BigDecimal("5"), parameter.getTimeBase());
	}

	/** A LIN slave parameter's configurable frames shown in decimal: an ID typed in decimal is kept as typed. */
	@Test
	public void frameIdTypedInDecimalReachesTheSlaveParameter() throws Exception {
		final LINSlaveParameter parameter = new LINSlaveParameter("LSP_1");
		// The only configurable frame, so it is row 0 of the table edited below.
		final ConfigurableFrameItem item = parameter.addConfigurableFrame(new LINFrame("LF_1"));
		EventQueue.invokeAndWait(() -> {
			LINSlaveParameterUIDetails panel = new LINSlaveParameterUIDetails();
			panel.setModel(parameter);
			// Without decimal mode the same text "10" read as hex would mean 16, not the 10
			// asserted.
			find(panel, JRadioButton.class, "Dezimal").doClick();
			// With null text the first JTable found depth-first matches.
			JTable table = find(panel, JTable.class, null);
			// Row 0, column 1 is the ID cell; editCellAt installs the editor whose component is
			// filled next.
			table.editCellAt(0, 1);
			((JTextField) table.getEditorComponent()).setText("10");
			// stopCellEditing commits the editor's value; the test expects it to reach the item,
			// not just stay in the editor.
			table.getCellEditor().stopCellEditing();
		});
		assertEquals(Integer.valueOf(10), item.getIdentifier());
	}

	/**
	 * Depth-first search in child order, returning the first match or null. With text given, the
	 * match must be an AbstractButton whose label equals it, so callers pass text only for button
	 * types.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			// Recurses into containers; a plain component yields null and the loop goes on.
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The inherited cell editor opens its hex field in decimal mode once the user chose dec. */
	@Test
	public void hexFieldOpenedInDecimalModeKeepsTheNumberGiven() throws Exception {
		// Expects the number given to come back unchanged: 255 in, 255 out, even in decimal mode.
		final JBigIntegerHexField field = new JBigIntegerHexField(true, false);
		EventQueue.invokeAndWait(() -> field.setNumber(BigInteger.valueOf(255)));
		assertEquals(BigInteger.valueOf(255), field.getNumber());
	}

	/** A cell left on the inherit mark "-" hands its editor the number of the next cell. */
	@Test
	public void hexFieldLeftOnInheritKeepsTheNextNumberGiven() throws Exception {
		final JIntegerHexField field = new JIntegerHexField(true, true);
		EventQueue.invokeAndWait(() -> {
			// The inherit mark is in the text first, as in a cell left on "-"; setNumber must
			// replace it.
			field.getIntegerTextField().setText("-");
			field.setNumber(255);
		});
		assertEquals(Integer.valueOf(255), field.getNumber());
	}

	/**
	 * Searches only the panel's direct children by component name; a missing name fails the test
	 * with that name as message.
	 */
	private static JTextField field(LINBusParameterUIDetails panel, String name) {
		for (Component c : panel.getComponents()) {
			if (name.equals(c.getName())) {
				return (JTextField) c;
			}
		}
		throw new AssertionError(name);
	}
}
