package de.evrirel.eedb.network.exchange.fibex.exporting;

import java.math.BigDecimal;

/**
 * Constants class for filter extensions to have this in a central place for all
 * extensions
 * 
 */
public class FibexExportConstants {
	/** Multiplicator to convert MHz values to Hz */
	public static final BigDecimal EINE_MILLION = new BigDecimal("1000000");
	/** Multiplicator to convert kHz values to Hz */
	public static final BigDecimal TAUSEND = new BigDecimal("1000");

	/** fix string for repeated renaming of signals */
	public static final String IN_MESSAGE = " in message ";
	/** fix string of message info for repeated renaming of signals */
	public static final String INFO_RENAMING_SIGNAL = "INFO - Renaming signal ";
	/** fix string of message info for repeated renaming of PDUs */
	public static final String INFO_RENAMING_PDU = "INFO - Renaming PDU ";
	/** Fix string to concatenate old an new name */
	public static final String TO = " to ";
	/** the FIBEX+ version used by the export */
	public static final String FIBEX_PLUS_VERSION = "1.4";
}
