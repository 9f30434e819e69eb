/*
 * Writes a small .xlsx mapping table with Apache POI and imports it. The test checks that only the
 * one fully valid row becomes an entry, that two bad rows are reported with their Excel row
 * numbers, and that the "_Hilfe" sheet is logged as ignored.
 */
package de.evrirel.eedb.network.exchange.review.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;

/**
 * The import of a review mapping table from Excel, as the mapping table panel runs it.
 */
public class ReviewImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the given strings as text cells into columns 0, 1, 2 and so on of row pNr, counted
	 * from 0.
	 */
	private static void row(Sheet pSheet, int pNr, String... pCells) {
		Row lRow = pSheet.createRow(pNr);
		for (int i = 0; i < pCells.length; i++) {
			lRow.createCell(i).setCellValue(pCells[i]);
		}
	}

	@Test
	public void importsValidMappingRowsAndReportsTheOthers() throws Exception {
		File lFile = tmp.newFile("mapping.xlsx");
		// The resources close in reverse order after write, so the file is complete before
		// importMapping reads it.
		try (XSSFWorkbook lBook = new XSSFWorkbook(); OutputStream lOut = new FileOutputStream(lFile)) {
			Sheet lSheet = lBook.createSheet("Netz");
			row(lSheet, 0, "Nr", "ID", "Fragenkatalog", "Antwort", "Busnet-Mapping");
			// The mapping cell holds the mapping, a line break, then the rule; the entry checked
			// below gets the two parts split into mapping and rule.
			row(lSheet, 1, "1", "ID_7", "Bus?", "ja", "Modul\\Review\\Kapitel\\Punkt\\Attribut > Wert 2\nD3?ja:nein");
			// A row with "kein Mapping" yields neither an entry nor an error: only the rows at
			// index 3 and 4 are reported.
			row(lSheet, 2, "2", "ID_8", "Frage", "nein", "kein Mapping");
			row(lSheet, 3, "3", "X_9", "Frage", "ja", "Modul\\Review\\Kapitel\\Punkt\\Attribut > Wert 1");
			row(lSheet, 4, "4", "ID_10", "Frage", "ja", "Modul\\Review\\Punkt\\Attribut > Wert 1");
			row(lBook.createSheet("_Hilfe"), 0, "frei");
			lBook.write(lOut);
		}

		ReviewExcel lExcel = ReviewImporter.importMapping(lFile);

		List<ReviewExcelRow> lRows = lExcel.getEntries();
		assertEquals(1, lRows.size());
		ReviewMappingTableEntry lEntry = lRows.get(0).createMappingEntry();
		assertEquals("ID_7", lEntry.getIdentifier());
		assertEquals("Modul\\Review\\Kapitel\\Punkt\\Attribut > Wert 2", lEntry.getMapping());
		assertEquals(2, lEntry.getPosition());
		assertEquals("D3?ja:nein", lEntry.getRule());
		assertEquals(3, lEntry.getRelatedIdentRow());
		assertEquals("ja", lRows.get(0).answer);

		assertEquals(lExcel.errors.toString(), 2, lExcel.errors.size());
		// Error rows are counted from 1 as in Excel, so the invalid ID at row index 3 is reported
		// as Zeile 4.
		assertTrue(lExcel.errors.get(0).startsWith("Zeile 4 / Sheet 'Netz': ID ungültig"));
		// Row index 4 has three backslashes in its mapping, where the valid row has four.
		assertTrue(lExcel.errors.get(1).startsWith("Zeile 5 / Sheet 'Netz': Mapping ungültig (genau 4"));
		assertTrue(lExcel.log.contains("Excel-Blatt '_Hilfe' wurde für Import ignoriert"));
	}
}
