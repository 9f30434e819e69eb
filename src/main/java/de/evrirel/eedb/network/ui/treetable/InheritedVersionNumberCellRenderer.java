/*
 * Renders version number cells in bold when the VersionNumber has a configuration, and otherwise
 * leaves the font to the base hook.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.VersionNumber;

import java.awt.Component;
import java.awt.Font;

public class InheritedVersionNumberCellRenderer extends InheritedCellRenderer {

	@Override
	protected void setFont(Component res,
			ConfigurableAttributeRef<?, ?> aRef, InheritedValue<?> iValue,
			int row, int col) {
		// The cast assumes that every value in this column is a VersionNumber or null.
		VersionNumber v = (VersionNumber) iValue.getValue();
		if(v != null && v.getConfiguration() != null) {
			res.setFont(res.getFont().deriveFont(Font.BOLD));
		}
		else
			super.setFont(res, aRef, iValue, row, col);
	}
}
