/*
 * Parses one content row of a review sheet into fields, one cell at a time. The importer calls
 * init once per configured column, and init dispatches to ID, mapping or rule parsing; any
 * ParseException makes the importer drop the whole row. A ParseException with a null message marks
 * a row to skip silently, such as an empty ID or no mapping, while a non-null message is logged as
 * an error. createMappingEntry then copies the parsed fields into a ReviewMappingTableEntry.
 */
package de.evrirel.eedb.network.exchange.review.importing;

import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.exchange.review.importing.ColumnInfo.ColumnType;
import de.tellevo.util.StringUtilities;

import java.text.ParseException;

/**
 * Eine Zeile eines Review-Excel-Blatts
 */
public class ReviewExcelRow {
	
	/**
	 * Sheet row number as seen in Excel, one more than POI's zero-based row index; rules refer to
	 * rows by this number.
	 */
	public int row;
	public String id;
	public String item;
	public String mapping;
	public String rule;
	/**
	 * Row number taken from the rule; stays 0 when the row has no rule.
	 */
	public int relatedIdentRow;
	/**
	 * Attribute position taken from the fifth backslash-separated segment of the mapping; stays 0
	 * when no mapping was parsed.
	 */
	public int pos;	
	public String answer;
	public ReviewExcelSheet sheet;
	
	public static final String NO_MAPPING_INFO = "kein Mapping";
	public static final String NO_MAPPING = "-";

	private static final ColumnInfo ROW_ID 		= new ColumnInfo(1, ColumnType.ID);
	private static final ColumnInfo ROW_CATALOG = new ColumnInfo(2, ColumnType.CATALOG);
	private static final ColumnInfo ROW_ANSWER 	= new ColumnInfo(3, ColumnType.ANSWER);
	private static final ColumnInfo ROW_MAPPING = new ColumnInfo(4, ColumnType.MAPPING);
	
	/**
	 * Cell indices 1 to 4; the importer only checks column 0 for presence and never parses it.
	 */
	public static final ColumnInfo[] MAPPING_ROWS = {ROW_ID, ROW_CATALOG, ROW_ANSWER, ROW_MAPPING};
	public static final ColumnInfo[] VALUE_ROWS = {ROW_ID, ROW_ANSWER};

	/**
	 * Konstruktor
	 * 
	 * @param sheet Sheet
	 */
	public ReviewExcelRow(ReviewExcelSheet sheet) {
		this.sheet = sheet;		
	}
	
	/**
	 * 
	 * @param value
	 * @throws ParseException 
	 */
	public void init(int row, String value, ColumnInfo info) throws ParseException {
		// row is set before parsing so that the error messages built below can name it.
		this.row = row;
		switch (info.type) {
			case ID:
				parseId(value);
				break;
			case CATALOG:
				this.item = value;
				break;
			case ANSWER:
				this.answer = value;
				break;
			case MAPPING:
				parseMappingAndRule(value);
				break;
		}				
	}

	/**
	 * @param value
	 * @throws ParseException 
	 */
	private void parseId(String value) throws ParseException {
		if (StringUtilities.isEmpty(value)) {
			// A null message makes the importer drop the row without logging anything.
			throw new ParseException(null, 0);
		}
		String err = ReviewMappingChecker.checkIDString(value);
		if (err != null) {
			throw new ParseException(String.format("Zeile %d / Sheet '%s': %s", row, sheet.sheetName, err), 0);
		}
		this.id = value;
	}

	/**
	 * @param value
	 * @throws ParseException 
	 */
	private void parseMappingAndRule(String value) throws ParseException {
		if (isNoMappingInfo(value)) {
			// Ignoriere leere Mappings
			throw new ParseException(null, 0);		
		}
		// Parse Elements 
		String[] elements = value.split("\\n");
		// Only non-empty lines count: the first becomes the mapping and the second the rule, so a
		// blank line between them is skipped, and any further lines are ignored.
		int i = 0;
		for (String element : elements) {
			if (!StringUtilities.isEmpty(element)) {
				if (++i == 1) {
					parseMapping(element);
				}
				else if (i == 2) {
					parseRule(element);
				}
			}
		}		
	}
	
	/**
	 * @param s
	 * @throws ParseException 
	 */
	private void parseMapping(String s) throws ParseException {
		// Stored before the check, but a failing check still drops the whole row.
		this.mapping = s;
		String err = ReviewMappingChecker.checkMappingString(s);
		if (err != null) {
			throw new ParseException(String.format("Zeile %d / Sheet '%s': %s", row, sheet.sheetName, err), 0);
		}
		
		String sPos = " > Wert";
		int c = 4;
		String[] vals = s.split("\\\\");
		int indx = vals[c].indexOf(sPos);
		try {
			// Example: for a fifth segment "Attr > Wert 2", indexOf gives 4, and the substring
			// starts at 4 + 7 + 1 = 12, which also skips the space after the marker, so pos
			// becomes 2.
			pos = Integer.parseInt(vals[c].substring(indx + sPos.length() + 1, vals[c].length()).trim());
		} 
		catch (NumberFormatException e) {
			throw new ParseException(
					String.format("Zeile %d / Sheet '%s': Attribut-Position ungültig", row, sheet.sheetName), 0);
		}
	}
	
	/**
	 * @param s
	 * @throws ParseException
	 */
	private void parseRule(String s) throws ParseException {
		this.rule = s;
		String err = ReviewMappingChecker.checkRuleString(s);
		if (err != null) {
			throw new ParseException(String.format("Zeile %d / Sheet '%s': %s", row, sheet.sheetName, err), 0);
		}
		
		if (!StringUtilities.isEmpty(s)) {
			String[] vals = s.split("\\?");
			// Only the text before the first '?' is used, and the number after its first 'D'
			// becomes relatedIdentRow, e.g. "D12?x:7" gives 12; without a 'D', indexOf returns -1
			// and the whole part is parsed.
			String strRow = vals[0].substring(vals[0].indexOf("D") + 1, vals[0].length());
			try {
				this.relatedIdentRow = Integer.parseInt(strRow);	
			}
			catch (NumberFormatException nfe) {
				throw new ParseException(
						String.format("Zeile %d / Sheet '%s': referenzierte Antwort-Position ungültig", row, sheet.sheetName), 0);			
			}
		}
	}
	
	/**
	 * @return true, wenn der Wert kein Mapping enthält
	 */
	private boolean isNoMappingInfo(String val) {
		if (StringUtilities.isEmpty(val)) {
			return true;
		}
		if (val.equals(NO_MAPPING)) {
			return true;
		}
		// Substring match, so text containing the no-mapping marker anywhere counts as no mapping.
		if (val.indexOf(NO_MAPPING_INFO) != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return VO ReviewMappingTableEntry
	 */
	public ReviewMappingTableEntry createMappingEntry() {
		// Fields that were never parsed pass through as null or 0.
		ReviewMappingTableEntry entry = new ReviewMappingTableEntry();
		entry.setIdentifier(id);
		entry.setMapping(mapping);
		entry.setPosition(pos);
		entry.setRule(rule);
		entry.setRelatedIdentRow(relatedIdentRow);
		return entry;
	}
	
	@Override
	public String toString() {
		return id + ": " + item + " -> " + mapping;
	}
}
