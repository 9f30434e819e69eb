package de.evrirel.eedb.network.exchange.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;

/**
 * The test editor's sample saved to a busnet database file and opened again, as Datenbank >
 * Speichern unter... and Öffnen... do: the signals' data comes back, seen through the DBC and the
 * communication export.
 */
public class SignalDataFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs after every test, also after one that fails.
	 */
	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	/**
	 * The signal lines and attributes of the DBC of the sample CAN bus with ACC_01 on it, then the
	 * rows of the communication export of all signals, each sorted, as the exports write sets in no
	 * fixed order.
	 */
	private List<String> exports(Factory pFactory) throws Exception {
		// A CAN bus from the sample that carries only ACC_01, so the DBC holds just that message's
		// signals.
		CANBus lBus = SampleModel.canBusWith(pFactory, SampleModel.named(pFactory, CANMessage.class, "ACC_01"));
		// A new empty file on each call, as exports runs once on the written factory and once on
		// the read one.
		File lDbc = tmp.newFile();
		SampleModel.export(new ExportFilterDBC(pFactory, pFactory.getConfiguration(), lBus), lDbc);
		List<String> lLines = new ArrayList<String>();
		// ISO-8859-1 maps every byte to a character, so this read cannot fail whatever the
		// export's encoding.
		for (String lLine : Files.readAllLines(lDbc.toPath(), StandardCharsets.ISO_8859_1)) {
			// Only signal definitions and attribute values are compared. The other DBC sections
			// are left out.
			if (lLine.startsWith(" SG_") || lLine.startsWith("BA_ ")) {
				lLines.add(lLine);
			}
		}
		File lComm = tmp.newFile();
		SampleModel.export(new ExportFilterCommunication(pFactory, Collections.singleton(pFactory.getConfiguration()),
				pFactory.readAllObjects(Signal.class), false), lComm);
		List<String> lRows = new ArrayList<String>();
		DataFormatter lFormat = new DataFormatter();
		try (InputStream lIn = new FileInputStream(lComm)) {
			for (Row lRow : WorkbookFactory.create(lIn).getSheetAt(0)) {
				// The "row:" prefix keeps rows apart from DBC lines after the merge, and lets the
				// test count them.
				StringBuilder lText = new StringBuilder("row:");
				for (Cell lCell : lRow) {
					// DataFormatter gives the text as the cell displays it, so numbers are
					// compared in their shown form.
					lText.append(' ').append(lFormat.formatCellValue(lCell));
				}
				lRows.add(lText.toString());
			}
		}
		Collections.sort(lLines);
		Collections.sort(lRows);
		// The two lists are sorted separately and then appended, so the DBC lines always come
		// before the rows.
		lLines.addAll(lRows);
		return lLines;
	}

	@Test
	public void openedFileExportsTheSameSignalData() throws Exception {
		MemDBFactory lFactory = (MemDBFactory) SampleModel.load();
		Signal lSignal = SampleModel.named(lFactory, Signal.class, "ACC_Sollbeschleunigung");
		// 2047 is the largest raw value of the 11-bit signal, 2^11 - 1. Physically that is 2047 ×
		// 0.005 - 7.22 = 3.015.
		lSignal.setErrorValue(BigInteger.valueOf(2047));
		// Appears as @0 in the SG_ line.
		lSignal.setWordType(Signal.MOTOROLA);
		List<String> lBefore = exports(lFactory);
		// Start bit 24, 11 bits, @0 Motorola order, + unsigned, factor 0.005, offset -7.22. m123
		// is the DBC mark of a multiplexed signal.
		assertTrue(lBefore.stream().anyMatch(l -> l.startsWith(" SG_ ACC_Sollbeschleunigung m123  : 24|11@0+ (0.005,-7.22)")));
		// In a signal attribute, the DBC puts the message identifier, 265, before the signal name.
		assertTrue(lBefore.contains("BA_ \"Fehlerwert\" SG_ 265 ACC_Sollbeschleunigung 2047;"));
		// More than two communication rows, so the comparison after reading is not vacuous.
		assertTrue(lBefore.stream().filter(l -> l.startsWith("row:")).count() > 2);
		File lFile = tmp.newFile("net.bnetdb");
		new XMLSerializer().writeZipped(lFactory, lFile);

		// A separate factory, so the second exports see only what was read from the file.
		MemDBFactory lRead = new MemDBFactory(null);
		// readZipped returns the errors of the read. None are expected.
		assertTrue(new XMLSerializer().readZipped(lRead, lFile).isEmpty());
		Signal lReadSignal = SampleModel.named(lRead, Signal.class, "ACC_Sollbeschleunigung");
		// After reading, the signal still sits in ACC_01_Struct.
		assertEquals("ACC_01_Struct", lReadSignal.getSignalPositions().iterator().next().getMessageStructure().getName());
		// the same positions, factors, offsets, units, init and error values, and communication rows
		assertEquals(lBefore, exports(lRead));
	}
}
