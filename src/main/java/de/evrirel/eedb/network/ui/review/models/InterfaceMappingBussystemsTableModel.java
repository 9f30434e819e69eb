/*
 * Presents the bus systems of one interface mapping as table rows, with the bus system object
 * itself in the first column and its bus type name in the second. setModel must run before any
 * other call: it stores the mapping, loads the mapping's bus systems as rows, and stores the
 * factory that addRow needs for the selection dialog and for registering objects. addRow and
 * removeRows change the mapping first and then reload the rows from it, so the table follows the
 * mapping's list. Before adding, selected bus systems already mapped to a same-named vehicle
 * anywhere in the review version are dropped and listed in a warning.
 */
package de.evrirel.eedb.network.ui.review.models;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.collection.OrderedList;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceMappingBussystemsTableModel extends SortableOverColumnsTableModel implements TableActions
{
	/**
	 * Mapping whose bus system list backs the rows; null until setModel runs, and every action
	 * dereferences it.
	 */
	private InterfaceMapping interfaceMapping;
	private Factory mFactory;
	
	/**
	 * Despite its name, column 0 holds the Bussystem object, and it is the only sort key.
	 */
	private static final int COL_FAHRZEUG_NAME = 0;

	private final int[][] sortingColumns=
	{
		{ COL_FAHRZEUG_NAME }
	};
	
	private static final String COLUMN_NAMES[]=
	{
		"Bussysteme",
		"Bustyp"
	};

	public InterfaceMappingBussystemsTableModel()
	{
    	// Column 0 is declared as Bussystem because getValueAt returns the object itself there,
    	// not its name.
    	setColumnClasses( new Class[] {Bussystem.class, String.class} );
		setSortingColumns( sortingColumns );
	}

	public int getColumnCount()
	{
		return COLUMN_NAMES.length; 
	}
	
	public String getColumnName( int pColumnIndex)
	{
		return COLUMN_NAMES[pColumnIndex];
	}
	
    public Object getValueAt(int 	pRowIndex, int pColumnIndex) 
    {
    	// The cast holds because rows are only ever loaded from the mapping's getBussystems.
    	Bussystem bussystem = (Bussystem) getRowObject(pRowIndex);
    	
        switch (pColumnIndex)
        {
        	case COL_FAHRZEUG_NAME: return bussystem;
        	case 1: return bussystem.getBustypeName();        
        	// Only columns 0 and 1 exist; any other index throws.
        	default: throw new IllegalStateException("pColumnIndex="+pColumnIndex);
        }
    }

    private void setInterfaceMapping(final InterfaceMapping pInterfaceMapping)
    {
    	interfaceMapping = pInterfaceMapping;
    	setRowObjects(pInterfaceMapping.getBussystems());
    }

	/* (non-Javadoc)
	 * @see de.tellevo.swing.table.TableActions#addRow(Integer)
	 */
	public boolean addRow(Integer position)
	{
		// Uses the factory from setModel, so calling this before setModel fails on the null
		// factory.
		ElementListDialog lElementListDialog = new ElementListDialog(getFactory(), Bussystem.class, 2, false);
    	
		lElementListDialog.open();			
    	
		if(!lElementListDialog.hasBeenCanceled())
    	{ 			
    		Collection<Bussystem> bussystems = lElementListDialog.getSelectedObjects();
    		// Removes the duplicates from the selected collection itself, so the loop below adds
    		// only the remaining ones; the returned text names the removed ones.
    		String duplicateBussystems = removeDuplicateBussystems(bussystems);
    		// An empty string means nothing was removed, so the warning appears only when at least
    		// one duplicate was found.
    		if (duplicateBussystems.length() != 0)
    		{
    			String[] args = new String[1];
    			args[0] = duplicateBussystems;
    			Component parentComponent = MainController.getDefaultParentStaticFrame();
    			// All duplicate names, one per line, fill the single placeholder of the resource
    			// message.
    			String message = MessageFormat.format(ResourceUtils.getString("review.duplicatebussystems"),(Object[])args);
    			JOptionPane.showMessageDialog(parentComponent,message,"Warnung",JOptionPane.WARNING_MESSAGE);
    		}
    		for(Bussystem bussystem: bussystems)
    		{
    			// The object returned by registerObject is what goes into the mapping, not the
    			// object from the dialog.
    			Bussystem newBussystem = getFactory().registerObject(bussystem);
    			interfaceMapping.addBussystem(newBussystem);
    		}
    		// Returns true even when every selection was a duplicate and nothing was added; false
    		// only follows a cancelled dialog.
    		resetBussystems();
    		return true;
    	}
		return false;
	}

	/**
	 * Removes the bussystems which are already mapped to the same vehicle in this review version
	 * from the parameter and returns their names, one per line
	 * 
	 * @param enteredBussystems the selected bussystems
	 * @return names of the removed duplicates
	 */

	private String removeDuplicateBussystems(Collection<Bussystem> enteredBussystems) 
	{
		StringBuffer ret = new StringBuffer("");
		//Compare each entered bussystem with all existing ones for this reviewVersion!
		OrderedList<Interface> tInterfaces = getInterfaceMapping().getInterface().getReviewVersion().getInterfaces();
		// Walks every interface of the review version, including the one being edited, so a bus
		// system already in this very mapping also counts as a duplicate.
		for (Interface tInterface : tInterfaces)
		{
			OrderedList<InterfaceMapping> interfaceMappings = tInterface.getInterfaceMappings();
			for (InterfaceMapping currentMapping : interfaceMappings)
			{
				Vehicle vehicle = currentMapping.getVehicle();
				Collection<Bussystem> bussystems = currentMapping.getBussystems();
				for(Bussystem bussystem: bussystems)
				{
					// Vehicles are compared by name, not identity. For example, if bus system X is
					// in a mapping of vehicle "V1" on another interface and X is selected again
					// for "V1", X is removed and "X\n" is appended.
					if(enteredBussystems.contains(bussystem) && vehicle.getName().equals(getInterfaceMapping().getVehicle().getName()))
					{
						ret.append(bussystem.getName()).append("\n");
						// After removal, contains fails for later mappings, so a bus system found
						// in several mappings is named only once.
						enteredBussystems.remove(bussystem);
					}
				}
			}
		}
		return ret.toString();
	}

	private InterfaceMapping getInterfaceMapping() 
	{
		return interfaceMapping;
	}

	/* (non-Javadoc)
	 * @see de.tellevo.swing.table.TableActions#removeRows(int[])
	 */
	public void removeRows(final int[] pRowIndexes)
	{
		List<Bussystem> lRemovedRows = new ArrayList<Bussystem>( interfaceMapping.getBussystems());
		
        for (int pRowIndexe : pRowIndexes)
        {
            Bussystem bussystem = (Bussystem) getRowObject(pRowIndexe);
            interfaceMapping.removeBussystem(bussystem);
        }
        
        resetBussystems();
	}
	
	private void resetBussystems()
	{
		// Replaces all rows with the mapping's current list.
		setRowObjects(interfaceMapping.getBussystems());
	}

    public Factory getFactory()
	{
		return mFactory;
	}
	
    private void setFactory( Factory pFactory)
	{
       mFactory = pFactory;
	}
	
    /**
     * The mapping is set first because it loads the rows; loading does not need the factory.
     */
    public void setModel( final Factory pFactory, final InterfaceMapping interfaceMapping)
    {
		setInterfaceMapping(interfaceMapping);
		setFactory(pFactory);
    	
    }
	
}
