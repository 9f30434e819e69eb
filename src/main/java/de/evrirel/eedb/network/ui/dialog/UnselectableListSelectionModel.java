package de.evrirel.eedb.network.ui.dialog;

import javax.swing.DefaultListSelectionModel;

/** 
 * This class can be used instead of the standard listSelection model to create a list
 * where no list items may be selected. 
 * 
 * A predefined cell renderer can be used, which shall than show the selected items in the list
 * without the possibility to unselect or even change the selection.
 */
public class UnselectableListSelectionModel extends DefaultListSelectionModel 
{
    /**
     * Prevent addition of selection intervals. 
     */
    @Override
    public void addSelectionInterval(int pIndex0, int pIndex1)
    {
        // Don't perform any operation !
    }

    /**
     * Prevent setting of selection intervals. 
     */
    @Override
    public void setSelectionInterval(int pIndex0, int pIndex1)
    {
        // Don't perform any operation !
    }
}
