/*
 * Each test loads the sample model through SampleModel and puts message ACC_01, or a copy of it,
 * on a CAN bus with canBusWith. It then builds an ExportFilterDBC for that bus and the model's
 * configuration and runs it with SampleModel.export into a temporary file. The written DBC is read
 * back as lines and checked, or the run result and its functional log are checked. Objects the
 * tests add to the configuration are removed in finally blocks, and the bus gets its old NM
 * parameter relation back, so the shared sample model stays as loaded for the next test.
 */
package de.evrirel.eedb.network.exchange.dbc.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;

/**
 * The DBC export of a CAN bus as the export controller runs it (filter, its exporter, the written
 * file), on the sample model with message ACC_01 sent on the bus; the bus checks it runs go to its
 * log.
 */
public class DBCExportTest {

	/**
	 * TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards, so each
	 * test can create its own "bus.dbc" without clashing with another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs after every test, including a failed one, so whatever SampleModel.clearBus resets is
	 * reset before the next test.
	 */
	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	@Test
	public void writesNodesMessageAndMultiplexedSignals() throws Exception {
		Factory lFactory = SampleModel.load();
		CANBus lBus = SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		ExportFilterDBC lFilter = new ExportFilterDBC(lFactory, lFactory.getConfiguration(), lBus);
		File lFile = tmp.newFile("bus.dbc");
		ExportRunResult lResult = SampleModel.export(lFilter, lFile);

		assertEquals(ExportRunResult.RESULT.OK, lResult.getResult());
		// ISO-8859-1 maps every byte to one char, so reading cannot fail on bytes that are not
		// valid UTF-8, such as umlauts written by the export.
		List<String> lLines = Files.readAllLines(lFile.toPath(), StandardCharsets.ISO_8859_1);
		// both ECUs send ACC_01; without database ids their order is not fixed
		assertTrue(lLines.contains("BU_: ACC_B8 ACC_F4") || lLines.contains("BU_: ACC_F4 ACC_B8"));
		// 0x109, 8 bytes
		assertTrue(lLines.stream().anyMatch(l -> l.startsWith("BO_ 265 ACC_01: 8 ACC_")));
		// Exact DBC signal line: start bit 0, length 8, byte order flag 1, unsigned (+), factor 1
		// and offset 0, and range 0 to 255 (2^8 - 1), with an empty unit.
		assertTrue(lLines.contains(" SG_ ACC_01_CHK : 0|8@1+ (1,0) [0|255] \"\"  Vector__XXX"));
		// "M" marks the multiplexor signal whose value selects which multiplexed signals the frame
		// carries.
		assertTrue(lLines.stream().anyMatch(l -> l.startsWith(" SG_ ACC_zul_Regelabw_unten M  : 16|6@1+")));
		// "m123" marks a signal present only when the multiplexor holds 123. With 11 bits the raw
		// value runs from 0 to 2047, so the physical value runs from -7.22 up to 2047 * 0.005 -
		// 7.22 = 3.015.
		assertTrue(lLines.stream().anyMatch(l -> l.startsWith(" SG_ ACC_Sollbeschleunigung m123  : 24|11@1+ (0.005,-7.22)")));
		// The signal comment is keyed by the decimal message ID, 265 being 0x109.
		assertTrue(lLines.stream().anyMatch(l -> l.startsWith("CM_ SG_ 265 ACC_Sollbeschleunigung ")));
	}

	@Test
	public void checkResultsOfTheBusGoToTheLog() throws Exception {
		Factory lFactory = SampleModel.load();
		// same ID as ACC_01, no structure and so another length
		CANMessage lCopy = new CANMessage();
		lCopy.setName("ACC_01_Copy");
		lCopy.setProtocolId(Integer.valueOf(0x109));
		// The copy is registered and added to the configuration so the bus checks see it as part
		// of the model; the finally block takes it out of the configuration again.
		lFactory.registerNewObject(lCopy);
		lFactory.getConfiguration().addElement(lCopy);
		try {
			// The copy goes on the bus first. The bus returned by the next call, now also carrying
			// ACC_01 with the same ID, is the one exported.
			SampleModel.canBusWith(lFactory, lCopy);
			CANBus lBus = SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
			ExportRunResult lResult = SampleModel.export(new ExportFilterDBC(lFactory, lFactory.getConfiguration(), lBus),
					tmp.newFile("bus.dbc"));

			// The ID clash turns the result from OK into INFO, and the finding is written to the
			// functional log.
			assertEquals(ExportRunResult.RESULT.INFO, lResult.getResult());
			assertTrue(lResult.functionalLogFile.toString().contains(
					"ERROR - ACC_01: Gleiche CAN-ID mit anderer Länge: Die Botschaft ACC_01 mit ID 0x109"));
		} finally {
			// This runs even when an assertion fails, so the copy never stays in the shared
			// configuration.
			lFactory.getConfiguration().removeElements(Collections.singleton(lCopy));
		}
	}

	@Test
	public void osekDefaultsNameTheCanOnAndCanOffCallbacks() throws Exception {
		Factory lFactory = SampleModel.load();
		CANBus lBus = SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		// The current NM parameter, possibly null or only inherited, is kept so the finally block
		// can restore it.
		InheritedValue<CANNMParameter> lOld = lBus.getNMParameterPrim(lFactory.getConfiguration());
		// as the NM parameter panel's defaults for OSEK
		CANNMParameter lParameter = new CANNMParameter("OSEK_NM");
		lParameter.setDefaults(CANNMParameter.NmType.VAG_OSEK);
		lFactory.registerNewObject(lParameter);
		lFactory.getConfiguration().addElement(lParameter);
		// Sets the parameter on the bus for this configuration explicitly, in place of any
		// inherited one.
		lBus.setNMParameterPrim(lFactory.getConfiguration(), new InheritableToOneRelation<CANNMParameter>(lParameter));
		try {
			File lFile = tmp.newFile("bus.dbc");
			SampleModel.export(new ExportFilterDBC(lFactory, lFactory.getConfiguration(), lBus), lFile);

			List<String> lLines = Files.readAllLines(lFile.toPath(), StandardCharsets.ISO_8859_1);
			// The VAG_OSEK defaults of the parameter must show up as DBC attribute values naming
			// the apCanOn() and apCanOff() callbacks.
			assertTrue(lLines.contains("BA_  \"GenNWMApCanOn\" \"apCanOn()\";"));
			assertTrue(lLines.contains("BA_  \"GenNWMApCanOff\" \"apCanOff()\";"));
		} finally {
			// If there was no value or it was inherited, an empty relation is set so the bus
			// inherits again; otherwise the previous explicit parameter is set back.
			lBus.setNMParameterPrim(lFactory.getConfiguration(), lOld == null || lOld.isInherited()
					? new InheritableToOneRelation<CANNMParameter>() : new InheritableToOneRelation<CANNMParameter>(lOld.getValue()));
			lFactory.getConfiguration().removeElements(Collections.singleton(lParameter));
		}
	}
}
