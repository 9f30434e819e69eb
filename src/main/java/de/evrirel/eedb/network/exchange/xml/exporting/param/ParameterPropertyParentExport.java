/*
 * Lets a parameter property export get its XML parameter-type tag and owning function from its
 * parent.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;

public interface ParameterPropertyParentExport
{
	
	public String getXmlParamTypeAsParent();

	public AbstractFunction getFunction();
}
