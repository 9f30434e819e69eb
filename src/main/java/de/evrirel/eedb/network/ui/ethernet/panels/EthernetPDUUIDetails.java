/*
 * Swing form that shows and edits one Ethernet PDU held as the panel's message: its identifier,
 * chosen message structure, derived byte length and PDU type, next to DBC-type and TP panels that
 * come from the superclass. Each component declared here is built lazily by its getter on first
 * call, and initialize places them all once on a FormLayout grid. setModel copies the PDU's values
 * into the fields. Listeners on the identifier field, the structure button and the type combo
 * write user edits straight back into the PDU, with no separate save step. The structure and
 * length fields are read-only, so the structure can only change through the choose dialog.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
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
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Relies on the superclass for the model object, the factory, captions and the DBC-type and TP
 * subpanels placed in initialize.
 */
public class EthernetPDUUIDetails extends TriggeredMessageUIDetails {

    private JLabel identifierLabel;
    /**
     * Limited by getIdentifierField to 0..4294967295; its "number" changes are pushed into the PDU
     * identifier.
     */
    private JBigIntegerHexField identifierField;
    private JLabel messageStructureLabel;
    private JTextField messageStructureField;
    private JButton messageStructureChooseButton;
    private JLabel lengthLabel;
    private JTextField lengthField;

    /**
     * Holds the EthernetPDU.PDUType constants; a selection is written to the PDU and followed by
     * updateContent.
     */
    private JComboBox PDUTypeComboBox;
    private JLabel PDUTypeLabel;

    /**
     * Builds and places all components at once; their values are filled only when setModel
     * receives a PDU.
     */
    public EthernetPDUUIDetails() {
        super();
        initialize();
        setName("EthernetPDUUIDetails");
    }

