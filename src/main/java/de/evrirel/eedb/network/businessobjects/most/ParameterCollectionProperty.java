/*
 * Abstract ParameterProperty subtype with no state of its own; both constructors only delegate
 * upward.
 */
package de.evrirel.eedb.network.businessobjects.most;

@SuppressWarnings("serial")
public abstract class ParameterCollectionProperty extends ParameterProperty 
{
	public ParameterCollectionProperty()
	{
		super();
	}
	
	public ParameterCollectionProperty(AbstractParameterType type)
	{
		super(type);
	}
	

}
