/*
 * Holds the value part for prefix PREFIX_METHOD_NO_FIELD (binary 00), so the inherited getFullID
 * returns the value part unchanged, e.g. 37 gives 37.
 */
package de.evrirel.eedb.network.exchange.service.importing.identifier;

public class MethodNoFieldIdentifier extends AbstractIdentifier {

	/**
	 * Speichert das valuePart des Identifiers (Darstellung eines Integers)
	 */
	private int valuePart;
	
	public MethodNoFieldIdentifier(int pValuePart){
		super(PREFIX_METHOD_NO_FIELD);
		valuePart = pValuePart;
	}
	
	
	
	//getter	
	@Override
	public int getValuePart(){
		return valuePart;
	}	
	public void setValuePart(int pValuePart){
		valuePart = pValuePart;
	}
	
}
