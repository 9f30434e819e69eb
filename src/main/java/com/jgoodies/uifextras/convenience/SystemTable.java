package com.jgoodies.uifextras.convenience;

import com.jgoodies.uif.util.SystemUtils;
import com.jgoodies.uifextras.panels.PropertiesTable;

import javax.swing.JTable;

/**
 * Displays various system information. The system information attained form
 * the System class is extended.
 *
 */
public final class SystemTable extends PropertiesTable {

	/**
	 * Column headers are fixed; the leading spaces in "   Value" only indent the header text.
	 */
	public SystemTable() {
		super(
			SystemUtils.getExtendedSystemProperties(),
			new String[] { "Property", "   Value" });
	}

	/**
	 * Columns keep their own width instead of being squeezed to fit, so long values stay readable
	 * by horizontal scrolling.
	 */
	@Override
	protected int getAutoResizeMode() {
		return JTable.AUTO_RESIZE_OFF;
	}

	public String getTableName() {
		return "System Properties Table";
	}

	/**
	 * Update the inherent values 
	 */
	public void update() {
		this.setData(SystemUtils.getExtendedSystemProperties());
	}

}
