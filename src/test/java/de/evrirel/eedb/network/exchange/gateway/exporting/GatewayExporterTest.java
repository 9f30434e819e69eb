/*
 * Exports the Excel gateway matrix for ECU ACC_B8 with all TransformationModules of the sample
 * model and no bus name mappings. It then opens the written workbook with POI and checks the first
 * sheet, named after the ECU, and the second, the configuration table.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;

/**
 * The Excel gateway matrix of a sample ECU with the sample gateway modules: the routing sheet
 * and the configuration table that names the ECU.
 */
public class GatewayExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesRoutingSheetAndConfigurationTable() throws Exception {
		Factory lFactory = SampleModel.load();
		File lFile = tmp.newFile("gateway.xlsx");
		// The modules are copied into a new list, and the empty HashMap means no bus has a name
		// mapping.
		ExportRunResult lResult = SampleModel.export(new ExportFilterGateway(lFactory, lFactory.getConfiguration(),
				SampleModel.named(lFactory, ECU.class, "ACC_B8"), new ArrayList<>(lFactory.readAllObjects(TransformationModule.class)),
				new HashMap<>(), true, false, false), lFile);

		assertEquals(ExportRunResult.FILE_TYPE.GATEWAY, lResult.fileType);
		// WorkbookFactory detects the file format, and the try block closes the stream after the
		// checks.
		try (InputStream lIn = new FileInputStream(lFile)) {
			Workbook lBook = WorkbookFactory.create(lIn);
			assertEquals("ACC_B8", lBook.getSheetAt(0).getSheetName());
			// Cell B1 of the routing sheet holds the header for the receiving ECU.
			assertEquals("Rx-Steuergerät", lBook.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
			assertEquals("ACC_B8 Konfigurationstabelle", lBook.getSheetAt(1).getSheetName());
			// Cell B3 of the configuration table names the exported ECU.
			assertEquals("ACC_B8", lBook.getSheetAt(1).getRow(2).getCell(1).getStringCellValue());
		}
	}
}
