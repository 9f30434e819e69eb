/*
 * Fills the table with the message structures of the sample's messages and checks, for the
 * module's connected bus, whether it triggers the chosen message.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import static org.junit.Assert.assertEquals;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.junit.After;
import org.junit.Test;

/**
 * The bus table of the signal-position dialog (SubInfoSelectorPanel) on the test editor's sample,
 * whose elements have no database id.
 */
public class AvailableTriggeringTableModelTest {

	/**
	 * Runs after every test, even a failed one, so the bus state that SampleModel sets up does not
	 * carry into other tests.
	 */
	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	@Test
	public void marksTheBusThatTriggersTheChosenMessage() {
		Factory fct = SampleModel.load();
		Configuration cfg = fct.getConfiguration();
		CANMessage msg = SampleModel.named(fct, CANMessage.class, "ACC_01");
		SampleModel.canBusWith(fct, msg);
		ProcessingModule module = SampleModel.named(fct, ProcessingModule.class, "VModul_ACC");

		// The table takes the configuration and the busses connected to the module in it; setData
		// then gives it the messages to check.
		AvailableTriggeringTableModel model = new AvailableTriggeringTableModel(cfg, module.getConnectedBusses(cfg));
		model.setData(msg.getMessageStructure().getMessages());
		assertEquals(1, model.getRowCount());
		// Column 0 holds the bus name and column 1 the trigger state; one connected bus gives one
		// row.
		assertEquals("Extended_CAN_Q5", model.getValueAt(0, 0));
		assertEquals("WITH_TRIGG", model.getValueAt(0, 1));
		// a message that the bus does not carry
		model.setData(SampleModel.named(fct, CANMessage.class, "ACC_02").getMessageStructure().getMessages());
		assertEquals("WITHOUT_TRIGG", model.getValueAt(0, 1));
	}
}
