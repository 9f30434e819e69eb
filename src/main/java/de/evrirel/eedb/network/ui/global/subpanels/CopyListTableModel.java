/*
 * Shows the strings of a CopyList in one read-only, sortable column. Rows are never edited in
 * place. addRow asks for a new string in a validating dialog, and removeRows deletes strings by
 * value. Both write to the CopyList and then rebuild all rows from it with resetEntries.
 * setCopyList must be called first, since every other operation reads the list.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.ValidatingInputDialog;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.StringUtilities;

import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public class CopyListTableModel extends SortableOverColumnsTableModel<String> implements TableActions
{
    private static ResourceBundle resGUI = GUIResources.getBundle();
    private static final Class<?>[] COLUMN_CLASSES =
    {
        String.class
    };
    
    private static final String[] COLUMN_NAMES =
    {
    	resGUI.getString("CopyListTableModel.COLUMN")
    };

    private static final int COL_NAME = 0;
    private static final int[][] SORTING_COLUMNS =
    { 
    	{COL_NAME}
    };

    private CopyList copyList;

    /**
     * Neues Tabellenmodell für die Einträge einer Copy-Liste
     */
    public CopyListTableModel()
    {
        super( COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS );
    }

    public boolean addRow(Integer insertAfter)
    {
		final CopyList cl = getCopyList();

		// The validator returns an error text for empty input, for a string already in the list or
		// for input containing a comma. It returns null to accept the input.
		ValidatingInputDialog dialog =
				new ValidatingInputDialog(MainController.getDefaultParentStaticFrame(),
						                  resGUI.getString("CopyListTableModel.ADD.MESSAGE"),
						new ValidatingInputDialog.IValidator()
						{
							public String validateInput(final String input)
							{
								if (!StringUtilities.notEmpty(input))
									return resGUI.getString("CopyListTableModel.ENTRY.EMPTY");
								else if (cl.getStrings().contains(input))
									return resGUI.getString("CopyListTableModel.ENTRY.EXISTS");
								else if (input.indexOf(",") >= 0)
									return resGUI.getString("CopyListTableModel.ENTRY.Invalid");

								return null;
							}
						});

		dialog.setVisible(true);

		// The text is read after setVisible returns. Only non-empty text is added, so an empty
		// result leaves the list unchanged.
		final String text = dialog.getValidatedText();
		if (StringUtilities.notEmpty(text))
		{
			getCopyList().addString(text);
			resetEntries();
		}
		
        // The result is true whether or not a string was added.
        return true;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }

    public void removeRows( final int[] rowIndexes )
    {
    	// Row indexes are resolved to strings before anything is removed, and the set merges
    	// repeats. For example, indexes {0, 0, 1} over rows A, B remove A and B once each.
    	final Set< String >  entriesToRemove = new HashSet< String >();
    	
        for( int rowIndex : rowIndexes )
            entriesToRemove.add( getRowObject( rowIndex ) );

        for( final String string : entriesToRemove )
        	getCopyList().removeString( string );

        resetEntries();
    }

    // MVC General

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // There is only one column, so the column index is ignored.
        return getEntry(rowIndex);
    }

    public void resetEntries()
    {
    	setRowObjects( getCopyList().getStrings() );
    }

	private String getEntry(int rowIndex)
    {
        return getRowObject(rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

	/**
	 * Liefert die aktuelle Copy-Liste
	 */
    public CopyList getCopyList()
	{
		return copyList;
	}

    /**
     * @param copyList Die Copy-Liste setzen, die das TableModel verwenden soll, muss gesetzt sein,
     * 				   bevor irgendetwas ausgeführt wird.
     */
	public void setCopyList(CopyList copyList)
	{
		this.copyList = copyList;
		// Rows are loaded from the new list immediately.
		resetEntries();
	}
}
