/*
 * Edits one CAN message through a form panel: it lays out the controls once, copies the message's
 * values into them when a model is set or the content is refreshed, and writes user edits straight
 * back to the same message from listeners. The message is the superclass's current model, and
 * `getCANMessage` casts it on every access, so `setModel` must supply a CANMessage before any
 * control is used. `updateContent` is the single refresh path, and `setModel`, a message-type
 * change and a context change all call it. Three button groups keep the identifier length, the
 * TP20 send type and the CAN protocol choices single-valued.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMsgTP20SendType;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.MessageUIDetails;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeredMessageUIDetails;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.util.Equal;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel used to maintain CAN message data.
 * 
 */
public class CANMessageUIDetails extends TriggeredMessageUIDetails
{

	private javax.swing.JComboBox messageTypeComboBox;

	private javax.swing.JLabel messageTypeLabel;

	private javax.swing.JRadioButton extendedRadioButton;

	private javax.swing.JRadioButton standardRadioButton;

	private JRadioButton pdu24BitRadioButton;

	private JRadioButton pdu32BitRadioButton;

	/**
	 * Replaced by a new group when the identifier length panel is first built; that new group
	 * holds the four length buttons.
	 */
	private ButtonGroup protocolIdLengthGroup = new ButtonGroup();

	private javax.swing.JPanel identifierLengthPanel;

	private javax.swing.JLabel label;

	private javax.swing.JLabel identifierLabel = null;

	private de.tellevo.swing.text.JIntegerHexField identifierField = null;

	private javax.swing.JLabel messageStructureLabel = null;

	private javax.swing.JTextField messageStructureField = null;

	private javax.swing.JButton messageStructureChooseButton = null;

	private javax.swing.JLabel lengthLabel = null;

	private javax.swing.JTextField lengthField = null;

	private JLabel diagStateLabel;

	private JLabel diagResponseLabel;

	private JLabel diagRequestLabel;

	private JCheckBox diagRequestCheckBox;

	private JCheckBox diagResponseCheckBox;

	private JCheckBox diagStateCheckBox;

	private JLabel broadcastTypLabel1;

	private JLabel broadcastTypLabel;

	private JLabel vagtp20statconnectionLabel;

	private JLabel vagtp20dynsetupLabel;

	private JLabel vagtp20dynconnectionLabel;

	private JLabel nmmessageLabel;

	private JLabel nmhmessageLabel;

	/**
	 * Shared by the three TP20 send-type radio buttons, each of which adds itself here when its
	 * getter first creates it.
	 */
	private ButtonGroup tp20buttonGroup = new ButtonGroup();

	private JLabel vAGTP20StatConnectionCommentLabel;

	private JRadioButton vAGTP20StatConnectionRadioButton;

	private JLabel vAGTP20DynConnectionCommentLabel;

	private JRadioButton vAGTP20DynConnectionRadioButton;

	private JLabel vAGTP20DynSetupCommentLabel;

	private JRadioButton vAGTP20DynSetupRadioButton;

	private JIntegerHexField vAGTP20APIIntegerHexField;

	private JLabel vAGTP20APILabel;

	private JCheckBox nMHMessageCheckBox;

	private JCheckBox nMMessageCheckBox;

	private JComponent separatorIL;

	private JLabel canProtocolLabel;

	private JPanel canProtocolPanel;

	private JRadioButton classicRadioButton;

	private JRadioButton fdRadioButton;

	/**
	 * Replaced by a new group when the CAN protocol panel is first built; that new group holds the
	 * Classic and FD buttons.
	 */
	private ButtonGroup canProtocolGroup = new ButtonGroup();

	public CANMessageUIDetails()
	{
		// Builds every control and the layout before any model exists, so the listeners attached
		// here only run after `setModel` has supplied a message.
		initialize();
		setName("CANMessageUIDetails");
	}

