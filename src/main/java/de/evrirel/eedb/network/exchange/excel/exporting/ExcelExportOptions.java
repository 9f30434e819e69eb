package de.evrirel.eedb.network.exchange.excel.exporting;

/**
 * Options of a matrix export into Excel: the layout type and which additional sheets are written.
 */
public class ExcelExportOptions {

	/**
	 * The layout of the matrix: plain configuration columns or the inner ("tief") configurations,
	 * each optionally with the modules listed, either in the ECU columns or in separate columns.
	 */
	public enum ExcelType {
		CONFIG,
		INNER_CONFIG,
		CONFIG_MODULES,
		CONFIG_MODULES_SEPARATE,
		INNER_CONFIG_MODULES,
		INNER_CONFIG_MODULES_SEPARATE
	}

	public final ExcelType excelType;

	public final boolean useCoverSheet;

	public final boolean useHistorySheet;

	public final boolean useContentSheet;

	public final boolean useContentEIDSheet;

	public final boolean useInternalSignals;

	/** Options without any additional sheets and without internal signals */
	public ExcelExportOptions(ExcelType excelType) {
		// The flags follow the order of the full constructor: cover, history, content, content
		// EID, internal signals.
		this(excelType, false, false, false, false, false);
	}

	public ExcelExportOptions(ExcelType excelType, boolean useCoverSheet, boolean useHistorySheet, boolean useContentSheet,
			boolean useContentEIDSheet, boolean useInternalSignals) {
		this.excelType = excelType;
		this.useCoverSheet = useCoverSheet;
		this.useHistorySheet = useHistorySheet;
		this.useContentSheet = useContentSheet;
		this.useContentEIDSheet = useContentEIDSheet;
		this.useInternalSignals = useInternalSignals;
	}

	/** True for the inner configuration layouts */
	public boolean isInnerConfig() {
		// Every ExcelType is either plain or inner; a new type must be added to these checks, as
		// an unlisted type counts as false in all of them.
		return excelType == ExcelType.INNER_CONFIG || excelType == ExcelType.INNER_CONFIG_MODULES
				|| excelType == ExcelType.INNER_CONFIG_MODULES_SEPARATE;
	}

	/** True for every layout that lists the modules */
	public boolean isModule() {
		return excelType == ExcelType.CONFIG_MODULES || excelType == ExcelType.CONFIG_MODULES_SEPARATE
				|| excelType == ExcelType.INNER_CONFIG_MODULES || excelType == ExcelType.INNER_CONFIG_MODULES_SEPARATE;
	}

	/** True for the layouts that list the modules in separate columns */
	public boolean isModuleSeparate() {
		// Both separate layouts are also module layouts, so this being true means isModule is true
		// as well.
		return excelType == ExcelType.CONFIG_MODULES_SEPARATE || excelType == ExcelType.INNER_CONFIG_MODULES_SEPARATE;
	}
}
