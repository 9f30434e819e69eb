/*
 * Shows IP address cells as the value's string passed through EthernetHelper.compressIPaddress,
 * with empty text for a null value.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;

public class InheritedIPStringCellRenderer extends InheritedCellRenderer {

	@Override
	protected String getText(ConfigurableAttributeRef<?, ?> aRef, InheritedValue<?> iValue, int row, int col) {
		Object v = iValue.getValue();
		return (v==null) ? "" : EthernetHelper.compressIPaddress(v.toString()); //$NON-NLS-1$
	}

}
