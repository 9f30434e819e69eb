/*
 * Supplies the details view for relevant port requirements: the top additional panel is created
 * once on first request, no bottom panel is used, and the add-to-structure button is hidden
 * whenever button state updates.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;

public abstract class AbstractSBTRelevantUIDetails extends AbstractSBTRequirementUIDetails {

	protected AbstractAdditionalRelevantPortPanel panel;


	@Override
	protected AbstractAdditionalPortPanel getTopAdditionalPortPanel() {
		if (panel == null) {
			// With an empty initialize, this panel adds no reason label or field; setElement
			// ignores its element.
			panel = new AbstractAdditionalRelevantPortPanel() {
				@Override
				public void setElement(AbstractPortRequirement element) {
				}


				@Override
				protected void initialize() {
				}
			};
			panel.setName("panel");
		}
		return panel;
	}


	@Override
	public String getCaption() {
		return resGUI.getString("SBTRequirementUIDetails.Title");
	}
	
	@Override
   protected AbstractAdditionalPortPanel getBottomAdditionalPortPanel() {
      return null;
   }


	@Override
	protected void updateButtonState() {
		getCommitPanel().updateButtonState();
		// Runs after the commit panel update, on every call.
		getAddToStructureButton().setVisible(false);
	}
}
