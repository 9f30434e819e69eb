/*
 * Identifier for a method on a field: prefix 01, a middle part and a suffix that must be a
 * METHODSUFFIX value; getFullID packs them, so middle 3 with SET (1) gives (1<<14) + ((3<<4)|1) =
 * 16433.
 */
package de.evrirel.eedb.network.exchange.service.importing.identifier;

public class MethodOfFieldIdentifier extends AbstractOfFieldIdentifier {

	//Attribute
	
	/**
	 * middleValuePart beschreibt den mittleren Teil eines Identifiers eines verchachtelten Objektes
	 */
	private int middleValuePart;
	
	
	
	//Methoden
	
	public MethodOfFieldIdentifier(int pMiddleValuePart, int pSuffix){
		super(AbstractIdentifier.PREFIX_METHOD_OF_FIELD, pSuffix);
		
		// A suffix such as 7 throws here, and instantiateRightIdentifier catches that and returns
		// a WrongIdentifier.
		if(AbstractOfFieldIdentifier.METHODSUFFIX.getSuffixForValue(pSuffix) == null)
			throw new IllegalArgumentException("Suffix "+pSuffix+" not allowed");
		
		setMiddleValuePart(pMiddleValuePart);
	}
	
	public MethodOfFieldIdentifier(int pMiddleValuePart, AbstractOfFieldIdentifier.METHODSUFFIX pSuffix){
		this(pMiddleValuePart, pSuffix.getValue());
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
