package de.evrirel.eedb.network.exchange.service.importing.identifier;

/** Gemeinsame Basis fuer verschachtelte Identifier (der nun mal ein Suffix haben)*/
public abstract class AbstractOfFieldIdentifier extends AbstractIdentifier {

	/**
	 * Liste alle moeglichen Suffixes fuer VerschachtelteIdntifier<br>
	 * Equals-Methode ist bereits impelmentiert
	 */
	public enum METHODSUFFIX {
		/**
		 * Suffixes are four bits wide; only 0 to 6 are defined, so 7 to 15 are rejected by
		 * MethodOfFieldIdentifier.
		 */
		GET(Integer.parseInt("0000", 2)), SET(Integer.parseInt("0001", 2)), GETELEMENTS(
				Integer.parseInt("0010", 2)), ADDELEMENTTO(Integer.parseInt(
				"0011", 2)), SETELEMENT(Integer.parseInt("0100", 2)), REMOVEELEMENT(
				Integer.parseInt("0101", 2)), SIZEOF(Integer.parseInt("0110", 2));

		/**Speicherung des ints f&uuml;r den Suffix*/
		private int value;
		
		/**
		 * Konstuktor setzt value des Enums.
		 * @param pValue - int-Speicher fuer gewuenschtes Suffix
		 */
		private METHODSUFFIX(int pValue) {
			value = pValue;
		}

		/**
		 * Gibt int-Wert des Suffixes.
		 * @return int-Wert des Suffixes
		 */
		public int getValue() {
			return value;
		}
		
		
		
		/**
		 * Gibt das METHODSUFFIX fuer einen int-Wert.
		 * @return suffix - Passendes METHODSUFFIX verschachtelten Identifiers
		 */
		public static METHODSUFFIX getSuffixForValue(int _value){
			//Loop durch alle verfuegbaren METHODSUFFIXES
			for ( METHODSUFFIX suffix : METHODSUFFIX.values()) {
				//Abgleich mit jedem einzelnen METHODSUFFIX
				if(suffix.getValue() == _value)
					//Falls Nummer identisch, diesen zurueckgeben
					return suffix;
			}
			//Falls es zu den METHODSUFFIXES keinen entsprechenden Wert gibt, null zuerueckgeben
			return null;
		}
	}
	
	// FieldNotifications
	public static final int SUFFIX_EVENT_NOTIFICATION = Integer.parseInt( "0000", 2);
	/**
	 * Notification suffixes use their own numbering, which overlaps the values of GET and SET.
	 */
	public static final int SUFFIX_EVENT_LISTCHANGEDNOTIFICATION = Integer.parseInt( "0001", 2);
	/**
	 * Beschreibt die anzahl der Ziffern fuer einen Suffix
	 */
	public final static int DIGITS_OF_SUFFIX = 4;	
	
	/**
	 * Speichert das Suffix des Identifiers (Darstellung eines Integers)
	 */
	private int suffix;
	
	/** Konstruktor speichert Prefix und Suffix*/
	public AbstractOfFieldIdentifier(int pPrefix, int pSuffix){
		//Prefix setzen
		super(pPrefix);
		//Suffix setzen
		suffix = pSuffix; 
	}
	
	/**
	 * Liefert den mittleren Teil des Identifiers
	 * @return mittlerer Teil des Identifiers
	 */
	public abstract int getMiddleValuePart();
	
	/**
	 * Only the middle part is returned here, so identifierForXml gives the middle part back as
	 * read; getFullID adds the suffix in the lowest DIGITS_OF_SUFFIX bits.
	 */
	@Override
	public int getValuePart() {
		return getMiddleValuePart();
	}

	@Override
	public int getFullID() {
		return (this.prefix << DIGITS_OF_VALUEPART) + ((getMiddleValuePart() << DIGITS_OF_SUFFIX) | getSuffix());
	}

	/**
	 * Beschreibt das Suffix des Identifiers (Darstellung eines Integers)
	 * @return suffix - Suffix des Identifiers
	 */
	public int getSuffix(){
		return suffix;
	}
	
}
