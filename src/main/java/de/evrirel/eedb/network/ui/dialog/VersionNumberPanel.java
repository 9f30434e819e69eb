/*
 * Builds a small titled panel where the user picks either a version number taken from a file or
 * one typed into a text field. Two radio buttons in one ButtonGroup drive the field: item
 * listeners make it editable when the typed option is selected and read-only when the file option
 * is. getNumber reads the result and returns null for the file option. The getters create the
 * components lazily, and initialize, called from the constructor, lays them out once.
 */
package de.evrirel.eedb.network.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class VersionNumberPanel extends JPanel 
{
	/**
	 * Loaded once for the class; every visible text comes from a key in this bundle, and a missing
	 * bundle makes class initialization fail.
	 */
	private static ResourceBundle resGUI = ResourceBundle
			.getBundle ("GUI"); //$NON-NLS-1$

	private JTextField versionNumberTextField = null;
	private JRadioButton fromXMLRadioButton = null;
	private JRadioButton otherRadioButton = null;

	/**
	 * This is the default constructor
	 */
	public VersionNumberPanel() 
	{
		super ();
		initialize ();
		setName ("VersionNumberPanel"); //$NON-NLS-1$
	}

	/**
	 * Only the SELECTED transition matters here; this button's DESELECTED event is ignored because
	 * selecting the other button sets the field's state.
	 */
	public void deselectNumberField (ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange () == ItemEvent.SELECTED)
			getVersionNumberTextField ().setEditable (false);
	}

	/**
	 * This method initializes fromXMLRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getFromXMLRadioButton() 
	{
		// Created already selected, so the file option is the default before the group is built.
		if (fromXMLRadioButton == null) 
		{
			fromXMLRadioButton = new JRadioButton ();
			fromXMLRadioButton.setSelected (true);
			fromXMLRadioButton.setText (VersionNumberPanel.resGUI.
					getString ("VersionNumber.RadioButton.FromFile")); //$NON-NLS-1$
			fromXMLRadioButton.setName ("fromXMLRadioButton"); //$NON-NLS-1$
		}
		return fromXMLRadioButton;
	}

	/**
	 * Retrieves the entered number, or null if the number is to be taken
	 * from the file
	 * 
	 * @return the chosen number or null
	 */
	public String getNumber ()
	{
		// Returns the text as typed, so an empty field under the typed option gives an empty
		// string, not null.
		return (getFromXMLRadioButton ().isSelected ()) ? null 
				: getVersionNumberTextField ().getText ();
	}
	
	/**
	 * This method initializes otherRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getOtherRadioButton() 
	{
		if (otherRadioButton == null) 
		{
			otherRadioButton = new JRadioButton ();
			otherRadioButton.setText (VersionNumberPanel.resGUI.
					getString ("VersionNumber.RadioButton.OneName")); //$NON-NLS-1$
			
			otherRadioButton.setHorizontalTextPosition (SwingConstants.RIGHT);
			otherRadioButton.setName ("otherRadioButton"); //$NON-NLS-1$
		}
		return otherRadioButton;
	}

	/**
	 * This method initializes versionNumberTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getVersionNumberTextField() 
	{
		if (versionNumberTextField == null) 
		{
			versionNumberTextField = new JTextField ();
			// Seven columns only set the preferred width; longer text can still be entered.
			versionNumberTextField.setColumns (7);
			versionNumberTextField.setName ("versionNumberTextField"); //$NON-NLS-1$
		}
		return versionNumberTextField;
	}

	private void initConnections ()
	{
		getFromXMLRadioButton ().addItemListener (new ItemListener ()
				{
					public void itemStateChanged (ItemEvent e)
					{
						deselectNumberField (e);
					}
				});
		
		getOtherRadioButton ().addItemListener (new ItemListener ()
				{
					public void itemStateChanged (ItemEvent e)
					{
						selectNumberField (e);
					}
				});
	}

	/**
	 * This method initializes this panel
	 */
	private void initialize() 
	{
		this.setName ("VersionNumberPanel"); //$NON-NLS-1$
		// Grid layout: the file option sits alone in row 0, and the typed option sits in row 1,
		// column 0, with the text field beside it in column 1, which takes all extra width.
		this.setLayout (new GridBagLayout());
		this.setSize(179, 66);

		GridBagConstraints constraintsVersionNumberTextField = new GridBagConstraints ();
		constraintsVersionNumberTextField.gridx = 1;
		constraintsVersionNumberTextField.gridy = 1;
		constraintsVersionNumberTextField.anchor = GridBagConstraints.WEST;
		constraintsVersionNumberTextField.weightx = 1.0D;
		constraintsVersionNumberTextField.insets = new Insets(2, 4, 0, 4);
		this.add (getVersionNumberTextField(), constraintsVersionNumberTextField);

		GridBagConstraints constraintsFromXMLRadioButton = new GridBagConstraints ();
		constraintsFromXMLRadioButton.gridx = 0;
		constraintsFromXMLRadioButton.gridy = 0;
		constraintsFromXMLRadioButton.insets = new Insets(0, 4, 0, 4);
		this.add(getFromXMLRadioButton(), constraintsFromXMLRadioButton);

		GridBagConstraints constraintsOtherRadioButton = new GridBagConstraints ();
		constraintsOtherRadioButton.gridx = 0;
		constraintsOtherRadioButton.gridy = 1;
		constraintsOtherRadioButton.anchor = GridBagConstraints.WEST;
		constraintsOtherRadioButton.insets = new Insets(2, 4, 0, 4);
		this.add(getOtherRadioButton(), constraintsOtherRadioButton);

		// Listeners are attached before the group is built and the file option is selected again;
		// the editable state of the field is then set to follow that initial selection.
		initConnections ();

		this.setBorder (BorderFactory
				.createTitledBorder (VersionNumberPanel.resGUI.
						getString ("VersionNumber.Border.VersionNumber"))); //$NON-NLS-1$

		// The group makes the two options exclusive, so selecting one deselects the other and both
		// listeners fire.
		ButtonGroup group = new ButtonGroup ();
		group.add (getOtherRadioButton ());
		group.add (getFromXMLRadioButton ());

		getFromXMLRadioButton ().setSelected (true);
		// The file option was already selected, so the call above changes nothing and fires no
		// item event; without this line the field would keep JTextField's default editable state.
		getVersionNumberTextField ().setEditable (!getFromXMLRadioButton ().isSelected ());
	}

	/**
	 * Mirrors deselectNumberField for the typed option: only its SELECTED event unlocks the field.
	 */
	public void selectNumberField (ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange () == ItemEvent.SELECTED)
			getVersionNumberTextField ().setEditable (true);
	}
}
