/*
 * Writes Excel lists of identifier sequences with POI and checks them against a MemDBFactory
 * holding constant K_0001, which a structure of length 10 uses dynamically. checkKennfolgen
 * returns the problems it finds and sets the static flag ALLOW_IMPORT, and only after a clean
 * check does importKennfolgen write the excluded lengths into the constants. Results are observed
 * through the global identifier-sequence export, which also serves to test the diff against a
 * reference file.
 */
package de.evrirel.eedb.network.exchange.kennfolgen.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.diff.ExportDiffKennungsfolgen;
import de.evrirel.eedb.network.exchange.diff.ExportDiffResult;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKennungsfolgen;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * The import of the identifier sequences (Kennungsfolgen) from their Excel list, check first and
 * import after, as the main controller runs them.
 */
public class KennfolgenImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A listener that ignores the progress messages of the check and the import.
	 */
	private static final KennfolgenListener QUIET = new KennfolgenListener() {
		@Override
		public void notify(String pCurrentState) {
			// nothing to show
		}
	};

	/** Each row: id, sequence, then the usage columns marked "X" (the excluded lengths). */
	private File excel(Object[]... pRows) throws Exception {
		// The file name is fixed, so this helper can be used only once per test.
		File lFile = tmp.newFile("kennfolgen.xlsx");
		try (XSSFWorkbook lBook = new XSSFWorkbook(); OutputStream lOut = new FileOutputStream(lFile)) {
			Sheet lSheet = lBook.createSheet("S-PDU Kennungsfolgen");
			// Rows 0 to 2 hold filler headers, so the data rows start at index 3.
			for (int i = 0; i < 3; i++) {
				lSheet.createRow(i).createCell(0).setCellValue("Kopf");
			}
			int lRowNr = 3;
			for (Object[] lData : pRows) {
				Row lRow = lSheet.createRow(lRowNr++);
				lRow.createCell(0).setCellValue((String) lData[0]);
				lRow.createCell(1).setCellValue((String) lData[1]);
				for (int i = 2; i < lData.length; i++) {
					// Each trailing value is a column index; for example { "K_0001", "0x01,0x02",
					// 11, 12 } puts "X" in columns 11 and 12, which the import reads as excluded
					// lengths 11 and 12.
					lRow.createCell((Integer) lData[i]).setCellValue("X");
				}
				// An empty cell at ExcelKennfolge.NR_COLUMNS makes every data row reach that
				// column.
				lRow.createCell(ExcelKennfolge.NR_COLUMNS).setCellValue("");
			}
			lBook.write(lOut);
		}
		return lFile;
	}

	/** A factory with the constant K_0001, used dynamically by a structure of length 10. */
	private static MemDBFactory model(PDUConstant pConstant) {
		MemDBFactory lFactory = new MemDBFactory(null);
		lFactory.startRegister();
		MessageStructure lStruct = new MessageStructure("Struct_10");
		lStruct.setDeclaredLength(10);
		// Because the structure uses the constant dynamically, length 10 counts as in use for
		// K_0001.
		lStruct.setDynamicPDUConstant(pConstant);
		lFactory.registerObject(pConstant);
		lFactory.registerObject(lStruct);
		return lFactory;
	}

	/**
	 * The localized texts serve both as failure output and for the exact message checks.
	 */
	private static List<String> messages(List<KennfolgenException> pErrors) {
		List<String> lMessages = new ArrayList<String>();
		for (KennfolgenException lError : pErrors) {
			lMessages.add(lError.getLocalizedMessage());
		}
		return lMessages;
	}

	/** The mark of K_0001 in the column of the length in the global identifier-sequence export, "X" when excluded. */
	private String exportedMark(MemDBFactory pFactory, int pLength) throws Exception {
		// An unnamed file is unique, so this helper can run several times in one test.
		File lFile = tmp.newFile();
		// The export runs in the test editor mode, set before each export in this file.
		ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestApp");
		SampleModel.export(new ExportFilterKennungsfolgen(pFactory, new Configuration("GLOBAL")), lFile);
		try (InputStream lIn = new FileInputStream(lFile)) {
			// Scans the first sheet for the first row whose column 0 reads K_0001 and returns its
			// cell in the column whose index equals the length; an empty cell reads as "".
			for (Row lRow : WorkbookFactory.create(lIn).getSheetAt(0)) {
				if ("K_0001".equals(new DataFormatter().formatCellValue(lRow.getCell(0)))) {
					return new DataFormatter().formatCellValue(lRow.getCell(pLength));
				}
			}
		}
		throw new AssertionError("K_0001 not exported");
	}

	/** The import shows in the next export of the same run. */
	@Test
	public void checkedListIsImportedAsExcludedLengths() throws Exception {
		PDUConstant lConstant = new PDUConstant("K_0001", "0x01,0x02", "", null, null);
		MemDBFactory lFactory = model(lConstant);
		// Before the import, length 11 is not excluded, so its cell is empty.
		assertEquals("", exportedMark(lFactory, 11));
		List<KennfolgenException> lErrors = KennfolgenImporter.checkKennfolgen(lFactory,
				excel(new Object[] { "K_0001", "0x01,0x02", 11, 12 }), QUIET);

		assertTrue(messages(lErrors).toString(), lErrors.isEmpty());
		// ALLOW_IMPORT is static and reflects the last check, so the import below depends on the
		// check just made.
		assertTrue(KennfolgenImporter.ALLOW_IMPORT);
		// On success importKennfolgen returns null here.
		assertNull(KennfolgenImporter.importKennfolgen(lFactory, QUIET));
		// The marked columns 11 and 12 are stored as the comma-separated string "11,12".
		assertEquals("11,12", lConstant.getExcludedLengths());
		assertEquals("X", exportedMark(lFactory, 11));
	}

	/** A reference export compares the new export with the stored one, row by row. */
	@Test
	public void changedSequenceShowsInTheDiffWithTheReference() throws Exception {
		PDUConstant lConstant = new PDUConstant("K_0001", "0x01,0x02", "", null, null);
		MemDBFactory lFactory = model(lConstant);
		ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestApp");
		ExportFilterKennungsfolgen lFilter = new ExportFilterKennungsfolgen(lFactory, new Configuration("GLOBAL"));
		File lReference = tmp.newFile("reference.xlsx");
		// The model is unchanged between this export and the reference export, so the two files
		// must not differ.
		ExportRunResult lSame = SampleModel.export(lFilter, tmp.newFile("same.xlsx"));
		lSame.filePath = "same.xlsx";
		SampleModel.export(lFilter, lReference);
		// The diff text is written into a byte buffer and discarded; only the result is checked.
		assertFalse(lFilter.getExportDiff().computeDiff(new OutputStreamWriter(new ByteArrayOutputStream()), lSame, lReference).hasError());

		// The value changes after the reference was written, so the next export differs in the
		// K_0001 row, and the error text must name the new value.
		lConstant.setValue("0x01,0x03");
		ExportRunResult lChanged = SampleModel.export(lFilter, tmp.newFile("changed.xlsx"));
		lChanged.filePath = "changed.xlsx";
		ExportDiffResult lDiff = lFilter.getExportDiff().computeDiff(new OutputStreamWriter(new ByteArrayOutputStream()), lChanged, lReference);
		assertTrue(lDiff.hasError());
		assertTrue(lDiff.error, lDiff.error.contains("0x01,0x03"));
	}

	/** A reference kept in the Excel 97 format has its sheets read for the diff as well. */
	@Test
	public void excel97ReferenceHasItsSheetsRead() throws Exception {
		File lReference = tmp.newFile("reference.xls");
		// HSSFWorkbook writes the Excel 97 (.xls) format, with a single sheet that getSheetInfos
		// must find.
		try (HSSFWorkbook lBook = new HSSFWorkbook(); OutputStream lOut = new FileOutputStream(lReference)) {
			lBook.createSheet("S-PDU Kennungsfolgen");
			lBook.write(lOut);
		}
		assertEquals("S-PDU Kennungsfolgen", ExportDiffKennungsfolgen.getSheetInfos(lReference).get(0).sheetName);
	}

	@Test
	public void usedLengthExcludedOrSequenceMissingBlocksTheImport() throws Exception {
		PDUConstant lConstant = new PDUConstant("K_0001", "0x01,0x02", "", null, null);
		// K_0001 has a different value and marks length 10, which Struct_10 uses, and K_0002 does
		// not exist in the model. That gives the warning and the two errors below.
		List<KennfolgenException> lErrors = KennfolgenImporter.checkKennfolgen(model(lConstant),
				excel(new Object[] { "K_0001", "0x01,0x03", 10 }, new Object[] { "K_0002", "0x05" }), QUIET);

		List<String> lMessages = messages(lErrors);
		assertEquals(lMessages.toString(), 3, lErrors.size());
		assertTrue(lMessages.contains("Warnung: Kennungsfolge: K_0001 besitzt im Excel einen unterschiedlichen Wert !"));
		assertTrue(lMessages.contains("Fehler: Kennungsfolge: K_0002 fehlt in BUSNET"));
		assertTrue(lMessages.contains(
				"Fehler: ID 'K_0001':\tDynamische Kennungsfolge ist für Länge: 10 der Struktur: Struct_10 nicht vergeben"));
		// Any error blocks the import, so the static flag is false after this check.
		assertFalse(KennfolgenImporter.ALLOW_IMPORT);
	}
}
