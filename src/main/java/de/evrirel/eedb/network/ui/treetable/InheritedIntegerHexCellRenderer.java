/*
 * Shows Integer cells as hex text when their column's ref is switched on in this class's own
 * HEX_MODE_MAP, separate from the BigInteger renderer's map.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.StringUtilities;

import java.util.HashMap;

public class InheritedIntegerHexCellRenderer extends
		InheritedCellRenderer {

	/** Maps columns that have "hex mode on" to "true" */
	public static final HashMap<ConfigurableAttributeRef<?,?>, Boolean> HEX_MODE_MAP =
														new HashMap<ConfigurableAttributeRef<?,?>, Boolean>();
	@Override
	protected String getText(ConfigurableAttributeRef<?, ?> aRef, InheritedValue<?> iValue, int row, int col) {
		Object v = iValue.getValue();
		if(v != null && displayHex(aRef)) {
			// The Integer is widened to long before hex formatting.
			return StringUtilities.toHexString(((Integer)v).longValue());
		}
		return super.getText(aRef, iValue, row, col);
	}

	private boolean displayHex(ConfigurableAttributeRef<?, ?> aRef) {
		// A ref with no entry counts as off, and the null check prevents unboxing null.
		return (HEX_MODE_MAP.get(aRef) != null) && HEX_MODE_MAP.get(aRef);
	}
}
