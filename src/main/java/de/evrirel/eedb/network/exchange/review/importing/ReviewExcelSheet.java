/*
 * Holds one imported worksheet's name and its accepted rows in insertion order; getEntries returns
 * the live list, and review lets row parsing log errors.
 */
package de.evrirel.eedb.network.exchange.review.importing;

import java.util.ArrayList;
import java.util.List;

public class ReviewExcelSheet {
	
	ReviewExcel review;
	public String sheetName;
	public List<ReviewExcelRow> entries = new ArrayList<ReviewExcelRow>();

	public ReviewExcelSheet(ReviewExcel r, String sheetName) {
		this.review = r;
		this.sheetName = sheetName;
	}
	
	public void addEntry(ReviewExcelRow entry) {
		entries.add(entry);
	}
	
	public List<ReviewExcelRow> getEntries() {
		return entries;
	}
}
