/*
 * Base for the service checks; it only stores a check name that subclasses read.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

public abstract class AbstractServiceCheck {
	protected String name;

	public AbstractServiceCheck(String _name) {
		this.name = _name;
	}

}
