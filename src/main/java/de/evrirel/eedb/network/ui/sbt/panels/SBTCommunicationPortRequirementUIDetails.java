/*
 * Details view for a communication port requirement: it uses AdditionalCommunicationPortPanel as
 * its bottom panel, has no top panel and shows the delete button. It keeps the add-to-structure
 * button in step with the element. updateButtonState runs after commit events and after port
 * connection changes. The button is shown only when some connection is active, and enabled only
 * for an editable factory, a user allowed to modify the element's class and a signal not yet in a
 * message structure.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.beans.PropertyChangeEvent;

public class SBTCommunicationPortRequirementUIDetails extends
    AbstractSBTRequirementUIDetails
{
	/** Text Bottom content panel */
	private AdditionalCommunicationPortPanel panel;

	/**
	 * Gets the bottom content panel, creating it on first use.
	 * 
	 * @return javax.swing.JPanel
	 */
	@Override
	protected AbstractAdditionalPortPanel getBottomAdditionalPortPanel()
	{
		if (panel == null)
		{
			panel = new AdditionalCommunicationPortPanel();
			panel.setName("panel"); //$NON-NLS-1$
		}
		return panel;
	}

	/**
	 * Get caption for Panel
	 */
	@Override
	public String getCaption()
	{
		return resGUI.getString("SBTRequirementUIDetails.Title"); //$NON-NLS-1$
	}

	/**
	 * Use Top content panel - is initialized to null
	 */
	@Override
	protected AbstractAdditionalPortPanel getTopAdditionalPortPanel()
	{
		return null;
	}

	/**
	 * Show delete button { @inheritDoc }
	 * 
	 * @see de.evrirel.eedb.network.ui.sbt.panels.AbstractSBTRequirementUIDetails#showDeteleButton()
	 */
	@Override
	protected boolean showDeteleButton()
	{
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		// Buttons are refreshed only after the superclass has handled the event, and only for
		// commit events while something is selected.
		if (evt.getPropertyName() == "commit"
		    && MainController.getInstance().getMainModel().getSelection() != null)
		{
			updateButtonState();
		}
	}

	/** { @inheritDoc } */
	@Override
	protected void updateButtonState()
	{
		if (element == null)
		{
			return;
		}
		getCommitPanel().updateButtonState();
		getAddToStructureButton().setVisible(existsPerformActivation());
		final boolean isEnabled = getFactory().isEditable() && getFactory().getUser().isAllowedToModify(element.getClass());
		getAddToStructureButton().setEnabled(isEnabled && !checkIsSignalInStructure());
	}

	
	private boolean checkIsSignalInStructure()
	{
		final Signal signal = SBTHelper.findActiveSignal(getFactory(), element);
		// Only the first config connection decides the configuration; with no connections cfg is
		// null and the result is false, so the add button is not blocked by this check.
		final Configuration cfg = element.getConfigConnections().isEmpty() ? null : SBTHelper.findConfiguration(getFactory(), element.getConfigConnections().iterator().next());
		return signal != null && cfg != null && !signal.getMessageStructures(cfg).isEmpty();
	}
	
	private boolean existsPerformActivation()
	{
		for (final PortConfigConnection conn : element.getConfigConnections())
		{
			final Boolean include = conn.getInclude();
			// A connection counts when it is not marked for deletion and its include flag is true
			// or unset; for example, include null counts as included.
			if (!conn.isDelete() && (include == null || include))
			{
				return true;
			}
		}
		return false;
	}

	/** { @inheritDoc } */
	@Override
	public void portConnectionChanged(PortConfigConnection c,
	    boolean addedToStructure)
	{
		// Buttons are updated before the superclass sees the change.
		updateButtonState();
		super.portConnectionChanged(c, addedToStructure);
	}
}
