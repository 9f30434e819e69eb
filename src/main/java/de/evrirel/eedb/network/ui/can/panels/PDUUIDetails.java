/*
 * Swing form for editing one PDU: its identifier, 24 or 32 bit identifier length, message
 * structure with the byte length derived from it, frame type and the FRTP_PDU_FC flag, beside
 * transport-protocol sections that come from the superclass getters. Each widget is built lazily
 * by its getter and placed once by initialize. setModel copies the PDU's values into the widgets,
 * and the listeners write each edit straight back into the PDU returned by getPDU.
 * updateIdentifierMinMax keeps the hex field's bounds matched to the chosen identifier length; it
 * runs before an identifier is shown and whenever the length changes. updateContent refreshes the
 * state that depends on other fields, such as whether the TP checkbox can be used.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeredMessageUIDetails;
import de.tellevo.swing.text.JBigIntegerHexField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Bearbeiten einer PDU
 */
public class PDUUIDetails extends TriggeredMessageUIDetails {
    /**
     * Holds every PDU.FrameType value; a new selection is written to the PDU at once and can clear
     * its TP settings.
     */
    private JComboBox<PDU.FrameType> frameTypeComboBox;
    private JLabel frameTypeLabel;
    private JCheckBox tpChannelCheckBox;
    private javax.swing.JLabel messageStructureLabel = null;
    private javax.swing.JTextField messageStructureField = null;
    private javax.swing.JButton messageStructureChooseButton = null;
    private javax.swing.JLabel lengthLabel = null;
    private javax.swing.JTextField lengthField = null;
    private javax.swing.JRadioButton extendedRadioButton;
    /**
     * Hex editor for the identifier; its lower and upper bounds are reset by
     * updateIdentifierMinMax each time the identifier length changes.
     */
    private JBigIntegerHexField identifierField;
    private javax.swing.JLabel identifierLabel;
    private javax.swing.JLabel identifierLengthLabel;
    private javax.swing.JPanel identifierLengthPanel;
    /**
     * Makes the 24 bit and 32 bit buttons mutually exclusive; it is created together with the
     * panel that holds them.
     */
    private javax.swing.ButtonGroup protocolIdLengthGroup;
    private javax.swing.JRadioButton standardRadioButton;

