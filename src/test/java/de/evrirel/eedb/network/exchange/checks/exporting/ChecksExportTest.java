/*
 * Exports check results to an Excel file through SampleModel.export, with an ExportFilterChecks
 * running one chosen check, then reads every cell of every sheet back as formatted text with
 * Apache POI. One test puts an ECU on no bus and checks the header and its row; the other adds two
 * CAN messages with different identifier lengths and checks which one the range check lists.
 */
package de.evrirel.eedb.network.exchange.checks.exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.checks.CANChecks;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterChecks;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The Excel export of check results, as the export controller runs it for chosen checks, in a
 * model with an ECU on no bus: the ECU is listed with the check's message.
 */
public class ChecksExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneRowPerResult() throws Exception {
		Factory lFactory = SampleModel.empty();
		// Added to the root configuration with no connections, the case ECU_WITHOUT_CONNECTIONS
		// reports.
		lFactory.getConfiguration().addElement(lFactory.registerNewObject(new ECU("Lonely_ECU")));
		File lFile = tmp.newFile("checks.xlsx");
		// The filter runs only this check instance, created by the registry for this factory.
		ExportRunResult lResult = SampleModel.export(new ExportFilterChecks(lFactory, Collections.singletonList(
				CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_WITHOUT_CONNECTIONS.class, lFactory))), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.XLS, lResult.fileType);
		List<String> lCells = new ArrayList<String>();
		try (InputStream lIn = new FileInputStream(lFile)) {
			DataFormatter lFormat = new DataFormatter();
			// Flattens all cells row by row in sheet order; DataFormatter gives each as displayed
			// text, so every value compares as a string.
			for (Sheet lSheet : WorkbookFactory.create(lIn)) {
				for (Row lRow : lSheet) {
					for (Cell lCell : lRow) {
						lCells.add(lFormat.formatCellValue(lCell));
					}
				}
			}
		}
		// header, then status, type, name, ..., check id, ..., message
		assertEquals("Status", lCells.get(0));
		// With the header filling cells 0 to 7, the result row starts at 8 with its status, its
		// type at 9 and the element name at 10.
		assertEquals("WARNING", lCells.get(8));
		assertEquals("Lonely_ECU", lCells.get(10));
		// Searched over all cells, so the message's column does not matter; the list text is the
		// failure message.
		assertTrue(lCells.toString(), lCells.contains("Das Steuergerät Lonely_ECU hat keine Verbindungen."));
	}

	@Test
	public void listsOnlyMessagesWhoseIdentifierExceedsItsLength() throws Exception {
		Factory lFactory = SampleModel.empty();
		CANMessage lWide = lFactory.registerNewObject(new CANMessage("Wide_PDU"));
		lWide.setProtocolIdLength(CANMessage.ProtocolIdLength.PDU32BIT);
		// 0x90000000 needs 32 bits, within the 32-bit PDU length, so Wide_PDU is expected not to
		// be listed.
		lWide.setProtocolIdAsLong(0x90000000L);
		CANMessage lShort = lFactory.registerNewObject(new CANMessage("Short_Msg"));
		lShort.setProtocolIdLength(CANMessage.ProtocolIdLength.STANDARD);
		// 0x900 is 2304 and needs 12 bits, more than the 11 of a standard CAN identifier (at most
		// 0x7FF, 2047), so Short_Msg is expected in the result.
		lShort.setProtocolIdAsLong(0x900L);
		lFactory.getConfiguration().addElement(lWide);
		lFactory.getConfiguration().addElement(lShort);
		File lFile = tmp.newFile("ids.xlsx");
		SampleModel.export(new ExportFilterChecks(lFactory, Collections.singletonList(
				CheckRegistry.getInstance().createCheckInstance(CANChecks.MESSAGE_ID_OUT_OF_RANGE.class, lFactory))), lFile);

		List<String> lCells = cells(lFile);
		// Only presence among all cells is checked, not the row layout.
		assertTrue(lCells.toString(), lCells.contains("Short_Msg"));
		assertFalse(lCells.toString(), lCells.contains("Wide_PDU"));
	}

	/**
	 * Every cell of every sheet, in order, as formatted text, the same flattening as in the first
	 * test.
	 */
	private static List<String> cells(File pFile) throws Exception {
		List<String> lCells = new ArrayList<String>();
		try (InputStream lIn = new FileInputStream(pFile)) {
			DataFormatter lFormat = new DataFormatter();
			for (Sheet lSheet : WorkbookFactory.create(lIn)) {
				for (Row lRow : lSheet) {
					for (Cell lCell : lRow) {
						lCells.add(lFormat.formatCellValue(lCell));
					}
				}
			}
		}
		return lCells;
	}
}
