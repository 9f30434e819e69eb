package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

/**
 * Class containing special ExportDiff logic for Autosar exports.
 *
 */
public class ExportDiffAutosar extends ExportDiff {

	/**
	 * Constructor
	 * @param filter the filter generating the export
	 */
	public ExportDiffAutosar(AbstractExportFilter filter) {
		super(filter);
	}

	/**
	 * List of Strings representing regex fragments that should be removed from the file.
	 */
	protected ArrayList<String> getRegExes() {
		// An empty list also disables normalization, just as null does.
		return new ArrayList<String>();
	}

	protected boolean isAutosar(){
		// Makes getPrefixIgnoringDateVersionAndUser clear the part two places before the date,
		// instead of the one just before it.
		return true;
	}
}
