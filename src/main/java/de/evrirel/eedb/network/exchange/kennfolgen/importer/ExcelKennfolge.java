package de.evrirel.eedb.network.exchange.kennfolgen.importer;

import com.smartxls.WorkBook;

import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Über diese Klasse werden Kennungsfolgen aus der Excel-Datei geladen.
 *
 */
public class ExcelKennfolge {

	private static final int COL_ID = 0;
	private static final int COL_KF = 1;
	private static final int COL_USAGE_START = 2;
	/**
	 * The usage columns are inclusive, and a column's index itself is stored as the excluded
	 * length, so an "X" in column 10 excludes length 10.
	 */
	private static final int COL_USAGE_END = 66;
    private static final int COL_PLATFORM = 70;
    private static final int COL_RESPONSIBLE = 71;
    
    /**
     * Compared against the last column of the start row when the file is parsed, so a sheet with a
     * different layout is rejected before any row is read.
     */
    protected static final int NR_COLUMNS = 69;

	String id;
	String kennfolge;
	String plattform;
	String messages;
	String verantwortlich;
	String excludedLengths;
	int[] excludedLengthsArray;
    
    public ExcelKennfolge() { }

	public ExcelKennfolge(WorkBook wb, int row) throws Exception {
		id = getCellValue(wb, row, COL_ID);
		kennfolge =getCellValue(wb, row, COL_KF);
        plattform = getCellValue(wb, row, COL_PLATFORM);
        verantwortlich = getCellValue(wb, row, COL_RESPONSIBLE);
        this.excludedLengths = extractExcludedLengthString(this, wb, row);
	}

    private static String getCellValue(WorkBook wb, int row, int cellIndex) throws Exception {
    	return wb.getText(row, cellIndex) == null ? null : wb.getText(row, cellIndex).trim();
	}

	/**
     * Bestimmt aus den Verwendungsspalten der Excel die verbotenen Längen.
     * Jede Spalte, die mit "X" markiert ist, gilt als verbotene Länge (Spaltennummer);
     * alle anderen nicht leeren Einträge werden in {@code messages} gesammelt.
     * Das Ergebnis ist ein komma-separierter String der verbotenen Längen.
     */
    private String extractExcludedLengthString(ExcelKennfolge kf, WorkBook wb, int row) throws Exception {
        List<String> excluded = new ArrayList<String>();

        // we will check only the length usages. The other
        // are allways allowed. 
		for (int colNr = COL_USAGE_START; colNr <= COL_USAGE_END; colNr ++) {
			String cellValue = getCellValue(wb, row, colNr);
			if (!StringUtilities.isEmpty(cellValue)) {
				if (cellValue.trim().toUpperCase().equals("X")) {
					excluded.add(String.valueOf(colNr));
				}
				else {
					// Every non-"X" entry is appended in column order, so several notes in one row
					// end up as a single comma-joined text.
					kf.messages = StringUtilities.isEmpty(kf.messages) ? cellValue : kf.messages + "," + cellValue; 
				}
			}
		}

    	return StringUtilities.commaSeparated(excluded);
    }

    @Override
    public String toString() {
        return String.format("ID:%s\tKF:%s\tLENGTH:%s\tMSG:%s\tCONFIG:%s\tUSER:%s", id, kennfolge, excludedLengths, messages, plattform, verantwortlich);
    }

    public static int getDecimalStaticValue(String pduConst) {
        if (!isStatic(pduConst)) {
            throw new RuntimeException("no static PDU constant");
        }
        // Duplicate entries in the list are collapsed first, so "0x1A,0x1A" yields the single
        // value "0x1A"; the first two characters are dropped as a hex prefix, giving 26.
        String s = new HashSet<String>(Arrays.asList(pduConst.trim().split("\\,"))).iterator().next();
        try {
            return Integer.parseInt(s.substring(2), 16);    //convert hex to decimal 
        }
        
        catch (Exception e) {
            throw new RuntimeException("invalid static value");
        }
    }

	public static boolean isStatic(String pduConst) {
    	// A value counts as static when all comma-separated entries are equal after splitting,
    	// e.g. "0x05,0x05" is static and "0x05,0x06" is not.
    	return new HashSet<String>(Arrays.asList(pduConst.trim().split("\\,"))).size() == 1;
	}

	/**
	 * Return true if this usage fits to the given length. Calling this method into
	 * static structures does not make sense, also when length is 0.
	 */
	public boolean isUsageAllowedForLength(int length) {
		// Length 0 means the structure has no declared length and is always reported as not
		// allowed here; callers skip that case beforehand.
		if (length == 0) {
			return false;
		} 

		for (int i = 0; i < getExcludedLengthsArray().length; i ++) {
			if (getExcludedLengthsArray()[i] == length) {
				return false;
			}
		}
		return true;
	}

	private int[] getExcludedLengthsArray() {
		if (excludedLengthsArray == null) {
			// Built lazily on first use and cached; a row with no "X" marks gives an empty string
			// and an empty array.
			if (excludedLengths.isEmpty()) {
				excludedLengthsArray = new int[0]; 
			}
			else {
				// Duplicates are dropped through the set, so the array order follows the set and
				// not the column order.
				HashSet<String> lengths = new HashSet<String>(Arrays.asList(excludedLengths.trim().split("\\,")));
				excludedLengthsArray = new int[lengths.size()];
				int i = 0;
				for (String s : lengths) {
					excludedLengthsArray[i ++] = Integer.parseInt(s); 
				}
			}
		}
		return excludedLengthsArray;
	}
   
}
