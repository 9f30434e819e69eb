package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

/**
 * Class containing special fast diff logic for BAP exports.
 *
 */
public class ExportDiffBAP extends ExportDiff {

	/**
	 * Constructor
	 * @param filter the filter generating the export
	 */
	public ExportDiffBAP(AbstractExportFilter filter) {
		super(filter);
	}
	
	/**
	 * List of Strings representing regex fragments that should be removed from the file.
	 */
	protected ArrayList<String> getRegExes() {
		ArrayList<String> regExes = new ArrayList<String>();
		// Masks the ten characters inside a Date element at the end of a line.
		regExes.add("<Date>.{10}</Date>$");
		// Masks an XML comment that ends a line.
		regExes.add("<!--.*-->$");
		return regExes;
	}
}
