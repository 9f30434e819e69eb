package de.evrirel.eedb.network.businessobjects;

/**
 * BusinessObjects which depend on a superior model object.
 */
public
interface Dependent {

	/**
	 * The superior object this one depends on; release checks are passed on to it.
	 */
	public Independent getIndependent();
}
