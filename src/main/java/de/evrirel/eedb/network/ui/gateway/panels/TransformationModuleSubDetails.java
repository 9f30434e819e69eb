package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.event.ListSelectionEvent;

/**
 * Base class for all modules that support subtransformations
 * 
 * 
 */
public abstract class TransformationModuleSubDetails
    extends TransformationModuleDetails
{
	
	/**
	 * current selected sub-transformation (null if the selection is empty)
	 */
	protected SubTransformation currSubtrafo;
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails
	 */
	@Override
	public void setFactory(Factory fct)
	{
		super.setFactory(fct);
		getModificationsPanel().setFactory(fct);
		getSubtrafoModel().setFactory(fct);
	}
	
	/**
	 * @return the model for the sub transformation table
	 */
	public abstract SubTransformationTableModel<? extends SubTransformation> getSubtrafoModel();
	
	/**
	 * @return the panel that displays the sub transformation table
	 */
	public abstract PanelTableEditSubTransformation getSubtrafoPanel();
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails
	 */
	@Override
	public void setModel(Object object)
	{
		super.setModel(object);
		// The sub-transformation model follows the module set by the superclass, so this must run
		// after super.setModel.
		getSubtrafoModel().setTransformationModule(module);
	}
	
	/**
	 * select a different sub transformation
	 * 
	 * @param e
	 *            selection event
	 */
	public void updateSubTransformationSelection(ListSelectionEvent e)
	{
		// Intermediate events of a drag are ignored; the selection is read once it settles.
		if(!e.getValueIsAdjusting())
		{
			JNewSortingTable table = getSubtrafoPanel().getSortingTable();
			int row = table.getSelectedSortedRow();
			// Any row outside the model (e.g. -1 for no selection) clears the current
			// sub-transformation instead of failing.
			if(0 <= row && row < getSubtrafoModel().getRowCount())
			{
				currSubtrafo = getSubtrafoModel().getRowObject(row);
			}
			else
			{
				currSubtrafo = null;
			}
			updateCurrentSubTransformation();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails#updateCurrentTransformation()
	 */
	@Override
	public void updateCurrentTransformation()
	{
		// Switching the parent transformation drops the sub-transformation selection, so the
		// details panel never shows a sub-transformation of another transformation.
		getSubtrafoModel().setTransformation(currTrafo);
		// Adding sub-transformations needs both an editable view and a selected parent
		// transformation.
		getSubtrafoPanel().getAddButton().setEnabled(isEditable() && currTrafo != null);
		getSubtrafoPanel().getAddAllButton().setEnabled(isEditable() && currTrafo != null);
		currSubtrafo = null;
		updateCurrentSubTransformation();
	}
	
	/**
	 * update the details GUI for the current sub transformation
	 */
	public void updateCurrentSubTransformation()
	{
		// A null sub-transformation is passed on as is and clears the details panel.
		getModificationsPanel().setModel(currSubtrafo);
	}
	
}
