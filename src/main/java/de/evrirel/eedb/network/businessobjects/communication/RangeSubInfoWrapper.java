/*
 * Wraps a sub transformation range together with a communication direction so it can stand where a
 * sub info wrapper is expected, showing the range's name for that direction.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;

public class RangeSubInfoWrapper extends AbstractSubInfoWrapper {

    /**
     * The wrapped element
     */
    public final SubTransformationRange range;
    public final CommNode.Direction dir;

    public RangeSubInfoWrapper(final SubTransformationRange range, final CommNode.Direction dir) {
        this.range = range;
        this.dir = dir;
    }

    @Override
    public String toString() {
        return this.range.getNameWithPosition(this.dir);
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashing consistent with equals, which compares only the range via
        // isEqual and ignores dir.
        return 0;
    }

    @Override
    public boolean equals(final Object rhs) {
        return (rhs instanceof RangeSubInfoWrapper) && this.range.isEqual(((RangeSubInfoWrapper) rhs).range);
    }

	@Override
	public AbstractSubInfo getSubInfo() {
		return null;
	}

	@Override
	public SubTransformationRange getRange() {
		return range;
	}
}
