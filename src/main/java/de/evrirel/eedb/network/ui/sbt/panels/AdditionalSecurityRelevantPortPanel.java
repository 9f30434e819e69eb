/*
 * Shows only the reason of a security port requirement: initialize places the inherited reason
 * label and field, and setElement fills the field from the requirement.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;

public class AdditionalSecurityRelevantPortPanel extends
	AbstractAdditionalRelevantPortPanel
{
	/**
	 * Initialized the JPanel
	 */
	@Override
	protected void initialize()
	{
		add(getReasonLabel(), "1,1");
		add(getReasonField(), "3,1,7,1");
	}

	@Override
	public void setElement(AbstractPortRequirement element)
	{
		this.getReasonField().setText(((SecurityPortRequirement) element).getReason());
	}

}
