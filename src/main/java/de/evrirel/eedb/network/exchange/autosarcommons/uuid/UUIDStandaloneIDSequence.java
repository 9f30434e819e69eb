/*
 * Lazily created process-wide counter that gives out increasing ids starting at 10000000 to
 * objects that lack one.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import java.math.BigInteger;

public final class UUIDStandaloneIDSequence {

	private long next = 10000000L;
	private static UUIDStandaloneIDSequence instance;

	private UUIDStandaloneIDSequence() {
	}

	public static UUIDStandaloneIDSequence getInstance() {
		if (instance == null) {
			instance = new UUIDStandaloneIDSequence();
		}

		return instance;
	}

	public BigInteger next() {
		return BigInteger.valueOf(next++);
	}
}
