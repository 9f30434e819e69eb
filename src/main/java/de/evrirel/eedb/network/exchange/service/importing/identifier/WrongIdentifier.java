package de.evrirel.eedb.network.exchange.service.importing.identifier;

/**
 * Kleine Hilfsklasse um die Fehleridentification in den Identifiermethoden darzustellen<br>
 * (valuePart==-1)
 */
public class WrongIdentifier extends AbstractIdentifier {

	public WrongIdentifier() {
		// Prefix -1 shifted left gives -16384, so the full id of a WrongIdentifier is -16385.
		super(-1);
	}

	@Override
	public int getValuePart() {
		// -1 in the value part is how callers recognise a failed decode.
		return -1;
	}

}
