/*
 * Column indices, zero-based from 0 to 66, for the older gateway matrix layout that
 * GatewayMatrixOldFormatSheet uses to pick widths and styles. Compared with
 * GatewayMatrixConstants, this layout adds VLAN columns, source and target address and port
 * columns, and MOST block, function and op-type columns on both sides, plus
 * COL_TCP_SESSIONCONNECT. It also places COL_1ZU1 and COL_1AUF1 after the TX position groups. The
 * COL_BLACK_ constants, numbered 1 to 7, separate the groups.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

public interface GatewayMatrixOldFormatConstants {
    public final static int COL_POSNR = 0;

    // PROVIDER-Angaben
    public final static int COL_RX_ECU = 1;

    public final static int COL_RX_BUS = 2;

    public final static int COL_RX_VLAN = 3;

    public final static int COL_RX_MESSAGE = 4;

    /**
     * The RX address and port pairs (5 to 8) mirror the TX ones (52 to 55).
     */
    public final static int COL_RX_SOURCE_ADDRESS = 5;

    public final static int COL_RX_SOURCE_PORT = 6;

    public final static int COL_RX_TARGET_ADDRESS = 7;

    public final static int COL_RX_TARGET_PORT = 8;

    public final static int COL_RX_SIGNAL = 9;

    public final static int COL_RX_CYCLE_TIME = 10;

    public final static int COL_RX_IDENTIFIER = 11;

    public final static int COL_RX_MOST_BLOCK_ID = 12;

    public final static int COL_RX_MOST_FCT_ID = 13;

    public final static int COL_RX_MOST_OPTYPE = 14;

    public final static int COL_RX_CANMOST_LENGTH = 15;

    /**
     * The sheet treats every index below this one as the source-bus side, so provider columns must
     * stay before it.
     */
    public final static int COL_BLACK_1 = 16;

    public final static int COL_TIMEOUT_CYCLE = 17;

    public final static int COL_TIMEOUT_ALIVE = 18;

    public final static int COL_CONTROL_ERROR_MEMORY = 19;

    /**
     * COL_TP through COL_SIB lie between separators 1 and 2, outside both bus blocks, so the sheet
     * styles them without a bus colour.
     */
    public final static int COL_TP = 20;

    public final static int COL_TCP_SESSIONCONNECT = 21;

    public final static int COL_BAES = 22;

    public final static int COL_BAF = 23;

    public final static int COL_SIB = 24;

    public final static int COL_BLACK_2 = 25;

    // RX Mux
    public final static int COL_RX_POS_BYTE = 26;

    public final static int COL_RX_POS_BIT = 27;

    public final static int COL_RX_LENGTH = 28;

    public final static int COL_BLACK_3 = 29;

    // RX Multiplex
    public final static int COL_RX_POS_BYTE_MUX = 30;

    public final static int COL_RX_POS_BIT_MUX = 31;

    public final static int COL_RX_LENGTH_MUX = 32;

    public final static int COL_RX_CODE_MUX = 33;

    public final static int COL_BLACK_4 = 34;

    // RECEIVER-Angaben
    // TX
    public final static int COL_TX_POS_BYTE = 35;

    public final static int COL_TX_POS_BIT = 36;

    public final static int COL_TX_LENGTH = 37;

    public final static int COL_BLACK_5 = 38;

    // TX More
    public final static int COL_TX_CYCLE_TIME = 39;

    public final static int COL_TX_OLD_BYTE = 40;

    public final static int COL_TX_OLD_BIT = 41;

    public final static int COL_TX_RECEIVE_BYTE = 42;

    public final static int COL_TX_RECEIVE_BIT = 43;

    public final static int COL_BLACK_6 = 44;

    public final static int COL_1ZU1 = 45;

    public final static int COL_1AUF1 = 46;

    /**
     * The sheet counts indices above this one and below COL_VARIANT as the destination-bus side
     * when it styles cells.
     */
    public final static int COL_BLACK_7 = 47;

    public final static int COL_TX_ECU = 48;

    public final static int COL_TX_BUS = 49;

    public final static int COL_TX_VLAN = 50;

    public final static int COL_TX_MESSAGE = 51;

    public final static int COL_TX_SOURCE_ADDRESS = 52;

    public final static int COL_TX_SOURCE_PORT = 53;

    public final static int COL_TX_TARGET_ADDRESS = 54;

    public final static int COL_TX_TARGET_PORT = 55;

    public final static int COL_TX_SIGNAL = 56;

    public final static int COL_TX_IDENTIFIER = 57;

    public final static int COL_TX_CANMOST_LENGTH = 58;

    public final static int COL_TX_MOST_BLOCK_ID = 59;

    public final static int COL_TX_MOST_FCT_ID = 60;

    public final static int COL_TX_MOST_OPTYPE = 61;

    public final static int COL_TX_MOST_SENDTYPE = 62;

    public final static int COL_TX_SIGNAL_INIT = 63;

    // allgemeine Angaben
    public final static int COL_VARIANT = 64;

    /**
     * COL_DESCRIPTION and COL_CONFIGURATIONS get the widest columns and the text cell style in the
     * sheet.
     */
    public final static int COL_DESCRIPTION = 65;

    public final static int COL_CONFIGURATIONS = 66;
}
