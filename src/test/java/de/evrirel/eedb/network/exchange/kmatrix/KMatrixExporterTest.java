package de.evrirel.eedb.network.exchange.kmatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.CoverMapping;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The Excel communication matrix of a CAN bus, with message ACC_01 sent on it, and the export
 * dialog's additional sheets: one row per signal with the message data, the multiplex group and
 * the physical unit, behind a cover sheet with the cover file's author and brand image.
 */
public class KMatrixExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	private static int column(Row pHeader, String pName) {
		for (int i = 0; i < pHeader.getLastCellNum(); i++) {
			if (pHeader.getCell(i) != null && pName.equals(pHeader.getCell(i).getStringCellValue())) {
				return i;
			}
		}
		throw new AssertionError("no column " + pName);
	}

	@Test
	public void writesOneRowPerSignalWithMessageData() throws Exception {
		Factory lFactory = SampleModel.load();
		CANBus lBus = SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		File lFile = tmp.newFile("matrix.xlsx");
		ExportFilterKMatrix lFilter = new ExportFilterKMatrix(lFactory, lFactory.getConfiguration(), lBus,
				new ExcelExportOptions(ExcelExportOptions.ExcelType.CONFIG, true, true, true, true, true));
		lFilter.filePath = lFile.getPath();
		lFilter.coverProperties = new Properties();
		lFilter.coverProperties.setProperty(CoverMapping.KEY_IMAGE, "audi.png");
		lFilter.coverProperties.setProperty(CoverMapping.KEY_AUTHORNAME, "Erika Muster");
		ExportRunResult lResult = SampleModel.export(lFilter, lFile);

		assertEquals(ExportRunResult.FILE_TYPE.EXCEL, lResult.fileType);
		try (InputStream lIn = new FileInputStream(lFile)) {
			Workbook lBook = WorkbookFactory.create(lIn);
			XSSFSheet lCover = (XSSFSheet) lBook.getSheet("Deckblatt");
			assertEquals("Erika Muster", lCover.getRow(15).getCell(4).getStringCellValue());
			assertEquals(1, lCover.getDrawingPatriarch().getShapes().size());
			Sheet lSheet = lBook.getSheetAt(3);
			assertTrue(lSheet.getSheetName().startsWith("Extended_CAN_Q5"));
			Row lHeader = lSheet.getRow(1);
			int lSignalCol = column(lHeader, "Signal");
			DataFormatter lFormat = new DataFormatter();
			Row lFound = null;
			for (Row lRow : lSheet) {
				if ("ACC_Sollbeschleunigung".equals(lFormat.formatCellValue(lRow.getCell(lSignalCol)))) {
					lFound = lRow;
				}
			}
			assertEquals("ACC_01", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Botschaft"))));
			assertEquals("0x109", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Kennung Hex"))));
			assertEquals("123", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Mux Gruppe"))));
			assertEquals("11", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Signal Länge"))));
			assertEquals("m/s³", lFormat.formatCellValue(lFound.getCell(column(lSheet.getRow(2), "Physikalisch Wert Einheit"))));
		}
	}
}
