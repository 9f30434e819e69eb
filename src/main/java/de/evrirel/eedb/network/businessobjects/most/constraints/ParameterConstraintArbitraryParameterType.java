/*
 * Parameter constraint that accepts every parameter: checkConstraint returns true without looking
 * at its argument, so a collection check never reports an error for it.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

/**
 * Label class, accepts any parameter. Does nothing.
 *
 */
public class ParameterConstraintArbitraryParameterType extends AbstractParameterConstraint
		implements ParameterConstraint
{

	/**
	 * @see ParameterConstraint#checkConstraint(AbstractParameter)
	 */
	@Override
	public boolean checkConstraint( AbstractParameter pParam )
	{
		return true;
	}

	@Override
	public String getName()
	{
		return "ArbitraryParameterType";
	}
}