    /**
     * initialize builds and places every widget, so the panel is complete before a model is set.
     */
    public PDUUIDetails() {
        initialize();
        setName("PDUUIDetails");
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        setPanelClassification(DETAILS);
        setCaption("Details");
        this.setBorder(Borders.DIALOG_BORDER);
        // Eleven columns: the right-aligned label column 1, related gaps at the even indices,
        // growing content columns 3, 5, 7 and 9, and column 11 for the "..." button. The odd rows
        // 1 to 17 hold content and the even rows are gaps; the last row is fixed at 100dlu and
        // fills, for the TP channel type panel.
        FormLayout layout = new FormLayout(new ColumnSpec[]{
                ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("left:default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,},
                new RowSpec[]{
                        FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("top:pref"),
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("fill:100dlu")});
        setLayout(layout);
        CellConstraints cc = new CellConstraints();
        //Identifier
        this.add(getIdentifierLabel(),
                new CellConstraints(1, 1));
        // The identifier spans columns 3 to 9 (width 7), so it ends just before the column of the
        // choose button.
        this.add(getIdentifierField(),
                new CellConstraints(3, 1, 7, 1));
        //Identifier Länge
        this.add(getIdentifierLengthLabel(),
                new CellConstraints(1, 3));
        // The 24/32 bit radio panel takes only the first content column.
        this.add(getIdentifierLengthPanel(),
                new CellConstraints(3, 3));
        //Typ
        this.add(getDBCTypeCheckBoxPanel(), new CellConstraints(3, 5, 9, 1));
        //Botschaftstruktur
        this.add(getMessageStructureLabel(), cc.xy(1, 7));
        // Same width as the identifier, which leaves column 11 free for the choose button in the
        // same row.
        this.add(getMessageStructureField(), cc.xyw(3, 7, 7));
        this.add(getMessageStructureChooseButton(), cc.xy(11, 7));
        this.add(getLengthLabel(), cc.xy(1, 9));
        this.add(getLengthField(), cc.xyw(3, 9, 7));

        //'FrameType'
        this.add(getFrameTypeLabel(), new CellConstraints(1, 11));
        // The frame type and the FRTP_PDU_FC checkbox share row 11; the checkbox sits in the next
        // content column.
        this.add(getFrameTypeComboBox(), new CellConstraints(3, 11));
        this.add(getTPChannelCheckBox(), new CellConstraints(5, 11));
        // Rows 13 to 17 hold the transport-protocol separator, address type and channel type
        // widgets, all supplied by the superclass.
        this.add(getSeparatorTP(), new CellConstraints(1, 13, 9, 1));
        this.add(getTPAddressTypeLabel(), new CellConstraints(1, 15));
        this.add(getTPAddressTypePanel(), new CellConstraints(3, 15, 3, 1));
        // The channel type label is top-aligned because its row is a fixed 100dlu high.
        this.add(getTPChannelTypeLabel(), new CellConstraints(1, 17, CellConstraints.DEFAULT, CellConstraints.TOP));
        this.add(getTpChannelTypePanel(), new CellConstraints(3, 17, 3, 1));

    }

    /**
     * @return the messageStructureLabel
     */
    private JLabel getMessageStructureLabel() {
        // Built on the first call and cached, so initialize and the listeners always work on the
        // same instance; the other getters follow the same pattern.
        if (messageStructureLabel == null) {
            messageStructureLabel = new JLabel();
            messageStructureLabel.setText("Botschaftsstruktur");
            messageStructureLabel.setName("messageStructureLabel");
        }
        return messageStructureLabel;
    }

    /**
     * @return the messageStructureField
     */
    private JTextField getMessageStructureField() {
        if (messageStructureField == null) {
            // Read-only; its text changes only through setModel or the choose button.
            messageStructureField = UIFactory.createReadOnlyTextField();
            messageStructureField.setName("messageStructureField");
        }
        return messageStructureField;
    }

    /**
     * @return the messageStructureChooseButton
     */
    private JButton getMessageStructureChooseButton() {
        if (messageStructureChooseButton == null) {
            messageStructureChooseButton = new JButton();
            messageStructureChooseButton.setText("...");
            messageStructureChooseButton.setName("messageStructureChooseButton");
            messageStructureChooseButton.setToolTipText("Globale Signalcodierung auswählen");
            messageStructureChooseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    // Lists MessageStructure objects from the panel's factory; the result is read
                    // as soon as open() returns.
                    ElementListDialog dialog = new ElementListDialog(getFactory(), MessageStructure.class, false);
                    dialog.open();
                    // Nothing changes if the dialog was cancelled or nothing was selected.
                    if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
                        try {
                            // The selected object is registered with the factory, and the instance
                            // this returns, not the listed one, is put on the PDU and shown.
                            MessageStructure registeredMessageStructure = (MessageStructure) getFactory().registerObject(dialog.getSelectedObject());
                            // If this throws ReferringTriggeringsException, the name and length
                            // fields keep their old text and the exception is shown in a dialog.
                            getPDU().setMessageStructure(registeredMessageStructure);
                            getMessageStructureField().setText(registeredMessageStructure.getName());
                            // The length is read from the PDU after the new structure is set, so
                            // it reflects that structure.
                            getLengthField().setText(getPDU().getLengthAsString());
                        } catch (ReferringTriggeringsException e) {
                            EEDBOptionPane.showMessageDialog(e);
                        }
                    }
                }
            });
            messageStructureChooseButton.setName("messageStructureChooseButton");
        }
        return messageStructureChooseButton;
    }

    /**
     * @return the lengthLabel
     */
    private JLabel getLengthLabel() {
        if (lengthLabel == null) {
            lengthLabel = new JLabel();
            lengthLabel.setText("Länge [Bytes]");
            lengthLabel.setName("lengthLabel");
        }
        return lengthLabel;
    }

    /**
     * @return the lengthField
     */
    private JTextField getLengthField() {
        if (lengthField == null) {
            // Read-only: the length is derived from the PDU and refreshed only in setModel and
            // after a structure is chosen.
            lengthField = UIFactory.createReadOnlyTextField();
            lengthField.setName("lengthField");
        }
        return lengthField;
    }

    @Override
    public void setModel(Object pObject) {
        // When getPDU() is null, every widget is left as it was.
        super.setModel(pObject);
        if (getPDU() != null) {
            // The bounds follow this PDU before its identifier is shown, so a 32-bit identifier is
            // not cut to the previous PDU's 24-bit maximum.
            updateIdentifierMinMax();
            // The bounds are already set for this PDU's length, so the field can take an
            // identifier up to 0xFFFFFFFF when the PDU uses 32 bits.
            getIdentifierField().setNumber(getPDU().getIdentifierAsBigInt());
            if (getPDU().getMessageStructure() != null) {
                getMessageStructureField().setText(getPDU().getMessageStructure().getName());
            } else {
                // Clears the field when the PDU has no message structure.
                getMessageStructureField().setText(null);
            }
            updateContent();
            getLengthField().setText(getPDU().getLengthAsString());
            // If this differs from the current selection, the combo's item listener fires and
            // writes the same frame type back to the PDU. For any type other than TPL, that also
            // resets the TP channel types and the FRTP_PDU_FC flag.
            getFrameTypeComboBox().setSelectedItem(getPDU().getFrameType());
            // Only PDU32BIT selects the 32 bit button; every other length shows as 24 bit, and
            // selecting a button fires its listener.
            if (getPDU().getProtocolIdLength() == CANMessage.ProtocolIdLength.PDU32BIT) {
                getExtendedRadioButton().setSelected(true);
            } else {
                getStandardRadioButton().setSelected(true);
            }
        }
    }

    /**
     * Casts the message held by the superclass; every listener in this panel reads and writes the
     * PDU through this method.
     */
    protected final PDU getPDU() {
        return (PDU) super.getMessage();
    }

    /**
     * @return frameTypeLabel
     */
    protected JLabel getFrameTypeLabel() {
        if (frameTypeLabel == null) {
            frameTypeLabel = new JLabel();
            frameTypeLabel.setText("Botschaftstyp"); //$NON-NLS-1$
            frameTypeLabel.setName("frameTypeLabel");
        }
        return frameTypeLabel;
    }

    /**
     * @return frameTypeComboBox
     */
    protected JComboBox<PDU.FrameType> getFrameTypeComboBox() {
        if (frameTypeComboBox == null) {
            frameTypeComboBox = new JComboBox<PDU.FrameType>(PDU.FrameType.values());
            // Setting the row count to the number of frame types lets the popup show all of them
            // without scrolling.
            frameTypeComboBox.setMaximumRowCount(PDU.FrameType.values().length);
            frameTypeComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // A change fires a DESELECTED event for the old item and a SELECTED event for
                    // the new one; only the second is handled, so each change is written once.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        PDU.FrameType frametype = (PDU.FrameType) getFrameTypeComboBox().getSelectedItem();
                        // Update des Objekts
                        getPDU().setFrameType(frametype);
                        // Leaving TPL clears all TP channel types and the FC flag, so no TP
                        // settings remain on a PDU of another type; updateContent then refreshes
                        // the checkbox to match.
                        if (frametype != PDU.FrameType.TPL) {
                            getPDU().resetAllTpChannelTypes();
                            getPDU().setFRTPPduFc(false);
                        }
                        updateContent();
                    }
                }
            });
            // Darstellung des Objektes mit mehr als nur toString
            frameTypeComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pIsSelected,
                                                              boolean pCellHasFocus) {
                    // The superclass call sets colours and selection state; only the text is then
                    // replaced with the frame type's display name. A null value keeps the default
                    // text.
                    super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
                    PDU.FrameType frameType = (PDU.FrameType) pValue;
                    if (frameType != null) {
                        setText(PDU.getFrameTypeName(frameType));
                    }
                    return this;
                }
            });
            frameTypeComboBox.setName("frameTypeComboBox");
        }
        return frameTypeComboBox;
    }

    /**
     * @return tpChannelCheckBox
     */
    protected JCheckBox getTPChannelCheckBox() {
        if (tpChannelCheckBox == null) {
            tpChannelCheckBox = new JCheckBox();
            // Disabled at first; updateContent enables it once a TP PDU is loaded and the panel is
            // enabled.
            tpChannelCheckBox.setEnabled(false);
            tpChannelCheckBox.setText("FRTP_PDU_FC");
            tpChannelCheckBox.setName("tpChannelCheckBox");
            tpChannelCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Also fires when updateContent sets the selection programmatically, which
                    // writes the PDU's own value back.
                    getPDU().setFRTPPduFc(getTPChannelCheckBox().isSelected());
                }
            });
        }
        return tpChannelCheckBox;
    }

    @Override
    protected void updateContent() {
        // Nothing to show without a PDU.
        if (getPDU() == null) {
            return;
        }
        getTPChannelCheckBox().setSelected(getPDU().getFRTPPduFc());
        // Usable only when the whole panel is enabled and the PDU reports isTp().
        getTPChannelCheckBox().setEnabled(isEnabled() && getPDU().isTp());
        super.updateContent();
    }

    @Override
    protected void contextConfigChanged() {
        // The checkbox state is refreshed after the superclass has reacted to the new context
        // configuration.
        super.contextConfigChanged();
        updateContent();
    }

    protected javax.swing.JRadioButton getStandardRadioButton() {
        if (standardRadioButton == null) {
            standardRadioButton = new javax.swing.JRadioButton();
            standardRadioButton.setText("24 Bit");
            standardRadioButton.addItemListener(new ItemListener() {
                // ItemListener fires for both deselection and selection; only selection is handled
                // here, so deselecting 24 bit never writes or clamps the PDU.
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() != ItemEvent.SELECTED) {
                        return;
                    }
                    // Order matters: set the length, narrow the bounds to 0..0xFFFFFF, then check
                    // the identifier against the new length. For example, an identifier of
                    // 0x12345678 fails the check and is replaced by the PDU24BIT maximum, and the
                    // field is then refreshed so it shows the clamped value.
                    getPDU().setProtocolIdLength(CANMessage.ProtocolIdLength.PDU24BIT);
                    updateIdentifierMinMax();
                    if (!getPDU().isProtocolIDcorrect()) {
                        getPDU().setProtocolIdAsLong(CANMessage.ProtocolIdLength.PDU24BIT.getMaxValue());
                        getIdentifierField().setNumber(getPDU().getIdentifierAsBigInt());
                    }
                }
            });
            standardRadioButton.setName("standardRadioButton");
        }
        return standardRadioButton;
    }

    protected javax.swing.JRadioButton getExtendedRadioButton() {
        if (extendedRadioButton == null) {
            extendedRadioButton = new javax.swing.JRadioButton();
            extendedRadioButton.setText("32 Bit");
            extendedRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Widens the bounds to 0..0xFFFFFFFF; the identifier is not changed.
                    getPDU().setProtocolIdLength(CANMessage.ProtocolIdLength.PDU32BIT);
                    updateIdentifierMinMax();
                }
            });
            extendedRadioButton.setName("extendedRadioButton");
        }
        return extendedRadioButton;
    }

    private JBigIntegerHexField getIdentifierField() {
        if (identifierField == null) {
            identifierField = new JBigIntegerHexField();
            identifierField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only the "number" property is copied into the PDU; other property changes
                    // the field fires are ignored.
                    if (e.getPropertyName().equals("number")) {
                        getPDU().setIdentifierAsBigInt(getIdentifierField().getNumber());
                    }
                }
            });
            identifierField.setName("identifierField");
        }
        return identifierField;
    }

    private JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            identifierLabel.setText("Identifier");
            identifierLabel.setName("identifierLabel");
        }
        return identifierLabel;
    }

    protected javax.swing.JLabel getIdentifierLengthLabel() {
        if (identifierLengthLabel == null) {
            identifierLengthLabel = new JLabel();
            identifierLengthLabel.setText("Identifier Länge");
            identifierLengthLabel.setName("label");
        }
        return identifierLengthLabel;
    }

    protected javax.swing.JPanel getIdentifierLengthPanel() {
        if (identifierLengthPanel == null) {
            identifierLengthPanel = new javax.swing.JPanel();
            identifierLengthPanel.setLayout(
                    new FormLayout(new ColumnSpec[]{FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC},
                            new RowSpec[]{FormFactory.DEFAULT_ROWSPEC}));
            // A default CellConstraints puts the 24 bit button in cell (1, 1), and the 32 bit
            // button goes after the gap in column 3.
            identifierLengthPanel.add(getStandardRadioButton(), new CellConstraints());
            identifierLengthPanel.add(getExtendedRadioButton(), new CellConstraints(3, 1));
            // The group is created inside the null check, so it is made only once.
            protocolIdLengthGroup = new ButtonGroup();
            protocolIdLengthGroup.add(getStandardRadioButton());
            protocolIdLengthGroup.add(getExtendedRadioButton());
            identifierLengthPanel.setName("identifierLengthPanel");
        }
        return identifierLengthPanel;
    }

    protected void updateIdentifierMinMax() {
        // Any length other than PDU32BIT gets the 24 bit upper bound: 0xFFFFFF = 16777215, while
        // 0xFFFFFFFF = 4294967295.
        String max = (getPDU().getProtocolIdLength()==CANMessage.ProtocolIdLength.PDU32BIT) ? "FFFFFFFF" : "FFFFFF";
        getIdentifierField().setMinValue(BigInteger.ZERO);
        getIdentifierField().setMaxValue(new BigInteger(max, 16));
    }
}
