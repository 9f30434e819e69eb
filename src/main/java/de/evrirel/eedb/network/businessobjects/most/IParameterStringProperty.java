package de.evrirel.eedb.network.businessobjects.most;

import java.math.BigInteger;

/**
 * Length may be null when it was never set.
 */
public interface IParameterStringProperty
{
	public static final String[] DIFF_ATTRIBUTES = new String[]{"lengthAsString"};

	/**
	 * Access the length of string parameters, or null, if the actual length has
	 * been not set.
	 * 
	 * @return <b>length</b>
	 */
	public BigInteger getLength();

	/**
	 * Access the length of string parameters, or null, if the actual length has
	 * been not set.
	 * 
	 * @return <b>lengthAsString</b>
	 */
	public String getLengthAsString();


}
