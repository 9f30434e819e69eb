package de.evrirel.eedb.network.exchange.service.importing.identifier;

/**
 * Eine Instanz dieses Identifier-Types beschreibt ein Event oder eine Notification eines
 * Objekts, welches kein Feld enthaelt
 */
public class EventNoFieldIdentifier extends AbstractIdentifier {

	/**
	 * Speichert das valuePart des Identifiers (Darstellung eines Integers)
	 */
	private int valuePart;
	
	/**
	 * The value part is stored as given; it is not checked against the 14-bit width.
	 */
	public EventNoFieldIdentifier(int pValuePart){
		super(PREFIX_EVENT_NO_FIELD);
		valuePart = pValuePart;
	}
	
	
	//getter	
	@Override
	public int getValuePart(){
		return valuePart;
	}	
	/**
	 * Changing the value part changes the full id that getFullID returns.
	 */
	public void setValuePart(int pValuePart){
		valuePart = pValuePart;
	}
}
