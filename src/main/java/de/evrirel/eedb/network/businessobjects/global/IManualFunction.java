package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.IConfigurable;

/**
 * Interface for functions that may be created manually or automatically.
 */
public interface IManualFunction extends IConfigurable {

	/**
	 * @return <code>true</code> if it was created manually by the user, <code>false</code> if automatically generated
	 */
	boolean isManuallyCreated();

	/**
	 * @param manuallyCreated
	 *            <code>true</code> if it was created manually by the user, <code>false</code> if automatically
	 *            generated
	 */
	void setManuallyCreated(boolean manuallyCreated);

	/**
	 * A marker flag kept next to the manual flag; setting it removes nothing by itself.
	 */
	boolean isMarkedAsDeleted();

	void setMarkedAsDeleted(boolean markedAsDeleted);
}
