/*
 * Sheet kinds that the K-matrix and gateway diffs assign when listing sheets.
 */
package de.evrirel.eedb.network.exchange.diff;

public enum SheetType
{
    COVER,
    MATRIX,
    LIN_ST,
    LIN_NA,
    INHALT,
    INHALT_EID,
    HISTORY,
    GATEWAY_MATRIX,
    GATEWAY_MATRIX_CONFIG, 
    GATEWAY_MATRIX_SWITCH,
    GATEWAY_MATRIX_BAP,
}
