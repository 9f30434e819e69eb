/*
 * Base for named TP model elements whose string form is always their name.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.INameable;

public abstract class TPElem implements INameable {
	@Override
	public final String toString() {
		return getName();
	}
}
