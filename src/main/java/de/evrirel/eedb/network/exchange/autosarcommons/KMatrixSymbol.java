/*
 * Seven K-Matrix symbols: sender, receiver, zero, starred forms, none.
 */
package de.evrirel.eedb.network.exchange.autosarcommons;

/**
 * K-Matrix Symbole
 */
public enum KMatrixSymbol {
  SENDER, RECEIVER, ZERO, STAR_SENDER, STAR_RECEIVER, STAR_ZERO, NO_SYMBOL;
}
