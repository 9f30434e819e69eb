package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.OrderedList;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel of the interfaces of a review version.
 */
public class InterfaceTableModel extends AbstractTableModel
{
	private ReviewVersion reviewVersion = null;
	private Factory factory = null;

	private static final int COLUMN_MODULE = 0;

	/**
	 * Returns the name of the given column
	 * 
	 * @param pColumn column index
	 * 
	 * @return name of column
	 */
	public String getColumnName(final int pColumn)
	{
		String result = "";

		if (pColumn == COLUMN_MODULE)
		{
			result = "Schnittstelle";
		}

		return result;
	}

    /**
     * Sets the interfaces to be shown in the table
     * 
     * @param pFactory factory of interfaces
     * @param pReviewVersion parent object
     */
	public void setModel(Factory pFactory, ReviewVersion pReviewVersion)
	{
		reviewVersion = pReviewVersion;

		factory = pFactory;
	}

	/* 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 1;
	}

	/* 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// A model with no review version set shows zero rows instead of failing.
		if (reviewVersion != null && reviewVersion.getInterfaces() != null)
		{
			return reviewVersion.getInterfaces().size();
		}
		else
		{
			return 0;
		}
	}

	/* 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(final int pRowIndex, final int pColumnIndex)
	{
		Object result = null;

		// Needs a review version to be set; getRowCount guards against null, but this method does
		// not.
		Interface lInterface = reviewVersion.getInterfaces().getAt(pRowIndex);
		if (lInterface == null)
		{
			return result;
		}

		if (pColumnIndex == COLUMN_MODULE)
		{
			result = lInterface.getName();
		}

		return result;
	}

	/** Moves one row up
	 * */
	public void moveUp(int pPos)
	{
		// Row 0 cannot move up; the whole table is redrawn because two rows swap places.
		if (pPos > 0)
		{
			reviewVersion.getInterfaces().movePositionUp(reviewVersion.getInterfaces().getAt(pPos));
			fireTableDataChanged();
		}
	}

	/** Moves one row down
	 * */
	public void moveDown(int pPos)
	{
		// The last row cannot move down.
		if (pPos < reviewVersion.getInterfaces().size() - 1)
		{
			reviewVersion.getInterfaces().movePositionDown(reviewVersion.getInterfaces().getAt(pPos));
			fireTableDataChanged();
		}
	}

	public void addInterface()
	{	
		addInterface("Neue Schnittstelle");
	}
	
	public void addInterface(String name)
	{	
		Interface lInterface = new Interface();
		lInterface.setName(name);
		// The registered object returned by the factory is added, not the new instance.
		lInterface = factory.registerObject(lInterface);
		reviewVersion.addInterface(lInterface);
		fireTableDataChanged();
	}
	
	public void removeInterface(Interface pInterface)
	{	
		if (pInterface != null)
		{
			// Removal is left to the interface itself through the factory; the table is refreshed
			// afterwards.
			pInterface.release(factory);
			fireTableDataChanged();
		}
	}

	/**
	 *
	 *@see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		// Every cell is editable, and setValueAt treats every value as the new name.
		return  true;
	}

	/**
	 *
	 *@see javax.swing.table.TableModel#setValueAt(Object, int, int)
	 */
	public void setValueAt(final Object name, final int rowIndex, final int columnIndex)
	{				
			OrderedList<Interface> tInterfaces = reviewVersion.getInterfaces();
			tInterfaces.getAt(rowIndex).setName((String)name);
	}
}
