package de.evrirel.eedb.network.exchange.service.importing.identifier;

public abstract class AbstractIdentifier {
	
	/**
	 * Prefixes are two bits wide, so these four values cover every prefix; any other prefix
	 * decodes to a WrongIdentifier.
	 */
	public static final int PREFIX_METHOD_NO_FIELD = Integer.parseInt( "00", 2);
	public static final int PREFIX_EVENT_NO_FIELD = Integer.parseInt( "10", 2);
	
	public static final int PREFIX_METHOD_OF_FIELD = Integer.parseInt( "01", 2);
	public static final int PREFIX_NOTIFICATION_OF_FIELD = Integer.parseInt( "11", 2);
	
	
	
	protected int prefix;
	
	public AbstractIdentifier(int prefix){
		this.prefix = prefix;
	}
	
	public abstract int getValuePart();
	
	/**
	 * Erzeugt den Wert fuer das ID-Attribut eines XML-Elements
	 */
	public long identifierForXml(){
		return this.getValuePart();
	}
	
	/**
	 * Liefert die vollstaendige ID aus Prefix und ValuePart
	 */
	public int getFullID(){
		// Full id is prefix above a 14-bit value part, e.g. prefix 1 and value part 5 give 16389;
		// the value part is not masked, so values of 16384 or more spill into the prefix bits.
		return (this.prefix << DIGITS_OF_VALUEPART) + this.getValuePart(); 
		}
	
	public final static int DIGITS_OF_VALUEPART = 14;	
	/**
	 * Recreates an AbstractIdentifier from a full id.
	 * @param _id - full id including the prefix
	 * @return Identifier or WrongIdentifier if the id is illegal
	 */
	public static AbstractIdentifier instantiateRightIdentifier(int _id){
		// Only IllegalArgumentException from the nested constructors is caught; an unknown prefix
		// yields WrongIdentifier without throwing.
		try {
			// Prefix bestimmen
			int prefix = _id >> DIGITS_OF_VALUEPART;
			// ValuePart bestimmen (Verschiebung um prefix und subtraktion der Zweierpotenz an der Stelle des verschobenen Prefixes von der Zahl)
			int valuePart = _id - (prefix << DIGITS_OF_VALUEPART); 
			
			// Pruefe ob fuer gegebenen Prefix ein Einzel-Identifier vohanden ist
			if( prefix == PREFIX_EVENT_NO_FIELD ) {
				// falls ja, erstelle EventNoFieldIdentifier
				return new EventNoFieldIdentifier( valuePart );
			}else if( prefix == PREFIX_METHOD_NO_FIELD ) {
				// falls ja, erstelle MethodNoFieldIdentifier
				return new MethodNoFieldIdentifier( valuePart );
			}			
			// Ansonsten: Pruefe ob fuer gegeben Prefix ein verschachtelter Identifier vohanden ist
			else {
				
				// Auslegen des Suffixes
				// OffFieldIdentifier benoetigen Suffix (Stelle um DigitsOfSuffix verschieben und von der ursprungsZahl abziehen)
				int middleValuePart = valuePart >> AbstractOfFieldIdentifier.DIGITS_OF_SUFFIX;
				// The low four bits are the suffix, e.g. value part 37 splits into middle part 2
				// and suffix 5.
				int suffix = valuePart - (middleValuePart << AbstractOfFieldIdentifier.DIGITS_OF_SUFFIX);
				
				// Prefix 1 and prefix 3 share the same middle/suffix split and differ only in
				// which suffixes their constructors accept.
				if( prefix == PREFIX_METHOD_OF_FIELD ) {
					// falls ja, erstelle MethodOfFieldIdentifier
					return new MethodOfFieldIdentifier( middleValuePart, suffix );					
				}else if( prefix == PREFIX_NOTIFICATION_OF_FIELD ) {
					// falls ja, erstelle NotificationOfFieldIdentifier
					return new NotificationOfFieldIdentifier( middleValuePart, suffix );
				}else{
					// Falls es zum angegebenen Prefix keine verschachtelten Identifier gibt
					// gib einen WrongIdentifier zurueck
					return new WrongIdentifier();
				}
			}
		} catch (IllegalArgumentException e) {
			// Abfangen unzulaessiger Suffixe
			return new WrongIdentifier();
		}
	}
	
}
