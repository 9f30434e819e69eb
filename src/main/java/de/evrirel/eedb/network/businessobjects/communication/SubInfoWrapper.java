/*
 * Wraps one sub-info so it can serve as a key in hashed collections. equals uses the sub-info's
 * isEqual, hashCode uses hashCodeForIsEqual, and toString shows the name with its position. This
 * wrapper never has a range.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;

public class SubInfoWrapper extends AbstractSubInfoWrapper {

	public final AbstractSubInfo subInfo;

	public SubInfoWrapper(AbstractSubInfo subInfo) {
		this.subInfo = subInfo;
	}

	@Override
	public String toString() {
		return subInfo.getNameWithPosition();
	}

	@Override
	public int hashCode() {
		return subInfo.hashCodeForIsEqual();
	}

	@Override
	public boolean equals(Object rhs) {
		// Any object that is not a SubInfoWrapper, including null, is unequal.
		return rhs instanceof SubInfoWrapper && subInfo.isEqual(((SubInfoWrapper) rhs).subInfo);
	}

	@Override
	public AbstractSubInfo getSubInfo() {
		return subInfo;
	}

	@Override
	public SubTransformationRange getRange() {
		return null;
	}
}
