/*
 * Base for panels that show the transformations of one TransformationModule in a sortable table
 * chosen by the subclass, plus a shared PanelModifications view. setModel and setFactory forward
 * the module and factory to the subclass's table model. Table selection events set currTrafo and
 * then call the subclass's updateCurrentTransformation to show it. Editability is passed on to the
 * modifications panel, and a change of context configuration repaints the table.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.general.panels.PanelModifications;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.event.ListSelectionEvent;

public abstract class TransformationModuleDetails extends CaptionPanel {

	/** Modul dessen Transformationen angezeigt werden */
	protected TransformationModule module;
	/** Aktuell ausgewählte Transformation */
	protected Transformation currTrafo;

	private PanelModifications modificationsPanel;

	public PanelModifications getModificationsPanel() {
		if ( modificationsPanel == null ) {
			modificationsPanel = new PanelModifications();
			modificationsPanel.setName("modificationsPanel");
		}
		return modificationsPanel;
	}

	@Override
	public void setModel(final Object object) {
		// getTransformationModel is abstract, so the subclass must return a ready model here; it
		// is called on every setModel.
		module = (TransformationModule) object;
		getTransformationModel().setTransformationModule(module);
	}

	@Override
	public void setFactory(final Factory fct) {
		super.setFactory(fct);
		getTransformationModel().setFactory(fct);
	}

	public abstract PanelTableAddRemove getTransformationPanel();

	public abstract TransformationTableModel<? extends Transformation> getTransformationModel();

	public void updateTransformationSelection(final ListSelectionEvent e) {
		if ( !e.getValueIsAdjusting() ) {
			final JNewSortingTable table = getTransformationPanel().getSortingTable();
			// The bounds check maps no selection (-1), or an index past the row count, to a null
			// currTrafo.
			final int row = table.getSelectedSortedRow();
			if ( (0 <= row) && (row < getTransformationModel().getRowCount()) ) {
				currTrafo = getTransformationModel().getRowObject(row);
			}
			else {
				currTrafo = null;
			}
			updateCurrentTransformation();
		}
	}

	/**
	 * This hook is package-private, so a subclass has to be in this package to implement it.
	 */
	abstract void updateCurrentTransformation();

	/* ===== Getter / Setter ===== */
	// ==========================

	@Override
	public void setEditable(final boolean editable) {
		super.setEditable(editable);
		getModificationsPanel().setEditable(editable);
	}

	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		// Redraw the table for the changed context configuration
		getTransformationPanel().getSortingTable().updateUI();
	}

}// [class] TransformationModuleDetails
