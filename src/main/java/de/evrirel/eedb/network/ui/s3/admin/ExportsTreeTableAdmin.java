/*
 * Sets seven column widths for the admin table, the seventh for the model's user column.
 */
package de.evrirel.eedb.network.ui.s3.admin;

import de.evrirel.eedb.network.ui.s3.ExportsTreeTable;

public class ExportsTreeTableAdmin extends ExportsTreeTable {

	@Override
	protected int[] getColSizes() 
	{
		return new int[] {250, 150, 150, 170, 130, 150, 250};
	}
}
