/*
 * Shows one row with a label and three check boxes for public, private and preliminary access
 * visibility, and converts between their states and a set of AccessVisibility values.
 * presetVisibilities writes a set into the boxes, and getChosenAccessVisibilities builds a new set
 * from them. Both go through the lazy getters, so they work on the same three boxes that
 * initialize placed. All boxes start checked, so an untouched panel reports all three values.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AccessVisibilityPanel extends JPanel
{
	/**
	 * Only the label text comes from this bundle; the check box texts are fixed strings.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle ("GUI"); //$NON-NLS-1$
	private JLabel sichtbarkeitLabel = null;
	private JCheckBox checkBoxPublic = null;
	private JCheckBox checkBoxPreliminary = null;
	private JCheckBox checkBoxPrivate = null;

	/**
	 * This is the default constructor
	 */
	public AccessVisibilityPanel()
	{
		super ();
		initialize ();
		setName ("AccessVisibilityPanel"); //$NON-NLS-1$
	}

	/**
	 * This method initializes checkBoxPreliminary
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getCheckBoxPreliminary ()
	{
		// Each check box getter creates its box, checked, on the first call and returns that same
		// box afterwards; the getters are public, so callers can reach the boxes directly.
		if (checkBoxPreliminary == null)
		{
			checkBoxPreliminary = new JCheckBox ();
			checkBoxPreliminary.setSelected (true);
			checkBoxPreliminary.setText ("preliminary"); //$NON-NLS-1$
			checkBoxPreliminary.setName ("checkBoxPreliminary"); //$NON-NLS-1$
		}
		return checkBoxPreliminary;
	}

	/**
	 * This method initializes checkBoxPrivate
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getCheckBoxPrivate ()
	{
		if (checkBoxPrivate == null)
		{
			checkBoxPrivate = new JCheckBox ();
			checkBoxPrivate.setSelected (true);
			checkBoxPrivate.setText ("private"); //$NON-NLS-1$
			checkBoxPrivate.setName ("checkBoxPrivate"); //$NON-NLS-1$
		}
		return checkBoxPrivate;
	}

	/**
	 * This method initializes checkBoxPublic
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getCheckBoxPublic ()
	{
		if (checkBoxPublic == null)
		{
			checkBoxPublic = new JCheckBox ();
			checkBoxPublic.setSelected (true);
			checkBoxPublic.setText ("public"); //$NON-NLS-1$
			checkBoxPublic.setName ("checkBoxPublic"); //$NON-NLS-1$
		}
		return checkBoxPublic;
	}

	/**
	 * Gets all chosen access visibilities
	 */
	public Set<AccessVisibility> getChosenAccessVisibilities()
	{
		// Built fresh on each call, so changing the returned set does not touch the panel; with
		// nothing checked it is empty, and with public and private checked it holds PUBLIC and
		// PRIVATE.
		final Set<AccessVisibility> accessVisibilitySet = new HashSet<AccessVisibility> ();

		if (getCheckBoxPublic ().isSelected ())
			accessVisibilitySet.add (AccessVisibility.PUBLIC);

		if (getCheckBoxPreliminary ().isSelected ())
			accessVisibilitySet.add (AccessVisibility.PRELIMINARY);

		if (getCheckBoxPrivate ().isSelected ())
			accessVisibilitySet.add (AccessVisibility.PRIVATE);

		return accessVisibilitySet;
	}

	/**
	 * Presets the visibilities in dialog
	 *
	 * @param visibilities the visibilities to set
	 */
	public void presetVisibilities (Set<AccessVisibility> visibilities)
	{
		// Null is treated as an empty set, which unchecks all three boxes; values other than these
		// three are ignored, and the given set is only read, not kept.
		final Set<AccessVisibility> set = (visibilities == null)
				? new HashSet<AccessVisibility> () : visibilities;
		getCheckBoxPublic ().setSelected (set.contains (AccessVisibility.PUBLIC));
		getCheckBoxPrivate ().setSelected (set.contains (AccessVisibility.PRIVATE));
		getCheckBoxPreliminary ().setSelected (set.contains (AccessVisibility.PRELIMINARY));
	}

	/**
	 * This method initializes sichtbarkeit
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getSichtbarkeit ()
	{
		if (sichtbarkeitLabel == null)
		{
			sichtbarkeitLabel = new JLabel ();
			sichtbarkeitLabel.setText (AccessVisibilityPanel.resGUI
					.getString ("MOSTAccessProtocol.Label.Visibility")); //$NON-NLS-1$
			sichtbarkeitLabel.setName ("sichtbarkeit"); //$NON-NLS-1$
		}
		return sichtbarkeitLabel;
	}

	/**
	 * This method initializes this panel
	 */
	private void initialize ()
	{
		this.setName ("AccessVisibilityPanel"); //$NON-NLS-1$
		this.setLayout (new GridBagLayout ());
		this.setSize (420, 21);

		// Row 0 holds the label in column 0, then public, private and preliminary in columns 1 to
		// 3, an order unlike the getters' order.
		GridBagConstraints constraintsSichtbarkeit = new GridBagConstraints ();
		constraintsSichtbarkeit.gridx = 0;
		constraintsSichtbarkeit.gridy = 0;
		constraintsSichtbarkeit.anchor = GridBagConstraints.WEST;
		// The label has no left inset, so it lines up with the panel edge; the boxes get 4 pixels
		// on every side.
		constraintsSichtbarkeit.insets = new Insets (4, 0, 4, 4);

		this.add (getSichtbarkeit (), constraintsSichtbarkeit);

		GridBagConstraints constraintsCheckBoxPublic = new GridBagConstraints ();
		constraintsCheckBoxPublic.gridx = 1;
		constraintsCheckBoxPublic.gridy = 0;
		constraintsCheckBoxPublic.insets = new Insets (4, 4, 4, 4);

		this.add (getCheckBoxPublic (), constraintsCheckBoxPublic);

		GridBagConstraints constraintsCheckBoxPrivate = new GridBagConstraints ();
		constraintsCheckBoxPrivate.gridx = 2;
		constraintsCheckBoxPrivate.gridy = 0;
		constraintsCheckBoxPrivate.insets = new Insets (4, 4, 4, 4);

		this.add (getCheckBoxPrivate (), constraintsCheckBoxPrivate);

		GridBagConstraints constraintsCheckBoxPreliminary = new GridBagConstraints ();
		constraintsCheckBoxPreliminary.gridx = 3;
		constraintsCheckBoxPreliminary.gridy = 0;
		constraintsCheckBoxPreliminary.insets = new Insets (4, 4, 4, 4);

		this.add (getCheckBoxPreliminary (), constraintsCheckBoxPreliminary);
	}
}
