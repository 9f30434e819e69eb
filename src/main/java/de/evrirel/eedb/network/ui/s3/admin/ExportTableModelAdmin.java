package de.evrirel.eedb.network.ui.s3.admin;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.s3.ExportTableModel;

/**
 * Adds a seventh column, index 6, that shows the user of each export.
 */
public class ExportTableModelAdmin extends ExportTableModel 
{

	public ExportTableModelAdmin(Factory f) 
	{
		super(f);
	}

	@Override
	public int getColumnCount() 
	{
		return 7;
	}
	
	/**
	 * Rückgabe des Spaltenwerts für das übergebene Objekt
	 * 
	 * @param pNode Node in der TreeTable
	 * @param pColumn Der Index der Spalte
	 * @return Der Wert, der in dieser Spalte angezeigt werden soll
	 */
	@Override
	public Object getValueAt(Object pNode, int pColumn)
	{
		// Column 6 is answered here; all other columns go to the base model.
		return pColumn == 6 ? getExport(pNode).getUser() : super.getValueAt(pNode, pColumn);
	}

	@Override
	public String getColumnName(int column) 
	{
		// The header is the fixed word "User" and does not come from the resource bundle.
		return column == 6 ? "User" : super.getColumnName(column);
	}

}
