/*
 * Runs two Excel communication-matrix exports with ExportFilterKMatrix. The first works on the
 * sample model with ACC_01 on a CAN bus and cover properties set. It checks the author cell and
 * picture on the cover sheet and finds the signal's row on the bus sheet through the header names.
 * The second builds a small bus model in a database under the temporary folder with the editor's
 * element helpers, commits it, clears the cache and exports it, then checks the content sheet and
 * the signal row. The database factory is closed in a finally block.
 */
package de.evrirel.eedb.network.exchange.kmatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collections;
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

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageExample;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.exchange.CoverMapping;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableCollection;

/**
 * The Excel communication matrix of a CAN bus, with message ACC_01 sent on it, and the export
 * dialog's additional sheets: one row per signal with the message data, the multiplex group and
 * the physical unit, behind a cover sheet with the cover file's author and brand image; on the
 * database, whose messages have ids, the content sheet lists them.
 */
public class KMatrixExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearBus() throws Exception {
		SampleModel.clearBus();
	}

	/**
	 * Returns the index of the first cell whose text equals the header name; getLastCellNum is one
	 * past the last cell, null cells are skipped, and a missing header fails the test.
	 */
	private static int column(Row pHeader, String pName) {
		for (int i = 0; i < pHeader.getLastCellNum(); i++) {
			if (pHeader.getCell(i) != null && pName.equals(pHeader.getCell(i).getStringCellValue())) {
				return i;
			}
		}
		throw new AssertionError("no column " + pName);
	}

	/** A new element in the current configuration, as the editor's "new element" makes it. */
	private static <T> T create(Factory pFactory, String pName, Class<T> pClass) {
		// The created element is cast to the requested class and added to the current
		// configuration.
		T lElement = pClass.cast(ElementHelper.createElement(pFactory, pName, pClass));
		ConfigurationHelper.addElementToCurrentConfiguration(pFactory, (Element) lElement);
		return lElement;
	}

	@Test
	public void writesOneRowPerSignalWithMessageData() throws Exception {
		Factory lFactory = SampleModel.load();
		CANBus lBus = SampleModel.canBusWith(lFactory, CANMessageExample.getCANMessage_ACC_01());
		File lFile = tmp.newFile("matrix.xlsx");
		ExportFilterKMatrix lFilter = new ExportFilterKMatrix(lFactory, lFactory.getConfiguration(), lBus,
				new ExcelExportOptions(ExcelExportOptions.ExcelType.CONFIG, true, true, true, true, true));
		lFilter.filePath = lFile.getPath();
		// The cover sheet takes its image and author name from these properties.
		lFilter.coverProperties = new Properties();
		lFilter.coverProperties.setProperty(CoverMapping.KEY_IMAGE, "audi.png");
		lFilter.coverProperties.setProperty(CoverMapping.KEY_AUTHORNAME, "Erika Muster");
		ExportRunResult lResult = SampleModel.export(lFilter, lFile);

		assertEquals(ExportRunResult.FILE_TYPE.EXCEL, lResult.fileType);
		try (InputStream lIn = new FileInputStream(lFile)) {
			Workbook lBook = WorkbookFactory.create(lIn);
			XSSFSheet lCover = (XSSFSheet) lBook.getSheet("Deckblatt");
			// The author name sits in cell E16 of the cover sheet.
			assertEquals("Erika Muster", lCover.getRow(15).getCell(4).getStringCellValue());
			// The drawing holds exactly one shape, the cover image.
			assertEquals(1, lCover.getDrawingPatriarch().getShapes().size());
			// The bus sheet is the fourth sheet, and its name starts with the bus name.
			Sheet lSheet = lBook.getSheetAt(3);
			assertTrue(lSheet.getSheetName().startsWith("Extended_CAN_Q5"));
			Row lHeader = lSheet.getRow(1);
			// Most headers are in row 1, while some, such as "Phys. Einheit", are in row 2.
			int lSignalCol = column(lHeader, "Signal");
			DataFormatter lFormat = new DataFormatter();
			Row lFound = null;
			// The loop keeps the last matching row; if none matches, lFound stays null and the
			// next line fails.
			for (Row lRow : lSheet) {
				if ("ACC_Sollbeschleunigung".equals(lFormat.formatCellValue(lRow.getCell(lSignalCol)))) {
					lFound = lRow;
				}
			}
			assertEquals("ACC_01", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Botschaft"))));
			assertEquals("0x109", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Kennung hex"))));
			// Mux group 123 is the same group that marks the signal m123 in the DBC export.
			assertEquals("123", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Mux-Gruppe"))));
			assertEquals("11", lFormat.formatCellValue(lFound.getCell(column(lHeader, "Signallänge"))));
			assertEquals("m/s³", lFormat.formatCellValue(lFound.getCell(column(lSheet.getRow(2), "Phys. Einheit"))));
		}
	}

	/**
	 * The limit is 300000 ms, five minutes, for setting up and filling the database.
	 */
	@Test(timeout = 300000)
	public void exportsBusOfDatabaseWithContentSheet() throws Exception {
		DBFactoryClient lFactory = SampleModel.database(tmp.newFolder("database"));
		try {
			CANBus lBus = create(lFactory, "Antrieb", CANBus.class);
			CANMessage lMessage = create(lFactory, "Motor_01", CANMessage.class);
			lMessage.setProtocolId(0x100);
			lMessage.setMessageType(CANMsgType.TYPE_APPLICATION);
			lMessage.setMessageStructure(create(lFactory, "Motor_01_Struct", MessageStructure.class));
			Signal lSignal = create(lFactory, "Motor_Drehzahl", Signal.class);
			lSignal.setLength(16);
			// The first argument is the factor 0.25, which the export shows in the "Phys. Faktor"
			// column.
			lSignal.addPhysicalRange(new BigDecimal("0.25"), 65534, 0, BigDecimal.ZERO, null);
			// addSignal returns the signal's position in the structure, which the module sends
			// below.
			SignalPosition lPosition = lMessage.getMessageStructure().addSignal(lSignal);
			lFactory.registerNewObject(lBus.addMessage(lMessage));
			// sent by the module of an ECU on the bus
			ProcessingModule lModule = create(lFactory, "Motor_Modul", ProcessingModule.class);
			// The module sends the signal position through its own port.
			lModule.addSignalTransfer(lPosition, "SEND", lModule.getPort());
			// The ECU gets the module, and for the configuration the module's port is connected to
			// the bus.
			create(lFactory, "Motor", ECU.class).addModule(lModule).setConnections(lFactory.registerObject(lFactory.getConfiguration()),
					lModule.getPort(), new InheritableCollection<NewConnection>(Collections.singleton(new NewConnection(lBus))));
			// The commit must succeed, and clearing the cache makes the bus looked up by name
			// below come from the database rather than from objects held in memory.
			assertTrue(lFactory.commitAndResume());
			lFactory.clearCache(true);

			File lFile = tmp.newFile("matrix.xlsx");
			ExportFilterKMatrix lFilter = new ExportFilterKMatrix(lFactory, lFactory.getConfiguration(),
					SampleModel.named(lFactory, CANBus.class, "Antrieb"),
					new ExcelExportOptions(ExcelExportOptions.ExcelType.CONFIG, false, false, true, false, false));
			lFilter.filePath = lFile.getPath();
			SampleModel.export(lFilter, lFile);

			try (InputStream lIn = new FileInputStream(lFile)) {
				Workbook lBook = WorkbookFactory.create(lIn);
				DataFormatter lFormat = new DataFormatter();
				// The content sheet lists the message in cell A2.
				assertEquals("Motor_01", lFormat.formatCellValue(lBook.getSheet("Inhalt").getRow(1).getCell(0)));
				Sheet lSheet = lBook.getSheetAt(1);
				// Rows 1 and 2 hold headers, and row 4 holds the only signal.
				Row lRow = lSheet.getRow(4);
				assertEquals("Motor_Drehzahl", lFormat.formatCellValue(lRow.getCell(column(lSheet.getRow(1), "Signal"))));
				assertEquals("0.25", lFormat.formatCellValue(lRow.getCell(column(lSheet.getRow(2), "Phys. Faktor"))));
			}
		} finally {
			// Runs even when the test fails, so the database factory is always closed.
			SampleModel.close(lFactory);
		}
	}
}