    /**
     * This method initializes the panel.
     */
    private void initialize() {
        setCaption("Details");
        setPanelClassification(DETAILS);
        setBorder(Borders.DIALOG_BORDER);
        // Seven columns: right-aligned labels in column 1, fields spanning columns 3 to 5 with
        // column 3 growing, and the choose button in column 7; the trailing numbers index the
        // specs. Rows 2 to 4 are all gaps, so the DBC-type panel in row 5 sits below an extra-wide
        // space. The last row (17) is a fixed 100dlu fill for the TP channel-type panel.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:pref"), //1
                FormFactory.RELATED_GAP_COLSPEC,//2
                ColumnSpec.decode("pref:grow(1.0)"),//3
                FormFactory.UNRELATED_GAP_COLSPEC, //4
                ColumnSpec.decode("right:pref"), //5
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, //6
                FormFactory.PREF_COLSPEC }, //7
                new RowSpec[] { FormFactory.PREF_ROWSPEC, //1
                        FormFactory.RELATED_GAP_ROWSPEC,   //2 
                        FormFactory.RELATED_GAP_ROWSPEC,  //3  
                        FormFactory.RELATED_GAP_ROWSPEC,  //4
                        FormFactory.PREF_ROWSPEC,  //5
                        FormFactory.RELATED_GAP_ROWSPEC,  //6
                        FormFactory.DEFAULT_ROWSPEC, //7
                        FormFactory.RELATED_GAP_ROWSPEC,//8
                        FormFactory.PREF_ROWSPEC,//9
                        FormFactory.RELATED_GAP_ROWSPEC,//10
                        FormFactory.PREF_ROWSPEC,//11
                        FormFactory.PARAGRAPH_GAP_ROWSPEC,//12
                        FormFactory.DEFAULT_ROWSPEC,//13
                        FormFactory.RELATED_GAP_ROWSPEC,//14
                        FormFactory.DEFAULT_ROWSPEC,//15
                        FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        RowSpec.decode("fill:100dlu")

                }));

        // CellConstraints(3, 1, 3, 1) means column 3, row 1, three columns wide, so each field
        // spans columns 3 to 5; the separator at (1, 13, 7, 1) spans the whole width.
        add(getIdentifierLabel(), new CellConstraints(1, 1));
        add(getIdentifierField(), new CellConstraints(3, 1, 3, 1));
        add(getDBCTypeCheckBoxPanel(), new CellConstraints(3, 5, 3, 1));
        add(getMessageStructureLabel(), new CellConstraints(1, 7));
        add(getMessageStructureField(), new CellConstraints(3, 7, 3, 1));
        add(getMessageStructureChooseButton(), new CellConstraints(7, 7));
        add(getLengthLabel(), new CellConstraints(1, 9));
        add(getLengthField(), new CellConstraints(3, 9, 3, 1));
        add(getPDUTypeLabel(), new CellConstraints(1, 11));
        add(getPDUTypeComboBox(), new CellConstraints(3, 11, 3, 1));
        add(getSeparatorTP(), new CellConstraints(1, 13, 7, 1));
        add(getTPAddressTypeLabel(), new CellConstraints(1, 15));
        add(getTPAddressTypePanel(), new CellConstraints(3, 15, 3, 1));
        // The channel-type label is top-aligned rather than centred, because its row is the tall
        // 100dlu fill row.
        add(getTPChannelTypeLabel(), new CellConstraints(1, 17, CellConstraints.DEFAULT, CellConstraints.TOP));
        add(getTpChannelTypePanel(), new CellConstraints(3, 17, 3, 1));
    }

    @Override
    public void setModel(final Object object) {
        // Passing the PDU that is already shown returns at once, without reloading the fields or
        // calling updateContent.
        if (getEthernetPDU() == object) {
            return;
        }
        super.setModel(object);
        // A null model still goes to super.setModel, but the fields keep whatever they showed
        // before, since only a non-null PDU reloads them.
        if (getEthernetPDU() != null) {
            getIdentifierField().setNumber(getEthernetPDU().getIdentifierAsBigInt());
            if (getEthernetPDU().getMessageStructure() != null) {
                getMessageStructureField().setText(getEthernetPDU().getMessageStructure().getName());
            } else {
                // A PDU without a structure clears the text instead of leaving the previous PDU's
                // name.
                getMessageStructureField().setText(null);
            }
            getLengthField().setText(getEthernetPDU().getLengthAsString());
            // When the stored type differs from the current selection, JComboBox fires a SELECTED
            // event, so the combo's listener writes the same type back and calls updateContent
            // before the explicit call below.
            getPDUTypeComboBox().setSelectedItem(getEthernetPDU().getPduType());

            updateContent();
        }
    }

    /**
     * Casts the superclass message, so it throws ClassCastException when that message is not an
     * EthernetPDU.
     */
    public final EthernetPDU getEthernetPDU() {
        return (EthernetPDU) super.getMessage();
    }

    @Override
    protected void updateContent() {
        super.updateContent();
    }

    @Override
    protected void contextConfigChanged() {
        // The superclass reacts to the configuration change first, and this panel's content is
        // refreshed after it, in that order.
        super.contextConfigChanged();
        updateContent();
    }

    /**
     * This method initializes identifierLabel.
     * 
     * @return javax.swing.JLabel.
     */
    private JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            identifierLabel.setText("Identifier");
            identifierLabel.setName("identifierLabel");
        }
        return identifierLabel;
    }

    /**
     * This method initializes identifierField.
     *
     * @return de.tellevo.swing.text.JBigIntegerHexField
     */
    private JBigIntegerHexField getIdentifierField() {
        if (identifierField == null) {
            identifierField = new JBigIntegerHexField();
            identifierField.setMinValue(BigInteger.ZERO);
            // Math.pow(2, 32) = 4294967296.0 is exact as a double, so the maximum becomes
            // 4294967295, the largest unsigned 32-bit value; with the zero minimum the field
            // accepts 0..4294967295.
            BigDecimal bigDec = new BigDecimal(Math.pow(2, 32));
            identifierField.setMaxValue(bigDec.toBigInteger().subtract(BigInteger.valueOf(1)));
            identifierField.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent e) {
                    // Only the "number" property is forwarded, and every accepted change is
                    // written to the PDU at once; other property changes of the field are ignored.
                    if (e.getPropertyName().equals("number")) {
                        getEthernetPDU().setIdentifierAsBigInt(getIdentifierField().getNumber());
                    }
                }
            });
            identifierField.setName("identifierField");
        }
        return identifierField;
    }

    /**
     * This method initializes messageStructureLabel.
     * 
     * @return javax.swing.JLabel.
     */
    private JLabel getMessageStructureLabel() {
        if (messageStructureLabel == null) {
            messageStructureLabel = new JLabel();
            messageStructureLabel.setText("Botschaftsstruktur");
            messageStructureLabel.setName("messageStructureLabel");
        }
        return messageStructureLabel;
    }

    /**
     * This method initializes messageStructureField.
     * 
     * @return javax.swing.JTextField.
     */
    private JTextField getMessageStructureField() {
        if (messageStructureField == null) {
            messageStructureField = UIFactory.createReadOnlyTextField();
            messageStructureField.setName("messageStructureField");
        }
        return messageStructureField;
    }

    /**
     * This method initializes messageStructureChooseButton.
     * 
     * @return javax.swing.JButton.
     */
    private JButton getMessageStructureChooseButton() {
        if (messageStructureChooseButton == null) {
            messageStructureChooseButton = new JButton();
            messageStructureChooseButton.setText("...");
            messageStructureChooseButton.setToolTipText("Botschaftsstruktur auswählen");
            messageStructureChooseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Lists MessageStructure elements from the panel's factory; the result is read
                    // as soon as open() returns.
                    ElementListDialog dialog = new ElementListDialog(getFactory(), MessageStructure.class, false);
                    dialog.open();
                    // Cancel or an empty selection leaves both the PDU and the fields untouched.
                    if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null) {
                        return;
                    }
                    try {
                        // The selection is registered with the factory first, and the returned
                        // registered instance, not the dialog's object, is what the PDU receives
                        // and the field shows.
                        MessageStructure registeredMessageStructure = (MessageStructure) getFactory().registerObject(dialog
                                .getSelectedObject());
                        getEthernetPDU().setMessageStructure(registeredMessageStructure);
                        getMessageStructureField().setText(registeredMessageStructure.getName());
                        // Length is re-read after the structure is set, because this read-only
                        // field is otherwise filled only in setModel.
                        getLengthField().setText(getEthernetPDU().getLengthAsString());
                    } catch (ReferringTriggeringsException e1) {
                        // On a ReferringTriggeringsException the text fields keep their previous
                        // values and the exception is shown in a message dialog.
                        EEDBOptionPane.showMessageDialog(e1);
                    }

                }
            });
            messageStructureChooseButton.setName("messageStructureChooseButton");
        }
        return messageStructureChooseButton;
    }

    /**
     * This method initializes lengthLabel.
     * 
     * @return javax.swing.JLabel.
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
     * This method initializes lengthField.
     * 
     * @return javax.swing.JTextField.
     */
    private JTextField getLengthField() {
        if (lengthField == null) {
            lengthField = UIFactory.createReadOnlyTextField();
            lengthField.setName("lengthField");
        }
        return lengthField;
    }

    protected JLabel getPDUTypeLabel() {
        if (PDUTypeLabel == null) {
            PDUTypeLabel = new JLabel();
            PDUTypeLabel.setText("PDU-Type");
            PDUTypeLabel.setName("PDUTypeLabel");
        }
        return PDUTypeLabel;
    }

    @SuppressWarnings("unchecked")
    protected JComboBox getPDUTypeComboBox() {
        if (PDUTypeComboBox == null) {
            // Offers every PDUType constant in declaration order with no empty entry; JComboBox
            // preselects the first one when the array is non-empty.
            PDUTypeComboBox = new JComboBox(EthernetPDU.PDUType.values());
            PDUTypeComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    // A selection change fires DESELECTED for the old item and SELECTED for the
                    // new one; reacting only to SELECTED writes the type once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        EthernetPDU.PDUType pduType = (EthernetPDU.PDUType) getPDUTypeComboBox().getSelectedItem();
                        getEthernetPDU().setPduType(pduType);
                        updateContent();
                    }
                }
            });
            PDUTypeComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList pList, final Object pValue, final int pIndex,
                        final boolean pIsSelected, final boolean pCellHasFocus) {
                    // The superclass call sets colours, border and a toString text; that text is
                    // then replaced by EthernetPDU.getPduTypeName, while a null value keeps the
                    // superclass text.
                    super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
                    EthernetPDU.PDUType pduType = (EthernetPDU.PDUType) pValue;
                    if (pduType != null) {
                        this.setText(EthernetPDU.getPduTypeName(pduType));
                    }
                    return this;
                }
            });
            PDUTypeComboBox.setName("PDUTypeComboBox");
        }
        return PDUTypeComboBox;
    }
}
