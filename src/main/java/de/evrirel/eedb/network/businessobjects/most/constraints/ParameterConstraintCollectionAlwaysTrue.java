package de.evrirel.eedb.network.businessobjects.most.constraints;

import java.util.Collection;

/**
 * Label class that does not check anything and accepts all parameters.
 *
 */
public class ParameterConstraintCollectionAlwaysTrue implements ParameterConstraintCollection
{
	/** Does not check anything */
	public void checkConstraint( Collection params, ConstraintCheckResult pResult )
	{
	}

	/** Implements Singleton pattern */
	private static ParameterConstraintCollectionAlwaysTrue singleInstance;

	/** has no parameters, can therefore use singleton pattern */
	public static ParameterConstraintCollection getInstance()
	{
		// This lazy creation is not synchronized, so concurrent first calls may each create an
		// instance; since the object holds no state, that is harmless.
		if (singleInstance == null)
			singleInstance = new ParameterConstraintCollectionAlwaysTrue();
		return singleInstance;
	}

}
