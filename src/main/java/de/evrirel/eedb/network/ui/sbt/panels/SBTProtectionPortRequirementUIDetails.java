/*
 * Supplies an AdditionalProtectionRelevantPortPanel as the top port panel, created on first
 * request and cached in the inherited panel field.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

public class SBTProtectionPortRequirementUIDetails extends AbstractSBTRelevantUIDetails {
	protected AbstractAdditionalPortPanel getTopAdditionalPortPanel() {
		if(panel == null) {
			panel = new AdditionalProtectionRelevantPortPanel();
			panel.setName("panel");		
		}
		
		return panel;		
	}
	
}