	private void initialize()
	{
		setSize(868, 306);
		setPanelClassification(DETAILS);
		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);
		// Column 1 holds right-aligned labels, column 3 is the only growing column, column 5 holds
		// right-aligned comments and column 7 holds the chooser button. Even-numbered rows are
		// gaps, so components sit only in odd rows 1 to 39, and row 25 is fixed at 100 dlu for the
		// channel-type panel.
		FormLayout layout = new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:pref"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC, }, new RowSpec[]
				{ FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:100dlu"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, });
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		// Fields use `xyw(3, row, 3)` so they span columns 3 to 5, covering the gap and the
		// comment column.
		add(getIdentifierLabel(), cc.xy(1, 1));
		add(getIdentifierField(), cc.xyw(3, 1, 3));
		add(getMessageStructureLabel(), cc.xy(1, 7));
		add(getMessageStructureField(), cc.xyw(3, 7, 3));
		add(getMessageStructureChooseButton(), cc.xy(7, 7));
		add(getLengthLabel(), cc.xy(1, 9));
		add(getLengthField(), cc.xyw(3, 9, 3));
		add(getLabel(), new CellConstraints(1, 3));
		add(getIdentifierLengthPanel(), new CellConstraints(3, 3));
		// The DBC type panel, the TP separator, the address type and the channel type controls
		// come from getters that this class does not define.
		add(getDBCTypeCheckBoxPanel(), new CellConstraints(3, 5, 3, 1));
		add(getMessageTypeLabel(), new CellConstraints(1, 11));
		add(getMessageTypeComboBox(), cc.xyw(3, 11, 3));
		add(getSeparatorIL(), new CellConstraints(1, 13, 5, 1));
		add(getNMMessageCheckBox(), new CellConstraints(3, 15));
		add(getNMHMessageCheckBox(), new CellConstraints(3, 17));
		add(getNmhmessageLabel(), new CellConstraints(1, 17));
		add(getNmmessageLabel(), new CellConstraints(1, 15));
		add(getBroadcastTypLabel(), new CellConstraints(5, 17));
		add(getBroadcastTypLabel_1(), new CellConstraints(5, 15));
		add(getSeparatorTP(), new CellConstraints(1, 19, 5, 1));
		add(getCanProtocolLabel(), new CellConstraints(1, 21));
		add(getCanProtocolPanel(), new CellConstraints(3, 21, 3, 1));
		add(getTPAddressTypeLabel(), new CellConstraints(1, 23));
		add(getTPAddressTypePanel(), new CellConstraints(3, 23, 3, 1));
		// The channel type label is top-aligned because its row is 100 dlu tall.
		add(getTPChannelTypeLabel(), new CellConstraints(1, 25, CellConstraints.DEFAULT, CellConstraints.TOP));
		add(getTpChannelTypePanel(), new CellConstraints(3, 25, 3, 1));
		add(getVAGTP20_APILabel(), new CellConstraints(1, 27, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getVAGTP20_APIIntegerHexField(), cc.xyw(3, 27, 3));
		add(getVAGTP20_DynConnectionRadioButton(), new CellConstraints(3, 29));
		add(getVAGTP20_DynConnectionCommentLabel(), new CellConstraints(5, 29));
		add(getVagtp20_dynconnectionLabel(),
				new CellConstraints(1, 29));
		add(getVAGTP20_DynSetupRadioButton(), new CellConstraints(3, 31));
		add(getVAGTP20_DynSetupCommentLabel(), new CellConstraints(5, 31));
		add(getVagtp20_dynsetupLabel(),
				new CellConstraints(1, 31));
		add(getVAGTP20_StatConnectionRadioButton(), new CellConstraints(3, 33));
		add(getVAGTP20_StatConnectionCommentLabel(), new CellConstraints(5, 33));
		add(getVagtp20_statconnectionLabel(), new CellConstraints(1, 33));
		add(getDiagRequestCheckBox(), new CellConstraints(3, 35));
		add(getDiagResponseCheckBox(), new CellConstraints(3, 37));
		add(getDiagStateCheckBox(), new CellConstraints(3, 39));
		add(getDiagRequestLabel(), new CellConstraints(1, 35));
		add(getDiagResponseLabel(), new CellConstraints(1, 37));
		add(getDiagStateLabel(), new CellConstraints(1, 39));
	}

	/**
	 * This method initializes identifierLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getIdentifierLabel()
	{
		if (identifierLabel == null)
		{
			identifierLabel = new javax.swing.JLabel();
			identifierLabel.setText("Identifier");
			identifierLabel.setName("identifierLabel");
		}
		return identifierLabel;
	}

	/**
	 * This method initializes identifierField
	 * 
	 * @return de.tellevo.swing.text.JIntegerHexField
	 */
	private de.tellevo.swing.text.JIntegerHexField getIdentifierField()
	{
		if (identifierField == null)
		{
			identifierField = new de.tellevo.swing.text.JIntegerHexField();
			// Only the "number" property is acted on; every other property event the field fires
			// is ignored.
			identifierField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
			{

				public void propertyChange(java.beans.PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("number"))
					{ //$NON-NLS-1$ 

						// Writes the parsed number into the message on each change, so the message
						// is updated without any separate save step.
						getCANMessage().setProtocolId(getIdentifierField().getNumber());
					}
				}
			});
			identifierField.setName("identifierField");
		}
		return identifierField;
	}

	/**
	 * This method initializes messageStructureLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getMessageStructureLabel()
	{
		if (messageStructureLabel == null)
		{
			messageStructureLabel = new javax.swing.JLabel();
			messageStructureLabel.setText("Botschaftsstruktur");
			messageStructureLabel.setName("messageStructureLabel");
		}
		return messageStructureLabel;
	}

	/**
	 * This method initializes messageStructureField
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getMessageStructureField()
	{
		if (messageStructureField == null)
		{
			// Read-only, because the structure can only be changed through the chooser button next
			// to it.
			messageStructureField = UIFactory.createReadOnlyTextField();
			messageStructureField.setName("messageStructureField");
		}
		return messageStructureField;
	}

	/**
	 * This method initializes messageStructureChooseButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getMessageStructureChooseButton()
	{
		if (messageStructureChooseButton == null)
		{
			messageStructureChooseButton = new javax.swing.JButton();
			messageStructureChooseButton.setText("...");
			messageStructureChooseButton.setToolTipText("Botschaftsstruktur auswählen");
			messageStructureChooseButton.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// The third argument is passed as false to the element list dialog for the
					// MessageStructure class.
					ElementListDialog dialog = new ElementListDialog(getFactory(), MessageStructure.class, false);
					dialog.open();
					// Cancelling or confirming with nothing selected leaves the message and both
					// fields unchanged.
					if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null)
						return;

					try
					{
						// The selected object is registered with the panel's factory first, and
						// the registered instance returned by that call is what the message
						// receives.
						MessageStructure registeredMessageStructure = (MessageStructure) getFactory().registerObject(dialog
								.getSelectedObject());
						getCANMessage().setMessageStructure(registeredMessageStructure);
						getMessageStructureField().setText(registeredMessageStructure.getName());
						// The length text is read from the message after the structure is set, so
						// it reflects the structure just assigned.
						getLengthField().setText(getCANMessage().getLengthAsString());
					}
					catch (ReferringTriggeringsException e1)
					{
						// If a call in the try block throws, the remaining field updates are
						// skipped and the exception is shown in a dialog.
						EEDBOptionPane.showMessageDialog(e1);
					}
				}
			});
			messageStructureChooseButton.setName("messageStructureChooseButton");
		}
		return messageStructureChooseButton;
	}

	/**
	 * This method initializes lengthLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getLengthLabel()
	{
		if (lengthLabel == null)
		{
			lengthLabel = new javax.swing.JLabel();
			lengthLabel.setText("Länge [Bytes]");
			lengthLabel.setName("lengthLabel");
		}
		return lengthLabel;
	}

	/**
	 * This method initializes lengthField
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getLengthField()
	{
		if (lengthField == null)
		{
			// Read-only; its text is filled from the message in `setModel` and after a structure
			// is chosen.
			lengthField = UIFactory.createReadOnlyTextField();
			lengthField.setName("lengthField");
		}
		return lengthField;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModel(Object object)
	{
		// The superclass stores the model first, because every later step reads it back through
		// `getCANMessage`.
		super.setModel(object);

		if (getCANMessage() == null)
		{
			return;
		}

		// The identifier field receives the message's protocol id as a number.
		getIdentifierField().setNumber(getCANMessage().getProtocolId());

		if (getCANMessage().getMessageStructure() != null)
		{
			getMessageStructureField().setText(getCANMessage().getMessageStructure().getName());
		}
		else
		{
			// A message without a structure shows an empty field instead of keeping the previous
			// message's name.
			getMessageStructureField().setText(null);
		}
		getLengthField().setText(getCANMessage().getLengthAsString());
		// Refreshes the flag, TP20 and protocol controls before the combo box and the length
		// buttons are set.
		updateContent();

		// This fires the combo box item listener, but that listener compares the new item with the
		// message's type. Because they are equal here, nothing is written back and no second
		// refresh runs.
		getMessageTypeComboBox().setSelectedItem(getCANMessage().getMessageType());

		// Selecting a length button fires its item listener, which writes the same length back to
		// the message. A length outside the four cases leaves the previous selection unchanged.
		switch (getCANMessage().getProtocolIdLength())
		{
			case STANDARD:
				getStandardRadioButton().setSelected(true);
				break;

			case EXTENDED:
				getExtendedRadioButton().setSelected(true);
				break;

			case PDU24BIT:
				getPDU24BitRadioButton().setSelected(true);
				break;

			case PDU32BIT:
				getPDU32BitRadioButton().setSelected(true);
				break;

			default:
				break;
		}
	}

	public final CANMessage getCANMessage()
	{
		// Casts the superclass message on each call; a model of any other type fails with a
		// ClassCastException when it is cast.
		return (CANMessage) super.getMessage();
	}

	@Override
	protected void updateContent()
	{
		// With no message loaded, every control keeps its current state.
		if (getCANMessage() == null)
		{
			return;
		}
		getNMHMessageCheckBox().setSelected(getCANMessage().isDBCNmhMessage());
		getNMMessageCheckBox().setSelected(getCANMessage().isDBCNmMessage());
		// The TP20 API field receives the message's DBC TP20 API number.
		getVAGTP20_APIIntegerHexField().setNumber(getCANMessage().getDBCVAGTP20_API());

		// choice buttons for TP20 settings
		getVAGTP20_DynConnectionRadioButton().setEnabled(getCANMessage().isTypeTransportProtocolTp20());
		// The three TP20 buttons are enabled only for a TP20 transport-protocol message and are
		// disabled together otherwise.
		getVAGTP20_DynSetupRadioButton().setEnabled(getCANMessage().isTypeTransportProtocolTp20());
		getVAGTP20_StatConnectionRadioButton().setEnabled(getCANMessage().isTypeTransportProtocolTp20());

		// DiagnoseFlags
		getDiagRequestCheckBox().setSelected(getCANMessage().isDBCDiagRequest());
		getDiagResponseCheckBox().setSelected(getCANMessage().isDBCDiagResponse());
		getDiagStateCheckBox().setSelected(getCANMessage().isDBCDiagState());

		// Clearing the group leaves no TP20 button selected. This relies on `setSelected` on these
		// buttons firing no action event, so nothing is written to the message here.
		if (!getCANMessage().isTypeTransportProtocolTp20()) // not TP20 message, nothing can be selected
		{
			getTp20_buttonGroup().clearSelection();
		}
		else
		{
			// The message's dynamic, static and opening flags drive the three buttons.
			getVAGTP20_DynConnectionRadioButton().setSelected(getCANMessage().isTypeTransportProtocolDynamic());
			getVAGTP20_StatConnectionRadioButton().setSelected(getCANMessage().isTypeTransportProtocolStatic());
			getVAGTP20_DynSetupRadioButton().setSelected(getCANMessage().isTypeTransportProtocolOpening());
		}

		// CAN protocol handling
		boolean enable = isEnabled() && getMessage().isTp();
		// The buttons only fire action listeners, so selecting them here does not call
		// `updateCanProtocol`.
		getClassicRadioButton().setSelected(getCANMessage().isTypeCanProtocolClassic());
		getFDRadioButton().setSelected(getCANMessage().isTypeCanProtocolFD());
		getClassicRadioButton().setEnabled(enable);
		getFDRadioButton().setEnabled(enable);

		// The superclass refresh runs last, after this class's controls are updated.
		super.updateContent();
	}

	// ------------------- label 'identifier length'

	protected JLabel getLabel()
	{
		if (label == null)
		{
			label = new JLabel();
			// Captions the length row; the radio buttons themselves are in
			// `getIdentifierLengthPanel`.
			label.setText("Identifier Länge");
			label.setName("label");
		}
		return label;
	}

	// ------------------- panel with radio buttons (standard, extended, PDU 24 bit, PDU 32 bit)

	protected JPanel getIdentifierLengthPanel()
	{
		if (identifierLengthPanel == null)
		{
			identifierLengthPanel = new JPanel();
			// Seven columns: Standard in column 1, Extended in column 3, the "PDU-ID" caption in
			// column 4, then 24 Bit in column 5 and 32 Bit in column 7, with gaps in columns 2 and
			// 6.
			identifierLengthPanel.setLayout(new FormLayout(new ColumnSpec[]
			{ FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,

					FormFactory.DEFAULT_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC }, new RowSpec[]
					{ FormFactory.DEFAULT_ROWSPEC }));

			// horizontal, side by side
			identifierLengthPanel.add(getStandardRadioButton(), new CellConstraints(1, 1));
			identifierLengthPanel.add(getExtendedRadioButton(), new CellConstraints(3, 1));
			identifierLengthPanel.add(createLabel("        PDU-ID  "), new CellConstraints(4, 1));
			identifierLengthPanel.add(getPDU24BitRadioButton(), new CellConstraints(5, 1));
			identifierLengthPanel.add(getPDU32BitRadioButton(), new CellConstraints(7, 1));

			// ButtonGroup to allow only one selection
			protocolIdLengthGroup = new ButtonGroup();
			protocolIdLengthGroup.add(getStandardRadioButton());
			protocolIdLengthGroup.add(getExtendedRadioButton());
			protocolIdLengthGroup.add(getPDU24BitRadioButton());
			protocolIdLengthGroup.add(getPDU32BitRadioButton());

			identifierLengthPanel.setName("identifierLengthPanel");
		}
		return identifierLengthPanel;
	}

	protected JRadioButton getStandardRadioButton()
	{
		if (standardRadioButton == null)
		{
			standardRadioButton = new JRadioButton();
			standardRadioButton.setText("Standard");
			// The listener does not check the event state, so it writes STANDARD on both select
			// and deselect events. The value left in the message is whichever event arrives last.
			standardRadioButton.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(final java.awt.event.ItemEvent e)
				{
					getCANMessage().setProtocolIdLength(CANMessage.ProtocolIdLength.STANDARD);
				}
			});
			standardRadioButton.setName("standardRadioButton");
		}
		return standardRadioButton;
	}

	protected JRadioButton getExtendedRadioButton()
	{
		if (extendedRadioButton == null)
		{
			extendedRadioButton = new JRadioButton();
			extendedRadioButton.setText("Extended");
			// Writes EXTENDED on both select and deselect events, for the same reason as the
			// Standard button.
			extendedRadioButton.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(final java.awt.event.ItemEvent e)
				{
					getCANMessage().setProtocolIdLength(CANMessage.ProtocolIdLength.EXTENDED);
				}
			});
			extendedRadioButton.setName("extendedRadioButton");
		}
		return extendedRadioButton;
	}

	protected JRadioButton getPDU24BitRadioButton()
	{
		if (pdu24BitRadioButton == null)
		{
			pdu24BitRadioButton = new JRadioButton();
			pdu24BitRadioButton.setText("24 Bit");
			// Writes PDU24BIT on both select and deselect events.
			pdu24BitRadioButton.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(final java.awt.event.ItemEvent e)
				{
					getCANMessage().setProtocolIdLength(CANMessage.ProtocolIdLength.PDU24BIT);
				}
			});
			pdu24BitRadioButton.setName("pdu24BitRadioButton");
		}
		return pdu24BitRadioButton;
	}

	protected JRadioButton getPDU32BitRadioButton()
	{
		if (pdu32BitRadioButton == null)
		{
			pdu32BitRadioButton = new JRadioButton();
			pdu32BitRadioButton.setText("32 Bit");
			// Writes PDU32BIT on both select and deselect events.
			pdu32BitRadioButton.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(final java.awt.event.ItemEvent e)
				{
					getCANMessage().setProtocolIdLength(CANMessage.ProtocolIdLength.PDU32BIT);
				}
			});
			pdu32BitRadioButton.setName("pdu32BitRadioButton");
		}
		return pdu32BitRadioButton;
	}

	// ------------------- combobox 'Botschaftstyp'

	protected javax.swing.JLabel getMessageTypeLabel()
	{
		if (messageTypeLabel == null)
		{
			messageTypeLabel = new javax.swing.JLabel();
			messageTypeLabel.setText("Botschaftstyp");
			messageTypeLabel.setName("messageTypeLabel");
		}
		return messageTypeLabel;
	}

	protected javax.swing.JComboBox getMessageTypeComboBox()
	{
		if (messageTypeComboBox == null)
		{
			messageTypeComboBox = new javax.swing.JComboBox();
			// The model lists every CANMsgType constant in declaration order.
			ComboBoxModel comboBoxModel = new javax.swing.DefaultComboBoxModel(CANMsgType.values());
			messageTypeComboBox.setModel(comboBoxModel);

			messageTypeComboBox.setRenderer(new javax.swing.DefaultListCellRenderer()
			{
				@Override
				public Component getListCellRendererComponent(final JList pList, final Object pValue, final int pIndex,
						final boolean pIsSelected, final boolean pCellHasFocus)
				{
					super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);

					// The displayed text comes from the resource bundle key
					// "CANMessage.ComboBox.MessageType." followed by the constant name. For a null
					// value, the default text set by the superclass renderer is kept.
					CANMsgType canMsgType = (CANMsgType) pValue;
					if (canMsgType != null)
						setText(MessageUIDetails.resGUI.getString("CANMessage.ComboBox.MessageType." + canMsgType.name()));

					return this;
				}
			});
			messageTypeComboBox.addItemListener(new java.awt.event.ItemListener()
			{
				// Item listeners fire for both the deselected and the selected item. Comparing
				// against the message's type means only the first event with a new value writes
				// it.
				public void itemStateChanged(final java.awt.event.ItemEvent pItemEvent)
				{
					// Whether the old type is a gateway NM type is read before the write, because
					// afterwards only the new type can be queried.
					boolean wasNM = getCANMessage().isGatewayNMType();
					CANMsgType newValue = (CANMsgType) messageTypeComboBox.getSelectedItem();
					if (!Equal.areObjectsEqual(newValue, getCANMessage().getMessageType()))
					{
						getCANMessage().setMessageType(newValue);

						// update visuals: broadcast + transport protocol
						updateContent();
						
						// Gateway messages affect nodes
						if ( wasNM || getCANMessage().isGatewayNMType() )
							ElementCache.markReload();
					}
				}
			});
			messageTypeComboBox.setName("messageTypeComboBox");
		}
		return messageTypeComboBox;
	}

	@Override
	protected void contextConfigChanged()
	{
		// Re-reads the message after the superclass handles the context change, because
		// `updateContent` depends on the panel's enabled state.
		super.contextConfigChanged();
		updateContent();
	}

	protected JLabel getBroadcastTypLabel()
	{
		if (broadcastTypLabel == null)
		{
			broadcastTypLabel = new JLabel();
			// The caption is shown in an italic 11-point font with an empty family name.
			broadcastTypLabel.setFont(new Font("", Font.ITALIC, 11)); //$NON-NLS-1$
			broadcastTypLabel.setText("(NetworkManagementHigh)");
			broadcastTypLabel.setName("broadcastTypLabel");
		}
		return broadcastTypLabel;
	}

	protected JLabel getBroadcastTypLabel_1()
	{
		if (broadcastTypLabel1 == null)
		{
			broadcastTypLabel1 = new JLabel();
			broadcastTypLabel1.setFont(new Font("", Font.ITALIC, 11)); //$NON-NLS-1$
			broadcastTypLabel1.setText("(NetworkManagement)");
			broadcastTypLabel1.setName("broadcastTypLabel_1");
		}
		return broadcastTypLabel1;
	}

	protected JCheckBox getDiagRequestCheckBox()
	{
		if (diagRequestCheckBox == null)
		{
			diagRequestCheckBox = new JCheckBox();
			// The action listener fires only on user clicks, so the `setSelected` call in
			// `updateContent` does not write the flag back.
			diagRequestCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// es handelt sich um eine Diagnose Request Botschaft
					getCANMessage().setDBCDiagRequest(
							((de.evrirel.eedb.network.ui.can.panels.CANMessageUIDetails.this).diagRequestCheckBox).isSelected());
				}
			});
			diagRequestCheckBox.setName("diagRequestCheckBox");
		}
		return diagRequestCheckBox;
	}

	protected JLabel getDiagRequestLabel()
	{
		if (diagRequestLabel == null)
		{
			diagRequestLabel = new JLabel();
			diagRequestLabel.setText("DiagRequest");
			diagRequestLabel.setName("diagRequestLabel");
		}
		return diagRequestLabel;
	}

	protected JCheckBox getDiagResponseCheckBox()
	{
		if (diagResponseCheckBox == null)
		{
			diagResponseCheckBox = new JCheckBox();
			// Writes the DBC diag response flag on user clicks only, not during `updateContent`.
			diagResponseCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// es handelt sich um eine Diagnose Response Botschaft
					getCANMessage().setDBCDiagResponse(
							((de.evrirel.eedb.network.ui.can.panels.CANMessageUIDetails.this).diagResponseCheckBox).isSelected());
				}
			});
			diagResponseCheckBox.setName("diagResponseCheckBox");
		}
		return diagResponseCheckBox;
	}

	protected JLabel getDiagResponseLabel()
	{
		if (diagResponseLabel == null)
		{
			diagResponseLabel = new JLabel();
			diagResponseLabel.setText("DiagResponse");
			diagResponseLabel.setName("diagResponseLabel");
		}
		return diagResponseLabel;
	}

	protected JCheckBox getDiagStateCheckBox()
	{
		if (diagStateCheckBox == null)
		{
			diagStateCheckBox = new JCheckBox();
			// Writes the DBC diag state flag on user clicks only, not during `updateContent`.
			diagStateCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// es handelt sich um eine Diagnose State Botschaft
					getCANMessage().setDBCDiagState(
							((de.evrirel.eedb.network.ui.can.panels.CANMessageUIDetails.this).diagStateCheckBox).isSelected());
				}
			});
			diagStateCheckBox.setName("diagStateCheckBox");
		}
		return diagStateCheckBox;
	}

	protected JLabel getDiagStateLabel()
	{
		if (diagStateLabel == null)
		{
			diagStateLabel = new JLabel();
			diagStateLabel.setText("DiagState");
			diagStateLabel.setName("diagStateLabel");
		}
		return diagStateLabel;
	}

	protected JCheckBox getNMHMessageCheckBox()
	{
		if (nMHMessageCheckBox == null)
		{
			nMHMessageCheckBox = new JCheckBox();
			// Display only: the box is disabled and has no listener, so its state comes solely
			// from `updateContent`.
			nMHMessageCheckBox.setEnabled(false);
			nMHMessageCheckBox.setName("nMHMessageCheckBox");
		}
		return nMHMessageCheckBox;
	}

	protected JLabel getNmhmessageLabel()
	{
		if (nmhmessageLabel == null)
		{
			nmhmessageLabel = new JLabel();
			nmhmessageLabel.setText("NmhMessage");
			nmhmessageLabel.setName("nmhmessageLabel");
		}
		return nmhmessageLabel;
	}

	protected JCheckBox getNMMessageCheckBox()
	{
		if (nMMessageCheckBox == null)
		{
			nMMessageCheckBox = new JCheckBox();
			// Display only, filled from the message's DBC NM flag in `updateContent`.
			nMMessageCheckBox.setEnabled(false);
			nMMessageCheckBox.setName("nMMessageCheckBox");
		}
		return nMMessageCheckBox;
	}

	protected JLabel getNmmessageLabel()
	{
		if (nmmessageLabel == null)
		{
			nmmessageLabel = new JLabel();
			nmmessageLabel.setText("NmMessage");
			nmmessageLabel.setName("nmmessageLabel");
		}
		return nmmessageLabel;
	}

	protected JComponent getSeparatorIL()
	{
		if (separatorIL == null)
		{
			// Titled "IL", it heads the NM rows 15 and 17 and spans columns 1 to 5.
			separatorIL = DefaultComponentFactory.getInstance().createSeparator("IL");
			separatorIL.setName("separatorIL");
		}
		return separatorIL;
	}

	protected ButtonGroup getTp20_buttonGroup()
	{
		// Exposes the shared TP20 group so `updateContent` can clear all three buttons at once.
		return tp20buttonGroup;
	}

	protected JIntegerHexField getVAGTP20_APIIntegerHexField()
	{
		if (vAGTP20APIIntegerHexField == null)
		{
			vAGTP20APIIntegerHexField = new JIntegerHexField();
			vAGTP20APIIntegerHexField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
			{

				public void propertyChange(final java.beans.PropertyChangeEvent pPropertyChangeEvent)
				{
					// Only "number" changes are copied into the message's TP20 API; other property
					// events are ignored.
					if (pPropertyChangeEvent.getPropertyName().equals("number")) //$NON-NLS-1$
					{
						getCANMessage().setDBCVAGTP20_API(vAGTP20APIIntegerHexField.getNumber());
					}
				}
			});
			vAGTP20APIIntegerHexField.setName("vAGTP20_APIIntegerHexField");
		}
		return vAGTP20APIIntegerHexField;
	}

	protected JLabel getVAGTP20_APILabel()
	{
		if (vAGTP20APILabel == null)
		{
			vAGTP20APILabel = new JLabel();
			vAGTP20APILabel.setText("VAGTP20_API");
			vAGTP20APILabel.setName("vAGTP20_APILabel");
		}
		return vAGTP20APILabel;
	}

	protected JLabel getVAGTP20_DynConnectionCommentLabel()
	{
		if (vAGTP20DynConnectionCommentLabel == null)
		{
			vAGTP20DynConnectionCommentLabel = new JLabel();
			vAGTP20DynConnectionCommentLabel.setFont(new Font("", Font.ITALIC, 11)); //$NON-NLS-1$
			vAGTP20DynConnectionCommentLabel.setText("(TransportProtocol & Dynamisch)");
			vAGTP20DynConnectionCommentLabel.setName("vAGTP20_DynConnectionCommentLabel");
		}
		return vAGTP20DynConnectionCommentLabel;
	}

	protected JLabel getVagtp20_dynconnectionLabel()
	{
		if (vagtp20dynconnectionLabel == null)
		{
			vagtp20dynconnectionLabel = new JLabel();
			vagtp20dynconnectionLabel.setText("VAGTP20_DynConnection");
			vagtp20dynconnectionLabel.setName("vagtp20_dynconnectionLabel");
		}
		return vagtp20dynconnectionLabel;
	}

	protected JRadioButton getVAGTP20_DynConnectionRadioButton()
	{
		if (vAGTP20DynConnectionRadioButton == null)
		{
			vAGTP20DynConnectionRadioButton = new JRadioButton();
			// Starts disabled; `updateContent` enables it only for TP20 messages.
			vAGTP20DynConnectionRadioButton.setEnabled(false);
			// The action command is the constant name, and that string is what the listener hands
			// to `setTLSendTypeTP20`.
			vAGTP20DynConnectionRadioButton.setActionCommand(CANMsgTP20SendType.TP_DYNAMIC.name());
			tp20buttonGroup.add(vAGTP20DynConnectionRadioButton);
			vAGTP20DynConnectionRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// Fires only on user clicks, so programmatic selection in `updateContent`
					// writes nothing back.
					getCANMessage().setTLSendTypeTP20(vAGTP20DynConnectionRadioButton.getActionCommand());
				}
			});
			vAGTP20DynConnectionRadioButton.setName("vAGTP20_DynConnectionRadioButton");
		}
		return vAGTP20DynConnectionRadioButton;
	}

	protected JLabel getVAGTP20_DynSetupCommentLabel()
	{
		if (vAGTP20DynSetupCommentLabel == null)
		{
			vAGTP20DynSetupCommentLabel = new JLabel();
			vAGTP20DynSetupCommentLabel.setFont(new Font("", Font.ITALIC, 11)); //$NON-NLS-1$
			vAGTP20DynSetupCommentLabel.setText("(TransportProtocol & Er\u00f6ffnung)");
			vAGTP20DynSetupCommentLabel.setName("vAGTP20_DynSetupCommentLabel");
		}
		return vAGTP20DynSetupCommentLabel;
	}

	protected JLabel getVagtp20_dynsetupLabel()
	{
		if (vagtp20dynsetupLabel == null)
		{
			vagtp20dynsetupLabel = new JLabel();
			vagtp20dynsetupLabel.setText("VAGTP20_DynSetup");
			vagtp20dynsetupLabel.setName("vagtp20_dynsetupLabel");
		}
		return vagtp20dynsetupLabel;
	}

	protected JRadioButton getVAGTP20_DynSetupRadioButton()
	{
		if (vAGTP20DynSetupRadioButton == null)
		{
			vAGTP20DynSetupRadioButton = new JRadioButton();
			vAGTP20DynSetupRadioButton.setEnabled(false);
			// Carries the TP_OPENING constant name, which its listener passes to the message.
			vAGTP20DynSetupRadioButton.setActionCommand(CANMsgTP20SendType.TP_OPENING.name());
			tp20buttonGroup.add(vAGTP20DynSetupRadioButton);

			vAGTP20DynSetupRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					getCANMessage().setTLSendTypeTP20(vAGTP20DynSetupRadioButton.getActionCommand());
				}
			});
			vAGTP20DynSetupRadioButton.setName("vAGTP20_DynSetupRadioButton");
		}
		return vAGTP20DynSetupRadioButton;
	}

	protected JLabel getVAGTP20_StatConnectionCommentLabel()
	{
		if (vAGTP20StatConnectionCommentLabel == null)
		{
			vAGTP20StatConnectionCommentLabel = new JLabel();
			vAGTP20StatConnectionCommentLabel.setFont(new Font("", Font.ITALIC, 11)); //$NON-NLS-1$
			vAGTP20StatConnectionCommentLabel.setText("(TransportProtocol & Statisch)");
			vAGTP20StatConnectionCommentLabel.setName("vAGTP20_StatConnectionCommentLabel");
		}
		return vAGTP20StatConnectionCommentLabel;
	}

	protected JLabel getVagtp20_statconnectionLabel()
	{
		if (vagtp20statconnectionLabel == null)
		{
			vagtp20statconnectionLabel = new JLabel();
			vagtp20statconnectionLabel.setText("VAGTP20_StatConnection");
			vagtp20statconnectionLabel.setName("vagtp20_statconnectionLabel");
		}
		return vagtp20statconnectionLabel;
	}

	protected JRadioButton getVAGTP20_StatConnectionRadioButton()
	{
		if (vAGTP20StatConnectionRadioButton == null)
		{
			vAGTP20StatConnectionRadioButton = new JRadioButton();
			vAGTP20StatConnectionRadioButton.setEnabled(false);
			// Carries the TP_STATIC constant name, which its listener passes to the message.
			vAGTP20StatConnectionRadioButton.setActionCommand(CANMsgTP20SendType.TP_STATIC.name());
			tp20buttonGroup.add(vAGTP20StatConnectionRadioButton);

			vAGTP20StatConnectionRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					getCANMessage().setTLSendTypeTP20(vAGTP20StatConnectionRadioButton.getActionCommand());
				}
			});
			vAGTP20StatConnectionRadioButton.setName("vAGTP20_StatConnectionRadioButton");
		}
		return vAGTP20StatConnectionRadioButton;
	}

	protected JLabel getCanProtocolLabel()
	{
		if (canProtocolLabel == null)
		{
			canProtocolLabel = new JLabel();
			canProtocolLabel.setText("Protokoll");
			canProtocolLabel.setName("canProtocolLabel");
		}
		return canProtocolLabel;
	}

	protected JPanel getCanProtocolPanel()
	{
		if (canProtocolPanel == null)
		{
			canProtocolPanel = new JPanel();
			// Three columns: Classic in column 1, a gap in column 2 and FD in column 3.
			canProtocolPanel.setLayout(new FormLayout(
					new ColumnSpec[]
					{ FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC }, new RowSpec[]
							{ FormFactory.DEFAULT_ROWSPEC }));

			// horizontal, side by side
			canProtocolPanel.add(getClassicRadioButton(), new CellConstraints(1, 1));
			canProtocolPanel.add(getFDRadioButton(), new CellConstraints(3, 1));

			// ButtonGroup to allow only one selection
			canProtocolGroup = new ButtonGroup();
			canProtocolGroup.add(getClassicRadioButton());
			canProtocolGroup.add(getFDRadioButton());

			canProtocolPanel.setName("canProtocolPanel");
		}
		return canProtocolPanel;
	}

	protected JRadioButton getClassicRadioButton()
	{
		if (classicRadioButton == null)
		{
			classicRadioButton = new JRadioButton();
			classicRadioButton.setText("Classic");
			classicRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// Delegates to `updateCanProtocol`, which reads the selection state after the
					// click instead of assuming which button changed.
					updateCanProtocol();
				}
			});
			classicRadioButton.setName("classicRadioButton");
		}
		return classicRadioButton;
	}

	protected JRadioButton getFDRadioButton()
	{
		if (fdRadioButton == null)
		{
			fdRadioButton = new JRadioButton();
			fdRadioButton.setText("FD");
			fdRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					updateCanProtocol();
				}
			});
			fdRadioButton.setName("fdRadioButton");
		}
		return fdRadioButton;
	}

	private void updateCanProtocol()
	{
		// Classic is checked first. If neither button is selected, the message's protocol is left
		// unchanged.
		if (getClassicRadioButton().isSelected())
		{
			getCANMessage().setCanProtocol(CANMessage.CanProtocol.CLASSIC);
		}
		else if (getFDRadioButton().isSelected())
		{
			getCANMessage().setCanProtocol(CANMessage.CanProtocol.FD);
		}
	}

}
