/*
 * Identifier for a notification on a field: prefix 11, a middle part and a suffix limited to
 * SUFFIX_EVENT_NOTIFICATION (0) or SUFFIX_EVENT_LISTCHANGEDNOTIFICATION (1).
 */
package de.evrirel.eedb.network.exchange.service.importing.identifier;

public class NotificationOfFieldIdentifier extends AbstractOfFieldIdentifier {

	//Attribute
	
	/**
	 * middleValuePart beschreibt den mittleren Teil eines Identifiers eines verchachtelten Objektes
	 */
	private int middleValuePart;
	
	
	
	//Methoden
	
	public NotificationOfFieldIdentifier(int pMiddleValuePart, int pSuffix){
		super(AbstractIdentifier.PREFIX_NOTIFICATION_OF_FIELD, pSuffix);
		
		// Any other suffix, e.g. 2, throws, so a decoded id whose low four bits exceed 1 becomes a
		// WrongIdentifier in instantiateRightIdentifier.
		if(pSuffix != AbstractOfFieldIdentifier.SUFFIX_EVENT_LISTCHANGEDNOTIFICATION && pSuffix != AbstractOfFieldIdentifier.SUFFIX_EVENT_NOTIFICATION ) 
			throw new IllegalArgumentException("Suffix "+pSuffix+" not allowed");
		
		setMiddleValuePart(pMiddleValuePart);
	}
	
	
	
	//Getter
	
	@Override
	public int getMiddleValuePart() {
		return middleValuePart;
	}
	public void setMiddleValuePart(int pMiddleValuePart){
		middleValuePart = pMiddleValuePart;
	}
	
}
