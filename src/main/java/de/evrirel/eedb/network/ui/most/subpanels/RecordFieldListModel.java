package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;

import javax.swing.AbstractListModel;

/**
 * This list model holds the field positions of an
 * AbstractParameterRecordProperty, ordered by position.
 * 
 */
public class RecordFieldListModel extends AbstractListModel
{
	private AbstractParameterRecordProperty recordProperty;

	/**
	 * Default constructor.
	 */
	public RecordFieldListModel()
	{
	}

	/**
	 * The list content has been changed (by any cause) and the associated UI
	 * must refresh itself.
	 */
	public void fireContentsChanged()
	{
		// Reporting index 0 to 0 is used for any change in content, whatever its size.
		this.fireContentsChanged(this, 0, 0);
	}

	/**
	 * This method returns the entry at the passed in index (as defined the list
	 * model).
	 * 
	 * @param i
	 *            index into the list
	 * @return the field position at the index or null in the absence of an
	 *         attached record
	 */
	public Object getElementAt(int i)
	{
		Object result = null;

		if (recordProperty != null)
		{
			// The ordered collection is copied to an array on every call, so each lookup costs
			// time linear in the field count. An out-of-range i throws
			// ArrayIndexOutOfBoundsException.
			result = recordProperty.getFieldPositionsOrderByPosition().toArray()[i];
		}

		return result;
	}

	/**
	 * Returns the value of the recordProperty.
	 * 
	 * @return AbstractParameterRecordProperty.
	 */
	AbstractParameterRecordProperty getRecordProperty()
	{
		return this.recordProperty;
	}

	/**
	 * This method returns the list size determined by the entries of the
	 * attached record.
	 * 
	 * @return integer value or 0 if no attached record
	 */
	public int getSize()
	{
		int result = 0;

		if (recordProperty != null)
		{
			// The size comes from getFieldPositions() and elements from the ordered variant; both
			// must hold the same count.
			result = recordProperty.getFieldPositions().size();
		}

		return result;
	}

	/**
	 * Sets the value of the recordProperty to the passed in value.
	 * 
	 * @param recordProperty
	 *            contains the value of the recordProperty
	 */
	public void setRecordProperty(AbstractParameterRecordProperty recordProperty)
	{
		this.recordProperty = recordProperty;
		this.fireContentsChanged();
	}
}
