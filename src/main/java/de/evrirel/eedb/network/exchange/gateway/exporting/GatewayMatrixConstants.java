/*
 * Column indices for the gateway matrix sheet, zero-based and contiguous from 0 to 50. Columns run
 * from the position number through the provider (RX) block, the RX mux and multiplex position
 * groups, and the receiver (TX) block, with the general columns at the end. COL_BLACK_ columns
 * separate the groups and are numbered 1 to 5 and 7.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

/**
 * Internal table positions. Reference for export.
 * 
 */
public interface GatewayMatrixConstants {
	/**
	 * Changing any index shifts the meaning of every cell written at that position, so every later
	 * constant has to move with it.
	 */
	int COL_POSNR = 0;

	// PROVIDER-Angaben
	int COL_RX_ECU = 1;

	int COL_RX_BUS = 2;

	int COL_RX_MESSAGE = 3;

	int COL_RX_SIGNAL = 4;

	int COL_RX_CYCLE_TIME = 5;

	int COL_RX_IDENTIFIER = 6;

	int COL_RX_BASIS_DATA_TYPE = 7;

	int COL_RX_CANMOST_LENGTH = 8;

	int COL_TIMEOUT_ALIVE = 9;

	int COL_SIB = 10;

	int COL_CONTROL_ERROR_MEMORY = 11;

	int COL_BLACK_1 = 12;

	int COL_TIMEOUT_CYCLE = 13;

	int COL_TP = 14;

	int COL_BAES = 15;

	int COL_BAF = 16;

	int COL_1ZU1 = 17;

	int COL_1AUF1 = 18;

	int COL_BLACK_2 = 19;

	// RX Mux
	int COL_RX_POS_BYTE = 20;

	int COL_RX_POS_BIT = 21;

	int COL_RX_LENGTH = 22;

	int COL_BLACK_3 = 23;

	// RX Multiplex
	int COL_RX_POS_BYTE_MUX = 24;

	int COL_RX_POS_BIT_MUX = 25;

	int COL_RX_LENGTH_MUX = 26;

	int COL_RX_CODE_MUX = 27;

	int COL_BLACK_4 = 28;

	// RECEIVER-Angaben
	// TX
	int COL_TX_POS_BYTE = 29;

	int COL_TX_POS_BIT = 30;

	int COL_TX_LENGTH = 31;

	int COL_BLACK_5 = 32;

	// TX More
	int COL_TX_CYCLE_TIME = 33;

	int COL_TX_OLD_BYTE = 34;

	int COL_TX_OLD_BIT = 35;

	int COL_TX_RECEIVE_BYTE = 36;

	int COL_TX_RECEIVE_BIT = 37;

	int COL_BLACK_7 = 38;

	int COL_TX_ECU = 39;

	int COL_TX_BUS = 40;

	int COL_TX_MESSAGE = 41;

	int COL_TX_SIGNAL = 42;

	int COL_TX_IDENTIFIER = 43;

	int COL_TX_BASIS_DATA_TYPE = 44;

	int COL_TX_CANMOST_LENGTH = 45;

	int COL_TX_SIGNAL_INIT = 46;

	int COL_TX_MOST_SENDTYPE = 47;

	// allgemeine Angaben
	int COL_VARIANT = 48;

	int COL_DESCRIPTION = 49;

	int COL_CONFIGURATIONS = 50;
}
