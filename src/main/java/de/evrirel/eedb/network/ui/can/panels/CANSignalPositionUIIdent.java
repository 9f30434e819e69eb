/*
 * Read-only identification panel for a signal position, showing its name, start byte and start bit
 * as value labels next to captions from the GUI resource bundle. The constructor builds everything
 * once through initialize, laying out three caption/value rows in a GridBagLayout; the value
 * labels hold placeholder text until a model arrives. setModel is the entry point for data: it
 * casts the object to SignalPosition, and setCANSignalPosition stores it and copies its values
 * into the labels.
 */
package de.evrirel.eedb.network.ui.can.panels;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class CANSignalPositionUIIdent extends CaptionPanel
{
	/**
	 * Loaded once when the class is initialized; if no GUI bundle is found, getBundle throws
	 * MissingResourceException and the class cannot be used.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI"); //$NON-NLS-1$	
	private JLabel nameLabel = null;
	private JLabel nameText = null;
	private JLabel startBitLabel = null;
	private JLabel startByteLabel = null;
	private JLabel startByteText = null;
	private JLabel startBitText = null;
	/**
	 * Holds the model passed to setModel; it is null until then, and the value labels keep their
	 * placeholder texts while it is null.
	 */
	private SignalPosition canSignalPosition = null;

	/**
	 * Constructor of this class
	 */
	public CANSignalPositionUIIdent()
	{
		super();
		initialize();
		// Runs after initialize, so this name replaces the one set there.
		setName("CANSignalPositionUIIdent"); //$NON-NLS-1$
	}

	private SignalPosition getCANSignalPosition()
	{
		return canSignalPosition;
	}

	/**
	 * This method creates or returns the Label object.
	 * 
	 * @return JLabel
	 */
	private JLabel getNameLabel()
	{
		if (nameLabel == null)
		{
			nameLabel = new JLabel();
			nameLabel.setText(resGUI.getString("Element.Label.Name")); //$NON-NLS-1$
			nameLabel.setName("nameLabel"); //$NON-NLS-1$
		}
		return nameLabel;
	}

	/**
	 * This method creates or returns the JLabel object.
	 * 
	 * @return JLabel
	 */
	private JLabel getNameText()
	{
		if (nameText == null)
		{
			nameText = new JLabel();
			// Placeholder text shown until a signal position is set.
			nameText.setText("NameText"); //$NON-NLS-1$
			nameText.setForeground(SystemColor.textText);
			nameText.setName("nameText"); //$NON-NLS-1$
		}
		return nameText;
	}

	/**
	 * This method creates or returns the JLabel object.
	 * 
	 * @return JLabel
	 */
	private JLabel getStartBitLabel()
	{
		if (startBitLabel == null)
		{
			startBitLabel = new JLabel();
			startBitLabel.setText(resGUI.getString("CANSignalPosition.Label.StartBit")); //$NON-NLS-1$
			startBitLabel.setName("startBitLabel"); //$NON-NLS-1$
		}
		return startBitLabel;
	}

	/**
	 * This method creates or returns the JLabel object.
	 * 
	 * @return JLabel
	 */
	private JLabel getStartByteLabel()
	{
		if (startByteLabel == null)
		{
			startByteLabel = new JLabel();
			startByteLabel.setText(resGUI.getString("CANSignalPosition.Label.StartByte")); //$NON-NLS-1$
			startByteLabel.setName("startByteLabel"); //$NON-NLS-1$
		}
		return startByteLabel;
	}

	/**
	 * This method creates or returns the JLabel object.
	 * 
	 * @return JLabel
	 */
	private JLabel getStartByteText()
	{
		if (startByteText == null)
		{
			startByteText = new JLabel();
			startByteText.setText("StartByte"); //$NON-NLS-1$
			startByteText.setForeground(SystemColor.textText);
			startByteText.setName("startByteText"); //$NON-NLS-1$
		}
		return startByteText;
	}

	/**
	 * This method creates or returns the JLabel object.
	 * 
	 * @return JLabel
	 */
	private JLabel getStartBitText()
	{
		if (startBitText == null)
		{
			startBitText = new JLabel();
			startBitText.setText("StartBit"); //$NON-NLS-1$
			startBitText.setForeground(SystemColor.textText);
			startBitText.setName("strartBitText"); //$NON-NLS-1$
		}
		return startBitText;
	}

	/**
	 * Initializes connections
	 * 
	 */
	private void initConnections()
	{
		// Copies the same three values as setCANSignalPosition, and only when a position is
		// present, so a null model leaves the placeholders.
		if (getCANSignalPosition() != null)
		{
			getNameText().setText(getCANSignalPosition().getName());
			getStartByteText().setText(getCANSignalPosition().getStartByteAsString());
			// The start bit is rendered with String.valueOf (a start bit of 5 shows as "5"),
			// whereas the start byte uses the model's own string form.
			getStartBitText().setText(String.valueOf(getCANSignalPosition().getStartBit()));
		}
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
		setName("CANSignalPositionUI"); //$NON-NLS-1$
		// Column 0 holds the captions anchored east so they sit against their values. Column 1
		// holds the values, which fill horizontally and have weightx 1.0 so they take all extra
		// width. Rows are 0 name, 1 start byte, 2 start bit.
		setLayout(new GridBagLayout());
		setSize(448, 245);
		setCaption(resGUI.getString("CANSignalPosition.TabPane.Identification")); //$NON-NLS-1$

		java.awt.GridBagConstraints constraintsNameText = new java.awt.GridBagConstraints();
		constraintsNameText.gridx = 1;
		constraintsNameText.gridy = 0;
		constraintsNameText.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintsNameText.anchor = java.awt.GridBagConstraints.WEST;
		constraintsNameText.weightx = 1.0;
		constraintsNameText.insets = new java.awt.Insets(4, 4, 4, 4);
		// Components are added out of row order; GridBagLayout places each by its gridx/gridy, so
		// the add order does not change the layout.
		add(getNameText(), constraintsNameText);

		GridBagConstraints constraintsStartBitLabel = new GridBagConstraints();
		constraintsStartBitLabel.gridx = 0;
		constraintsStartBitLabel.gridy = 2;
		constraintsStartBitLabel.anchor = java.awt.GridBagConstraints.EAST;
		constraintsStartBitLabel.insets = new Insets(4, 4, 4, 4);
		add(getStartBitLabel(), constraintsStartBitLabel);

		GridBagConstraints constraintsNameLabel = new GridBagConstraints();
		constraintsNameLabel.gridx = 0;
		constraintsNameLabel.gridy = 0;
		constraintsNameLabel.anchor = java.awt.GridBagConstraints.EAST;
		constraintsNameLabel.insets = new Insets(4, 4, 4, 4);
		add(getNameLabel(), constraintsNameLabel);

		GridBagConstraints constraintsStrartBitText = new GridBagConstraints();
		constraintsStrartBitText.gridx = 1;
		constraintsStrartBitText.gridy = 2;
		constraintsStrartBitText.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintsStrartBitText.anchor = java.awt.GridBagConstraints.WEST;
		constraintsStrartBitText.weightx = 1.0;
		constraintsStrartBitText.insets = new java.awt.Insets(4, 4, 4, 4);
		add(getStartBitText(), constraintsStrartBitText);

		GridBagConstraints constraintsStartByteLabel = new GridBagConstraints();
		constraintsStartByteLabel.gridx = 0;
		constraintsStartByteLabel.gridy = 1;
		constraintsStartByteLabel.anchor = java.awt.GridBagConstraints.EAST;
		constraintsStartByteLabel.insets = new Insets(4, 4, 4, 4);
		add(getStartByteLabel(), constraintsStartByteLabel);

		GridBagConstraints constraintsStartByteText = new GridBagConstraints();
		constraintsStartByteText.gridx = 1;
		constraintsStartByteText.gridy = 1;
		constraintsStartByteText.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintsStartByteText.anchor = java.awt.GridBagConstraints.WEST;
		constraintsStartByteText.weightx = 1.0;
		constraintsStartByteText.insets = new java.awt.Insets(4, 4, 4, 4);
		add(getStartByteText(), constraintsStartByteText);

		// Fills the value labels if a position is already set; otherwise the placeholders stay.
		initConnections();

		setPanelClassification(IDENTIFICATION);
	}

	private void setCANSignalPosition(SignalPosition newValue)
	{
		// Compares by identity. Passing the same instance again skips the refresh, so changes made
		// inside that object since it was last set are not shown until a different object is
		// passed.
		if (this.canSignalPosition != newValue)
		{
			this.canSignalPosition = newValue;

			// Setting null stores null but leaves the labels showing the previous position's
			// texts.
			if (getCANSignalPosition() != null)
			{
				getNameText().setText(getCANSignalPosition().getName());
				getStartByteText().setText(getCANSignalPosition().getStartByteAsString());
				getStartBitText().setText(String.valueOf(getCANSignalPosition().getStartBit()));
			}
		}
	}

	@Override
	public void setModel(Object object)
	{
		// The cast accepts null but throws ClassCastException for any object that is not a
		// SignalPosition.
		setCANSignalPosition((SignalPosition) object);
	}
}
