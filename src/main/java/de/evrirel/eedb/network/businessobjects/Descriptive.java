package de.evrirel.eedb.network.businessobjects;

/**
 * an interface for objects with a description
 */
public interface Descriptive {

	/**
   	 * Beschreibt wozu der Vorgang dient bzw. was zur diesem Vorgang gemacht wurde.
   	 * @param description description
   	 */
	public void setDescription(String description);
	
	/**
	 * Learn something about the description
	 * @return the description
	 */
    public String getDescription();
    
}
