/*
 * Exception reporting an identifier of the wrong type during import, carrying the expected class
 * and suffix, the class found, the XML element it came from and the raw identifier.
 */
package de.evrirel.eedb.network.exchange.service.importing.identifier;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement;

/**
 * Diese Exception wird geworfen wenn ein {@link AbstractIdentifier} nicht den erwarteten
 * Typ besitzt.
 */
public class WrongKindOfIdentifierException extends LocalizedException {

	Class<?>				expected;
	Class<?>				actual;
	AbstractXMLElement<?,?>	source;
	int						expectedSuffix;
	int						originalIdentifier;

	public WrongKindOfIdentifierException(Class<?> _expected, int expectedSuffix, Class<?> _actual, AbstractXMLElement<?,?> source,
			int _originalIdentifier) {
		this.expected = _expected;
		this.expectedSuffix = expectedSuffix;
		this.actual = _actual;
		this.source = source;
		originalIdentifier = _originalIdentifier;
	}

	@Override
	public String getMessage() {
		// The expected class is printed by simple name, but the actual one via Class.toString
		// (with "class " and the full name), and the raw id in binary, e.g. 16433 shows as
		// 100000000110001; expectedSuffix is not included.
		return "Fehler im Identifier: in " + source + " wurde " + this.expected.getSimpleName() + " erwartet, aber ein Identifier vom Typ "
				+ this.actual + " angegeben (" + Integer.toBinaryString( originalIdentifier ) + ").";
	}

	public Class<?> getExpected() {
		return expected;
	}

	public Class<?> getActual() {
		return actual;
	}

	public AbstractXMLElement<?,?> getSource() {
		return source;
	}

	public int getExpectedSuffix() {
		return expectedSuffix;
	}

	public int getOriginalId() {
		return originalIdentifier;
	}
}
