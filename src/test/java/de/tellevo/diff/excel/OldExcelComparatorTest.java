/*
 * Writes row arrays into temporary .xls workbooks with one sheet named Matrix each. It then hands
 * two such files, together with one SheetInfo, to OldExcelComparator and returns the error text of
 * the result. The first test compares rows matched by ID while Kommentar is ignored, so only the
 * changed Name is reported. The second test compares a workbook with a numeric cell and no key
 * columns to itself and expects no error.
 */
package de.tellevo.diff.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.evrirel.eedb.network.exchange.diff.SheetInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OldExcelComparatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void matchesRowsByKeyColumnsAndSkipsIgnoredColumns() throws Exception {
		SheetInfo info = new SheetInfo(null, null, new String[] { "ID" });
		// Kommentar differs in both rows (x against y) and is not reported. Row A differs in Name
		// (a against z) and appears as row 2 in the message, with the header counted as row 1.
		info.ignoreColumns = new String[] { "Kommentar" };
		String errors = compare(info, new Object[][] { { "ID", "Name", "Kommentar" }, { "A", "a", "x" }, { "B", "b", "x" } },
				new Object[][] { { "ID", "Name", "Kommentar" }, { "A", "z", "y" }, { "B", "b", "y" } });
		assertEquals("Difference: Sheet 0: row 2 is not equal to : row 2:\n(a) does not match (z).", errors);
	}

	@Test
	public void readsNumericCellsWithoutKeyColumns() throws Exception {
		SheetInfo info = new SheetInfo(null, null, new String[] {});
		Object[][] rows = { { "Name", "Laenge" }, { "a", 8.0 } };
		assertNull(compare(info, rows, rows));
	}

	private String compare(SheetInfo info, Object[][] rows1, Object[][] rows2) throws Exception {
		OldExcelComparator comparator = new OldExcelComparator();
		comparator.setUp(write(rows1), write(rows2), Collections.singletonList(info));
		comparator.compareSheets();
		return comparator.getResult().error;
	}

	private File write(Object[][] rows) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Matrix");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// Double values become numeric cells; every other value is cast to String, so any
				// other type throws ClassCastException.
				if (rows[r][c] instanceof Double) {
					row.createCell(c).setCellValue((Double) rows[r][c]);
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
		// The file lives in the rule's folder, which is deleted after the test.
		File file = File.createTempFile("sheet", ".xls", tmp.getRoot());
		try (FileOutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}
}
