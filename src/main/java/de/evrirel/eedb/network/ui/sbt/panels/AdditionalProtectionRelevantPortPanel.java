/*
 * Shows the ASIL level and the reason of a protection port requirement side by side. initialize
 * places the ASIL label and field along with the inherited reason label and field, and setElement
 * fills both texts from the requirement.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class AdditionalProtectionRelevantPortPanel extends
	AbstractAdditionalRelevantPortPanel
{

	private JTextArea asilField;
	private JLabel asilLabel;

	/**
	 * Initialized the JPanel
	 */
	@Override
	protected void initialize()
	{
		// The ASIL field spans columns 3 and 4; the reason block starts at column 6, with its
		// field spanning columns 8 and 9.
		add(getAsilLabel(), "1,1");
		add(getAsilField(), "3,1,2,1");
		
		add(getReasonLabel(), "6,1");
		add(getReasonField(), "8,1,2,1");
	}

	/**
	 * This method initializes asilLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getAsilLabel()
	{
		if (asilLabel == null)
		{
			asilLabel = new javax.swing.JLabel(resGUI.getString("AdditionalProtectionRelevantPortPanel.ASIL")); //$NON-NLS-1$
			asilLabel.setName("AsilLabel"); //$NON-NLS-1$
		}
		return asilLabel;
	}

	/**
	 * Initializes the asil field
	 * 
	 * @return the field to show the asil level of the requirement
	 */
	public javax.swing.JTextArea getAsilField()
	{
		if (asilField == null)
		{
			asilField = new javax.swing.JTextArea();
			asilField.setName("asilField"); //$NON-NLS-1$
			asilField.setEditable(false);
			// The field is read-only yet enabled, so its text is not drawn greyed out; two wrapped
			// rows leave room for longer values.
			asilField.setEnabled(true);
			asilField.setBorder(new LineBorder(Color.GRAY, 1));
			asilField.setLineWrap(true);
			asilField.setRows(2);
			asilField.setAlignmentX(2);
			asilField.setAlignmentY((float) 1.0);
		}
		return asilField;
	}

	@Override
	public void setElement(AbstractPortRequirement p_element)
	{
		// Requires a non-null ProtectionPortRequirement, since both lines cast the element and
		// call it directly.
		this.getAsilField().setText(((ProtectionPortRequirement) p_element).getAsil());
		this.getReasonField().setText(((ProtectionPortRequirement) p_element).getReason());
	}

}
