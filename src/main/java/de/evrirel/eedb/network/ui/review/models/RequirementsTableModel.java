/*
 * Presents a requirement module's positions as a two-column Swing table of requirement name and
 * pin. Every cell is read straight from the module's position list on each call, so the row count
 * always follows that list. Pin edits are written into the position objects. Added requirements
 * are registered with the factory before they reach the module, while removals and reorders act on
 * the module's own list. The factory is used only for registering added requirements.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.RequirementModulePosition;
import de.evrirel.eedb.network.factory.Factory;

import javax.swing.table.AbstractTableModel;

public class RequirementsTableModel extends AbstractTableModel {

	private RequirementModule mRequirementModule;

	private Factory mFactory;

	/**
	 * Header order must match the column constants below: index 0 is the requirement column and
	 * index 1 the pin.
	 */
	private final String[] mCOLUMN_NAMES = {
		"Anforderungen im Modul", "Pin" //$NON-NLS-1$ //$NON-NLS-2$
		};

	private static final int COLUMN_REQUIREMENT = 0;

	private static final int COLUMN_PIN = 1;

	public RequirementsTableModel(final RequirementModule pRequirementModule, final de.evrirel.eedb.network.factory.Factory pFactory)
	{
		mRequirementModule = pRequirementModule;
		mFactory = pFactory;
	}

	public int getRowCount()
	{
		return mRequirementModule.getRequirementModulePositions().size();
	}

	public int getColumnCount()
	{
		return mCOLUMN_NAMES.length;
	}

	public String getColumnName(int pColumnIndex)
	{
		return mCOLUMN_NAMES[pColumnIndex];
	}

	public Object getValueAt(final int pRowIndex, final int pColumnIndex)
	{
		// Rows map one-to-one onto positions by index, and a missing position yields an empty
		// string for every column.
		final RequirementModulePosition pos = mRequirementModule.getRequirementModulePositions().getAt(pRowIndex);

		Object lResult = null;
		if (pos == null)
		{
			return ""; //$NON-NLS-1$
		}

		switch (pColumnIndex)
		{

		case COLUMN_REQUIREMENT:
		{
			// A position without a requirement shows an empty name.
			lResult = pos.getRequirement() != null ? pos.getRequirement().getName() : ""; //$NON-NLS-1$
			break;
		}

		case COLUMN_PIN:
		{
			lResult = pos.getPin();
			break;
		}

		default:
		{
			lResult = ""; //$NON-NLS-1$
			break;
		}
		}

		return lResult;
	}

	public boolean isCellEditable(final int pRowIndex, final int pColumnIndex)
	{
		boolean lResult = false;

		switch (pColumnIndex)
		{
		case COLUMN_REQUIREMENT:
		{
			lResult = false;
			break;
		}
		case COLUMN_PIN:
		{
			// Only the pin is editable, and only when the position's requirement has a category
			// that reports itself component-based; a requirement without a category stays
			// read-only.
			final RequirementModulePosition lAnforderungsModulPosition = mRequirementModule.getRequirementModulePositions().getAt(pRowIndex);
			if (lAnforderungsModulPosition.getRequirement().getRequirementCategory() != null
					&& lAnforderungsModulPosition.getRequirement().getRequirementCategory().isComponentBased())
			{
				lResult = true;
			}
			else
			{
				lResult = false;
			}
			break;
		}
		default:
			break;
		}
		return lResult;
	}

	/**
	 * Setzt einen neuen Wert der bearbeitbaren Spalte.
	 * 
	 * @param pValue
	 *            der neue Wert der Zelle.
	 */
	public void setValueAt(final Object pValue, final int pRowIndex, final int pColumnIndex)
	{
		switch (pColumnIndex)
		{
		case COLUMN_PIN:
		{
			final RequirementModulePosition lRequirementModulePosition = mRequirementModule.getRequirementModulePositions().getAt(pRowIndex);
			if (lRequirementModulePosition == null)
			{
				return;
			}

			try
			{
				// Text such as "12" becomes pin 12, while text like "abc" or a null value throws
				// NumberFormatException and clears the pin to null.
				final Integer lPin = Integer.valueOf((String) pValue);
				lRequirementModulePosition.setPin(lPin);
			}
			catch (final NumberFormatException pNumberFormatException)
			{
				lRequirementModulePosition.setPin(null);
			}
			break;
		}
		default:
			break;
		}
		// Fired for every column, including columns where nothing was written.
		fireTableCellUpdated(pRowIndex, pColumnIndex);
	}

	public void addRequirement(final Requirement pRequirement)
	{
		// The module receives the instance returned by the factory rather than the argument.
		final Requirement lRequirement = mFactory.registerObject(pRequirement);
		mRequirementModule.addRequirement(lRequirement);
		fireTableDataChanged();
	}

	public void removeRequirementAt(final int pPositionNumber)
	{
		final RequirementModulePosition lRequirementModulePosition = mRequirementModule.getRequirementModulePositions().getAt(pPositionNumber);
		// The requirement link is cleared before the position leaves the module.
		lRequirementModulePosition.setRequirement(null);
		mRequirementModule.removeRequirementModulePosition(lRequirementModulePosition);

		fireTableDataChanged();
	}

	public void moveUp(final int pPos)
	{
		// Index 0 is already first and is skipped; unlike the add and remove methods, no table
		// event is fired here.
		if (pPos > 0)
			mRequirementModule.getRequirementModulePositions().movePositionUp(mRequirementModule.getRequirementModulePositions().getAt(pPos));
	}

	public void moveDown(final int pPos)
	{
		// With three positions, index 2 is last and is ignored; no table event is fired here
		// either.
		if (pPos < mRequirementModule.getRequirementModulePositions().size() - 1)
			mRequirementModule.getRequirementModulePositions().movePositionDown(mRequirementModule.getRequirementModulePositions().getAt(pPos));
	}

}
