/*
 * Exposes an object's parameter property for reading, which may throw, and for replacing.
 */
package de.evrirel.eedb.network.businessobjects.most;

public interface ParameterPropertied {
	
	public ParameterProperty getProperty() throws ParameterTypeException;
	
	public void resetProperty(ParameterProperty property);

}
